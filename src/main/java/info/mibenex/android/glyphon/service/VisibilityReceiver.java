/*
 * Handles the notification's show/hide action for a LayerService. A "visibility" extra of 2 resets
 * the service and hides the button row; any other value, including a missing one (read as 1),
 * shows the row again. Both paths set notificationVisible and rebuild the notification so its
 * action offers the opposite choice.
 */
package info.mibenex.android.glyphon.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class VisibilityReceiver extends BroadcastReceiver {

    final LayerService service;

    VisibilityReceiver(LayerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch(intent.getIntExtra("visibility", 1)) {
            case 2:
                service.notificationVisible = false;
                // reset hides the panels and drops the recordings first, so nothing stays on
                // screen once the row is hidden.
                service.reset();
                service.overlayLayout.setVisibility(View.GONE);
                service.showForegroundNotification();
                break;
            case 1:
            default:
                service.notificationVisible = true;
                service.overlayLayout.setVisibility(View.VISIBLE);
                service.showForegroundNotification();
                break;
        }
    }
}
