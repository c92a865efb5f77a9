package unnamed;

import android.view.View;

import cz.teltevio.app.connections.ConnectionAdapter;
import cz.teltevio.app.connections.ConnectionProfile;

/**
 * One listener class serves three buttons of a connection row; action selects which holder method
 * runs for the profile.
 */
public final class ConnectionClickListener implements View.OnClickListener {
    public final byte action;
    public final re1 holder;
    public final ConnectionProfile profile;

    public ConnectionClickListener(re1 holder, ConnectionProfile profile, byte b) {
        this.action = b;
        this.holder = holder;
        this.profile = profile;
    }

    @Override
    public final void onClick(View view) {
        byte b = this.action;
        ConnectionProfile connectionProfile = this.profile;
        re1 function = this.holder;
        // action 0 runs edit and 1 runs delete.
        switch (b) {
            case 0:
                ConnectionAdapter.ConnectionViewHolder.invokeEdit(function, connectionProfile, view);
                return;
            case 1:
                ConnectionAdapter.ConnectionViewHolder.invokeDelete(function, connectionProfile, view);
                return;
            // Any other action value, not just 2, runs the QR handler.
            default:
                ConnectionAdapter.ConnectionViewHolder.invokeQr(function, connectionProfile, view);
                return;
        }
    }
}
