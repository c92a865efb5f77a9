/*
 * Looks up the system NotificationManager from the given context once, at construction. It keeps
 * the result in a final field, cast directly from whatever getSystemService returns.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

import java.util.HashSet;

/**
 * Holds the NotificationManager.
 */
public final class NotificationManagerHolder {

    public final NotificationManager notificationManager;

    public NotificationManagerHolder(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static {
        new HashSet<>();
    }
}
