/*
 * Schedules a delayed resize task for a DropDownPopup when a press lands inside its showing
 * window, and removes the pending task when a release arrives.
 */
package unnamed;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public final class PopupTouchListener implements View.OnTouchListener {
    public final DropDownPopup owner;

    public PopupTouchListener(DropDownPopup owner) {
        this.owner = owner;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        PopupResizeTask resizeTask = owner.resizeTask;
        Handler handler = owner.handler;
        PopupWindow popupWindow = owner.popup;
        // In MotionEvent, action 0 is ACTION_DOWN and 1 is ACTION_UP.
        int action = motionEvent.getAction();
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        // A press inside the showing popup schedules the resize; a release cancels it
        if (action != 0 || popupWindow == null || !popupWindow.isShowing() || x < 0 || x >= popupWindow.getWidth() || y < 0 || y >= popupWindow.getHeight()) {
            if (action == 1) {
                handler.removeCallbacks(resizeTask);
            }
        } else {
            // For example, on a 300x200 popup a press at (120, 80) posts the task for 250 ms; a
            // press at (300, 80) falls outside.
            handler.postDelayed(resizeTask, 250L);
        }
        // Returning false leaves the event unconsumed, so normal touch handling continues.
        return false;
    }
}
