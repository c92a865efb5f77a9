/*
 * Binds a SessionControl to the camera session lifecycle: attach registers it with a
 * ControlListenerSet on the holder's executor and hands it the session, while reset fails any
 * pending results and unregisters it. The control must be a SessionControlImpl, because both
 * methods cast it to reach its session hook, lock and completers.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CameraControlAdapter implements SessionBoundControl {
    public final SessionControl control;
    public final ExecutorHolder state;
    public final ControlListenerSet cameraController;
    public SessionHandle sessionCallback;
    public static final Companion Companion;

    static {
        Companion = new Companion((DefaultConstructorMarker) null);
    }

    public CameraControlAdapter(SessionControl control, ExecutorHolder state, ControlListenerSet cameraController, DefaultConstructorMarker marker) {
        super();
        this.control = control;
        this.state = state;
        this.cameraController = cameraController;
    }

    @Override
    public final void attach(SessionHandle callback) {
        this.sessionCallback = callback;
        // A null callback only clears the stored session; the control's registration is left as it
        // was.
        if (callback != null) {
            // Removing first clears any earlier registration before the control is added again
            // with the current executor.
            this.cameraController.remove(this.control);
            this.cameraController.add(this.control, this.state.executor);
            SessionControlImpl ctrl = (SessionControlImpl) this.control;
            ctrl.onSession(callback, false);
        }

    }

    @Override
    public final void reset() {
        {
            SessionControlImpl ctrl = (SessionControlImpl) control;
            Object lock = ctrl.lock;
            // Each completer is nulled before it is failed, all under the control's lock, so a
            // later reset finds nothing left to fail.
            synchronized(lock) {
                DeferredResult completer = ctrl.pendingCompleter;
                if (completer != null) {
                    ctrl.pendingCompleter = null;
                    completer.fail(new CameraControlException("The camera control has became inactive."));
                }

                completer = ctrl.secondaryCompleter;
                if (completer != null) {
                    ctrl.secondaryCompleter = null;
                    completer.fail(new CameraControlException("The camera control has became inactive."));
                }
            }
        }

        this.cameraController.remove(this.control);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }
}
