/*
 * Plain stand-in for the updater library (not served by any registry): the update check
 * completes on the main thread with no update found, and it shows nothing.
 */
package tr.com.turkcellteknoloji.turkcellupdater;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UpdaterDialogManager {
    private Activity activity;
    private UpdaterUiListener listener;

    public UpdaterDialogManager(String updateServerUrl) {
    }

    public void startUpdateCheck(Activity activity, UpdaterUiListener listener) {
        setActivity(activity);
        setListener(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (UpdaterDialogManager.this.activity != null && UpdaterDialogManager.this.listener != null) {
                    UpdaterDialogManager.this.listener.onUpdateCheckCompleted();
                }
            }
        });
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setListener(UpdaterUiListener listener) {
        this.listener = listener;
    }

    public interface UpdaterUiListener {
        void onExitApplication();

        void onUpdateCheckCompleted();

        boolean onDisplayMessage(Message message);
    }
}
