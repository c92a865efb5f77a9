/*
 * Serves many unrelated callback interfaces from one class: each instance holds a type code and a
 * target object, and each callback casts target to what its role expects. The constructors fix the
 * pairing: a content-info target for type 0, a stream-sharing config for type 16, a latch for type
 * 28, key arrays for type 20, a list for other byte-only types, or any caller-chosen target. A
 * method called on an instance whose target has a different class fails with ClassCastException.
 * onComplete, execute and shutdownCamera also branch on type.
 */
package unnamed;

import android.content.ClipDescription;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputContentInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.profileinstaller.ProfileInstallReceiver;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TaskWrapper implements ResultCallback, ViewCommand, MatcherVisitor, CriticalSection, InstallResultCallback, FailureCallback, ConfigBuilder, TypeResolver, CompleterResolver, CancelListener, InsetsListener, CompletionListener, ErrorListener, LeafVisitor, PreviewListener {

    /**
     * Selects the branch in the methods that switch on it; it is fixed together with target at
     * construction.
     */
    public final byte type;

    /**
     * Role-specific object, cast on each use to the class the called method expects.
     */
    public final Object target;

    /**
     * Type 0 wraps the content URI, its description and the link URI in an InputContentInfo.
     */
    public TaskWrapper(Uri url, ClipDescription clipDescription, Uri linkUri) {
        this.type = 0;
        this.target = new InputContentInfo(url, clipDescription, linkUri);
    }

    /**
     * The caller must pair target and type so that the later casts and switches agree.
     */
    public TaskWrapper(Object target, byte type) {
        this.type = type;
        this.target = target;
    }

    /**
     * Completes a stream-sharing configuration: it rejects a preset target class other than
     * StreamSharingUseCase, writes the capture type and target class, and generates a target name
     * only when none is set.
     */
    public TaskWrapper(MutableConfig config) {
        this.type = 16;
        this.target = config;
        ConfigOption targetClassOption = TargetConfig.TARGET_CLASS;
        Class targetClass = (Class) config.retrieve(targetClassOption, null);
        if (targetClass != null && !targetClass.equals(StreamSharingUseCase.class)) {
            Messages.fail("Invalid target class configuration for ", this, ": ", targetClass);
            throw null;
        }
        CaptureType captureType = CaptureType.STREAM_SHARING;
        config.insert(UseCaseConfig.CAPTURE_TYPE, captureType);
        config.insert(targetClassOption, StreamSharingUseCase.class);
        ConfigOption targetNameOption = TargetConfig.TARGET_NAME;
        if (config.retrieve(targetNameOption, null) == null) {
            // The generated name is the canonical class name, a dash and a random UUID, so
            // separate configs get distinct names.
            config.insert(targetNameOption, StreamSharingUseCase.class.getCanonicalName() + "-" + UUID.randomUUID());
        }
    }

    /**
     * Type 28 gets a one-count latch, released by one countDown from onComplete, onFinished or
     * onError; any other type gets an empty list with initial capacity 9 for addContribution.
     */
    public TaskWrapper(byte type) {
        this.type = type;
        switch (type) {
            case 28:
                this.target = new CountDownLatch(1);
                break;
            default:
                this.target = new ArrayList<>(9);
                break;
        }
    }

    /**
     * Checks in order that params is non-null, that no key is null, that the key count equals
     * params.keyCount and that each key is params.keyLength long; for example, keyCount 3 with 2
     * keys fails with wrong publicKey size.
     */
    public TaskWrapper(KeyParameters params, byte[][] publicKeys) {
        this.type = 20;
        if (params == null) {
            Nulls.fail("params == null");
            throw null;
        }
        for (int i = 0; i < publicKeys.length; i++) {
            if (publicKeys[i] == null) {
                Nulls.fail("publicKey byte array == null");
                throw null;
            }
        }
        if (publicKeys.length != params.keyCount) {
            Args.fail("wrong publicKey size");
            throw null;
        }
        for (int i = 0; i < publicKeys.length; i++) {
            if (publicKeys[i].length != params.keyLength) {
                Args.fail("wrong publicKey format");
                throw null;
            }
        }
        this.target = ByteArrays.copyOf(publicKeys);
    }

    // Intentionally empty.
    private final void ignoreFailure(Throwable e) {}

    /**
     * Visits both sub-matchers in order, nc1 then nc2, with this object as the visitor.
     */
    @Override
    public void acceptAll(ChoiceMatcher visitor) {
        visitor.nc1.visit(this);
        visitor.nc2.visit(this);
    }

    /**
     * Visits nc1 with this object, then visits nc2 with the translator's visitor chosen by nc1's
     * class: anyVisitor for AnyNameMatcher, emptyVisitor for EmptyNameMatcher, and Error for any
     * other class.
     */
    @Override
    public void acceptVisitor(DifferenceMatcher visitor) {
        MatcherTranslator translator = (MatcherTranslator) this.target;
        visitor.nc1.visit(this);
        NameMatcher firstMatcher = visitor.nc1;
        if (firstMatcher instanceof AnyNameMatcher) {
            visitor.nc2.visit(translator.anyVisitor);
        } else if (firstMatcher instanceof EmptyNameMatcher) {
            visitor.nc2.visit(translator.emptyVisitor);
        } else {
            throw new Error();
        }
    }

    @Override
    public void visitEmpty(EmptyNameMatcher matcher) {

    }

    /**
     * Resolves through the element's declared type when there is one, and otherwise returns the
     * shared FallbackDataType instance.
     */
    @Override
    public DataType resolveType(TypeContext context) {
        TypedElement element = (TypedElement) this.target;
        if (element.getType() != null) {
            return element.getType().getType(context);
        } else {
            return FallbackDataType.theInstance;
        }
    }

    @Override
    public MutableConfig getTarget() {
        return (MutableConfig) this.target;
    }

    /**
     * Types 2, 17 and 27 expect a Void result: 2 does nothing, 17 runs the target Runnable and 27
     * releases the held adapter's handle. Every other type counts down the target latch.
     */
    @Override
    public void onComplete(final Object result) {
        switch (type) {
            case 2 -> {
                final Void n = (Void) result;

            }
            case 17 -> {
                final Void n = (Void) result;
                ((Runnable) target).run();
            }
            case 27 -> {
                final Void n = (Void) result;
                ((HostAdapter) ((AdapterHolder) target).adapter).handle.release();
            }
            default -> ((CountDownLatch) target).countDown();
        }
    }

    /**
     * Wraps the target MutableConfig, set by the type-16 constructor, in a StreamSharingConfig
     * through ConfigBundle.from.
     */
    @Override
    public UseCaseConfig buildConfig() {
        return new StreamSharingConfig(ConfigBundle.from((MutableConfig) this.target));
    }

    /**
     * When w() returns true, slides the view out by its full width and makes it transparent, then
     * returns true; otherwise the view is left alone and false is returned.
     */
    @Override
    public boolean swipeDismiss(View view) {
        SwipeDismissBehavior that = (SwipeDismissBehavior) this.target;
        if (that.w()) {
            boolean isRtl = view.getLayoutDirection() == 1;
            byte swipeDirection = that.H;
            // The offset is the negative width when H is 0 in a right-to-left layout or 1 in a
            // left-to-right one, and the positive width otherwise; a 200-pixel view with H 1 in
            // LTR moves by -200.
            boolean directionDependent = swipeDirection == 0 && isRtl || swipeDirection == 1 && !isRtl;
            int offset = directionDependent ? -view.getWidth() : view.getWidth();
            WeakHashMap registeredViews = ViewRegistry.views;
            view.offsetLeftAndRight(offset);
            view.setAlpha(0.0F);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Type 19 deletes expired events and returns the number removed. Other types collect each
     * transport context that still has events, schedule each one and return null.
     */
    @Override
    public Object execute() {
        switch (type) {
            case 19 -> {
                final EventStore store = (EventStore) target;
                // The cutoff is the clock time minus retentionMs; with time 10,000 and retention
                // 3,000, rows with timestamp_ms below 7,000 are deleted.
                long cutoff = store.clock.getTime() - store.config.retentionMs;
                final SQLiteDatabase db = store.getDatabase();
                db.beginTransaction();
                int deleted;
                try {
                    deleted = db.delete("events", "timestamp_ms < ?", new String[]{String.valueOf(cutoff)});
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return deleted;
            }
            default -> {
                final UploadTask task = (UploadTask) target;
                final SQLiteDatabase db = ((EventStore) task.store).getDatabase();
                db.beginTransaction();
                List<TransportContext> contexts;
                try {
                    // DISTINCT over the join yields one row per context, however many events that
                    // context has.
                    contexts = (List) EventStore.readCursor(db.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]), CursorReaders.CONTEXT_READER);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Scheduling happens only after the read transaction has ended, passing 1 and
                // false for each context.
                for (final TransportContext next : contexts) {
                        ((WorkScheduler) task.scheduler).schedule(next, 1, false);
                }

                return null;
            }
        }
    }

    @Override
    public void onSkipped(final LeafMatcher op) {
        // no-op
    }

    @Override
    public void onCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * Maps the code to its constant name, logs it under the ProfileInstaller tag and then records
     * the code on the target receiver.
     */
    @Override
    public void onResultCode(int code, Object data) {
        String msg = "";
        switch (code) {
            case 1: {
                msg = "RESULT_INSTALL_SUCCESS";
                break;
            }
            case 2: {
                msg = "RESULT_ALREADY_INSTALLED";
                break;
            }
            case 3: {
                msg = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            }
            case 4: {
                msg = "RESULT_NOT_WRITABLE";
                break;
            }
            case 5: {
                msg = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            }
            case 6: {
                msg = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            }
            case 7: {
                msg = "RESULT_IO_EXCEPTION";
                break;
            }
            case 8: {
                msg = "RESULT_PARSE_EXCEPTION";
                break;
            }
            case 10: {
                msg = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            }
            case 11: {
                msg = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            }
        }
        // Codes 6 to 8 log at error level and require data to be a Throwable or null. Unlisted codes
        // such as 9 log an empty message at debug level.
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", msg, (Throwable) data);
        } else {
            Log.d("ProfileInstaller", msg);
        }
        ((ProfileInstallReceiver) target).setResultCode(code);
    }

    @Override
    public void onPreviewStart() {
        // no-op
    }

    @Override
    public void onCancel() {
        ((androidx.fragment.app.b0) target).a();
    }

    /**
     * Finishing and erroring both release the latch, so a waiting thread is freed in either case.
     */
    @Override
    public void onFinished() {
        ((CountDownLatch) target).countDown();
    }

    @Override
    public void onError(Exception ex) {
        ((CountDownLatch) target).countDown();
    }

    /**
     * Appends a non-null contribution to the list made by the byte-only constructor; a null one is
     * passed to Nulls.fail instead of being added.
     */
    public void addContribution(Object contribution) {
        ArrayList contributionsList = (ArrayList) this.target;

        if (contribution != null) {
            contributionsList.add(contribution);
        } else {
            Nulls.fail("Set contributions cannot be null");
        }
    }

    /**
     * Returns RelativeCorner spans unchanged and wraps any other span in an OffsetCorner shifted
     * by the negated stroke inset, so an inset of 2 gives -2.
     */
    public Corner wrapSpan(Corner span) {
        if (span instanceof RelativeCorner) {
            return span;
        }
        ShapeDrawable drawable = (ShapeDrawable) this.target;
        Paint clearPaint = ShapeDrawable.CLEAR_PAINT;
        float inset = -drawable.getStrokeInset();
        return new OffsetCorner(inset, span);
    }

    /**
     * Only type 2 acts. It clears provider state on the main thread, shuts down the camera runtime
     * if there is one, stores the resulting future and resets the provider.
     */
    @Override
    public void shutdownCamera(Throwable e) {
        switch (this.type) {
            case 2 -> {
                final CameraProviderState provider = (CameraProviderState) this.target;
                final ProviderRunnable clearTask = new ProviderRunnable(provider, (byte) 25);
                // Off the main thread, the clear task is posted and this thread waits up to 30
                // seconds on a latch; on the main thread, it runs inline so the thread never waits
                // on itself.
                if (!Threads.isMainThread()) {
                    final CountDownLatch countDownLatch = new CountDownLatch(1);
                    // post returns false when the message cannot be queued, and checkState turns
                    // that into a failure.
                    Checks.checkState("Unable to post to main thread", new Handler(Looper.getMainLooper()).post(new ExecutorTask(clearTask, countDownLatch, (byte) 12)));
                    try {
                        if (!countDownLatch.await(30000L, TimeUnit.MILLISECONDS)) {
                            throw new IllegalStateException("Timeout to wait main thread execution");
                        }
                    } catch (final InterruptedException cause) {
                        // An interrupt during the wait is rethrown wrapped in a WrappedException.
                        throw new WrappedException(cause);
                    }
                }
                else {
                    clearTask.run();
                }
                final CameraRuntime runtime = provider.runtime;
                final PendingResult future;
                if (runtime != null) {
                    final RuntimeConfig config = runtime.config;
                    // Submits a ProviderAction to the runtime's executor, then reads
                    // provider.runtime again before locking it.
                    TaskRunner.execute(config.executor, new ProviderAction(provider, (byte) 1));
                    final CameraRuntime current = provider.runtime;
                    synchronized (current.lock) {
                        // Messages tagged retry_token are removed before the state changes.
                        current.handler.removeCallbacksAndMessages("retry_token");
                        // By state ordinal: 0 moves straight to SHUTDOWN with an already completed
                        // future, and 1 throws. 2 and 3 move to SHUTDOWN, cancel the pending init
                        // and create a shutdown future, and any higher ordinal reuses the stored
                        // shutdownFuture.
                        int ordinal = current.state.ordinal();
                        if (ordinal != 0) {
                            if (ordinal == 1) {
                                throw new IllegalStateException("CameraX could not be shutdown when it is initializing.");
                            }
                            if (ordinal == 2 || ordinal == 3) {
                                current.state = CameraRuntime.State.SHUTDOWN;
                                CameraRuntime.cancel(current.pendingInit);
                                current.shutdownFuture = Futures.create(new RuntimeResolver(current, (byte) 3));
                            }
                            future = current.shutdownFuture;
                        } else {
                            current.state = CameraRuntime.State.SHUTDOWN;
                            future = CompletedFuture.EMPTY;
                        }
                    }
                }
                else {
                    // Without a runtime, the shutdown counts as already complete.
                    future = CompletedFuture.EMPTY;
                }
                // Under the provider lock, the init future is cleared, the shutdown future is
                // stored and the camera and lifecycle collections are emptied, all before
                // configure(null, null) runs.
                synchronized (provider.lock) {
                    provider.initFuture = null;
                    provider.shutdownFuture = future;
                    provider.cameras.clear();
                    provider.lifecycles.clear();
                }
                provider.configure(null, null);
            }
        }
    }

    @Override
    public Object transform(final UnsupportedMatcher matcher) {
        // This visitor has no result for unsupported matchers and throws Error.
        throw new Error();
    }

    /**
     * Sets the completer on the target future once; a second call fails checkState because
     * completer is already set. The returned label embeds this object's toString.
     */
    @Override
    public Object setResult(ResultCompleter completer) {
        final ListResultFuture future = (ListResultFuture) this.target;
        Checks.checkState("The result can only set once!", future.completer == null);

        future.completer = completer;
        return "ListFuture[" + this + "]";
    }

    /**
     * Copies the four insets into the layout's rect, creating the rect on first use, then notifies
     * the layout and returns the result of consume().
     */
    @Override
    public InsetsWrapper onApplyWindowInsets(final View view, final InsetsWrapper insets) {
        final InsetsFrameLayout layout = (InsetsFrameLayout) this.target;
        Rect rect = layout.insetsRect;
        if (rect == null) {
            rect = new Rect();
            layout.insetsRect = rect;
        }
        rect.set(insets.getLeftInset(), insets.getTopInset(), insets.getRightInset(), insets.getBottomInset());
        layout.onInsetsChanged(insets);
        // Drawing is skipped when every inset is zero or the layout has no foreground, since there
        // would be nothing to draw.
        layout.setWillNotDraw(insets.impl.getInsets().equals(InsetValues.NONE) || layout.foreground == null);
        // The redraw is scheduled for the next animation frame so that the new rect is used.
        layout.postInvalidateOnAnimation();
        return insets.impl.consume();
    }

    /**
     * A null target view makes this a no-op; otherwise the soft keyboard is hidden for the view's
     * window token.
     */
    public void hideKeyboard() {
        View view = (View) this.target;
        if (view != null) {
            ((InputMethodManager) view.getContext().getSystemService("input_method"))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Picks a view to act on: the target itself, after a focus request, when it is in edit mode or
     * a text editor; else the window's focused view; else the root's content view. It returns
     * early when none exists.
     */
    public void requestFocusAndShow() {
        View view = (View) this.target;
        if (view != null) {
            View focusView;
            if (view.isInEditMode() || view.onCheckIsTextEditor()) {
                view.requestFocus();
                focusView = view;
            } else {
                focusView = view.getRootView().findFocus();
            }
            if (focusView == null) {
                focusView = view.getRootView().findViewById(android.R.id.content);
                if (focusView == null) {
                    return;
                }
            }
            // The ViewRunnable is posted only when the chosen view's window has focus.
            if (focusView.hasWindowFocus()) {
                focusView.post(new ViewRunnable(focusView, (byte) 1));
            }
        }
    }
}
