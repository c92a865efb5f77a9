/*
 * Forwards a click to one of three holder methods, passing the stored handler and profile along
 * with the clicked view, so each row button gets its own instance built with a different action
 * code.
 */
package unnamed;

import android.view.View;

import cz.teltevio.app.connections.ConnectionAdapter;
import cz.teltevio.app.connections.ConnectionProfile;
import kotlin.jvm.functions.Function1;

/**
 * One listener class serves three buttons of a connection row; action selects which holder method
 * runs the handler for the profile.
 */
public final class ConnectionClickListener implements View.OnClickListener {
    public final byte action;
    public final Function1 handler;
    public final ConnectionProfile profile;

    public ConnectionClickListener(Function1 handler, ConnectionProfile profile, byte action) {
        this.action = action;
        this.handler = handler;
        this.profile = profile;
    }

    @Override
    public final void onClick(View view) {
        // 0 picks edit and 1 picks delete; any other value, not only 2, falls through to the QR
        // handler.
        switch (action) {
            case 0:
                ConnectionAdapter.ConnectionViewHolder.invokeEdit(handler, profile, view);
                return;
            case 1:
                ConnectionAdapter.ConnectionViewHolder.invokeDelete(handler, profile, view);
                return;
            default:
                ConnectionAdapter.ConnectionViewHolder.invokeQr(handler, profile, view);
                return;
        }
    }
}
