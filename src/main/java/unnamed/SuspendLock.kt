package unnamed

import kotlinx.coroutines.sync.Mutex

class SuspendLock {
    val mutex: Mutex = Mutex()

    // Suspends until the mutex is locked and returns a handle to it.
    suspend fun acquire(): LockHandle {
        mutex.lock()
        // Kotlin Mutex is not reentrant; acquiring again before releasing suspends forever.
        return LockHandle(mutex)
    }
}
