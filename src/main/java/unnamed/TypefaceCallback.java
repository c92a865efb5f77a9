/*
 * Font request callback that applies a typeface to the owner's view and refreshes it, unless
 * cancelled is set. On failure it applies the typeface given at construction; on success it
 * applies the one retrieved.
 */
package unnamed;

import android.graphics.Typeface;

public final class TypefaceCallback extends FontRequestCallback
{
    public final TypefaceTarget owner;

    public final Typeface typeface;

    public boolean cancelled;

    public TypefaceCallback(final TypefaceTarget owner, final Typeface typeface) {
        this.typeface = typeface;
        this.owner = owner;
    }

    @Override
    public final void onRequestFailed() {
        if (!this.cancelled) {
            // owner must be a TargetHolder whose delegate is a TypefaceView, or the casts throw
            // ClassCastException.
            final TypefaceView view = (TypefaceView)((TargetHolder)this.owner).delegate;
            // refresh(false) runs only when applyTypeface returns true.
            if (view.applyTypeface(this.typeface)) {
                view.refresh(false);
            }
        }
    }

    @Override
    public final void onTypefaceRetrieved(final Typeface typeface) {
        if (!this.cancelled) {
            final TypefaceView view = (TypefaceView)((TargetHolder)this.owner).delegate;
            // Same path as the failure case, but with the retrieved typeface in place of the
            // stored one.
            if (view.applyTypeface(typeface)) {
                view.refresh(false);
            }
        }
    }
}
