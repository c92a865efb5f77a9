/*
 * Static pass-throughs to AccessibilityNodeInfo and Notification.Builder methods. Each one calls a
 * single platform method directly, without any API level check, so callers must make sure the
 * running platform provides that method.
 */
package unnamed;

import android.app.Notification;
import android.view.accessibility.AccessibilityNodeInfo;

public abstract class NodeInfoCompat
{
    public static int getCheckedState(final AccessibilityNodeInfo accessibilityNodeInfo)
    {
        // Returns the platform's int checked state, not a boolean.
        return accessibilityNodeInfo.getChecked();
    }

    public static int getExpandedStateCompat(final AccessibilityNodeInfo accessibilityNodeInfo)
    {
        // Returns the int expanded state as the platform reports it.
        return accessibilityNodeInfo.getExpandedState();
    }

    public static CharSequence getSupplementalText(final AccessibilityNodeInfo accessibilityNodeInfo)
    {
        return accessibilityNodeInfo.getSupplementalDescription();
    }

    public static boolean isFieldRequired(final AccessibilityNodeInfo accessibilityNodeInfo)
    {
        return accessibilityNodeInfo.isFieldRequired();
    }

    public static void setShortCriticalText(Notification.Builder builder,
            String text) {
        // Sets the builder's short critical text in place and returns nothing.
        builder.setShortCriticalText(text);
    }
}
