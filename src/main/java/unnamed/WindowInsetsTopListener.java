/*
 * Insets listener for an InsetsView: it stores the latest insets and whether a top system inset
 * exists, requests layout, and returns the insets consumed.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public final class WindowInsetsTopListener implements View.OnApplyWindowInsetsListener {

    public WindowInsetsTopListener() {
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        boolean hasTopInset = insets.getSystemWindowInsetTop() > 0;
        // The listener must be attached to an InsetsView; any other view throws ClassCastException
        // here.
        InsetsView insetsView = (InsetsView) view;
        insetsView.lastInsets = insets;
        insetsView.hasTopInset = hasTopInset;
        // Drawing is skipped only when the top inset is 0 and there is no background.
        insetsView.setWillNotDraw(!hasTopInset && insetsView.getBackground() == null);
        insetsView.requestLayout();
        return insets.consumeSystemWindowInsets();
    }
}
