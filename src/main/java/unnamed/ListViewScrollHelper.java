/*
 * Adapts a ListView to ScrollHelper. Scrolling goes to scrollListBy, and canScroll decides from
 * the visible children whether content remains beyond the edge in the given direction.
 */
package unnamed;

import android.widget.ListView;

public class ListViewScrollHelper extends ScrollHelper {
    public final ListView listView;

    public ListViewScrollHelper(ListView listView) {
        super(listView);
        this.listView = listView;
    }

    @Override
    public final void scrollBy(int diffY) {
        listView.scrollListBy(diffY);
    }

    @Override
    public final boolean canScroll(int direction) {
        int itemCount = listView.getCount();
        if (itemCount == 0) {
            return false;
        } else {
            int childCount = listView.getChildCount();
            int firstPosition = listView.getFirstVisiblePosition();
            // One past the last visible adapter position. With first position 10 and 8 children
            // this gives 18, so a list of 50 items can still scroll down.
            int lastPosition = firstPosition + childCount;
            if (direction > 0) {
                // Down is possible when items remain past the visible ones or the last child
                // extends below the view's bottom.
                if (lastPosition < itemCount || listView.getChildAt(childCount - 1).getBottom() > listView.getHeight()) {
                    return true;
                }
            } else if (direction < 0 && (firstPosition > 0 || childCount > 0 && listView.getChildAt(0).getTop() < 0)) {
                return true;
            }

            return false;
        }
    }
}
