/*
 * One touch listener class that serves three different handlers, chosen by the kind byte given at
 * construction.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.search.SearchView;

import cz.teltevio.app.MainActivity;
import cz.teltevio.app.form.ViewGenerator;

public final class TouchDispatcher implements View.OnTouchListener
{
    public final byte kind;

    public TouchDispatcher(final byte kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Kind 0 goes to MainActivity.handleTouch, and kind 1 consumes the event by returning
        // true. Any other value, including negative bytes, goes to ViewGenerator.consumeTouch.
        switch (this.kind) {
            default: {
                return ViewGenerator.consumeTouch(view, motionEvent);
            }
            case 1: {
                final int ignored = SearchView.s0;
                return true;
            }
            case 0: {
                return MainActivity.handleTouch(view, motionEvent);
            }
        }
    }
}
