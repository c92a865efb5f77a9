/*
 * Thread that registers itself as a JVM shutdown hook when constructed and also serves as a
 * SessionContext whose settings come from the subclass's createContext. release removes the hook
 * unless closed is set. run sets closed before calling release, so the hook never tries to
 * deregister itself while shutdown is underway.
 */
package unnamed;

public abstract class ShutdownHookThread extends Thread implements SessionContext
{
    public static final Logger log = LoggerFactory.getLogger(ShutdownHookThread.class);

    public boolean closed;

    public ShutdownHookThread()
    {
        // Every instance holds a shutdown hook from construction until release is called.
        Runtime.getRuntime().addShutdownHook(this);
    }

    @Override
    public final SessionContext withNewSettings()
    {
        // withNewSettings wraps fresh ContextSettings, while withDefaultSettings wraps those from
        // createContext.
        return new ContextWrapper(this, new ContextSettings());
    }

    @Override
    public final SessionContext withDefaultSettings()
    {
        return new ContextWrapper(this, createContext());
    }

    @Override
    public final Settings getSettings()
    {
        // Builds a new context on each call; no result is cached.
        return createContext();
    }

    @Override
    public final boolean handleFailure(final String s, final FailureInfo failureInfo)
    {
        // Every failure is reported as not handled.
        return false;
    }

    public void release()
    {
        // The guard matters because Runtime.removeShutdownHook throws IllegalStateException once
        // shutdown has begun.
        if (!closed) Runtime.getRuntime().removeShutdownHook(this);
    }

    @Override
    public final void run()
    {
        try
        {
            // lets the checked exception be caught here
            if (false)
            {
                throw (ContextException) null;
            }
            closed = true;
            release();
        }
        catch(ContextException e)
        {
            // A failure is only logged, since the JVM is already shutting down.
            log.warn("Failed to close context on shutdown", e);
        }
    }

    public abstract ContextSettings createContext();
}
