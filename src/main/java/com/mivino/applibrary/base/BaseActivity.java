package com.mivino.applibrary.base;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.mivino.applibrary.R;
import com.mivino.applibrary.util.MessageDialogFragment;
import com.mivino.applibrary.util.NetworkUtilities;

/**
 * Base of every screen: runs the model's actions, hosts message dialogs and shows in the action
 * bar when the Wi-Fi connection is lost.
 */
public abstract class BaseActivity<T extends BaseActivity<T>> extends ApiActivity<T> implements View.OnClickListener {

    /**
     * Runs an action of the UiActionModel: the screen it opens.
     */
    public void onAction(Intent action) {
        startActivity(action);
    }

    @Override
    public void onClick(View v) {
    }

    @SuppressWarnings("unchecked")
    public T getBaseActivity() {
        return (T) this;
    }

    public FragmentManager getHostFragmentManager() {
        return getSupportFragmentManager();
    }

    /**
     * Receives the button a MessageDialogFragment of this screen was closed with.
     */
    public void onMessageDialogFragmentResult(String tag, MessageDialogFragment.Result result) {
    }

    public void updateConnectionStatus(boolean connected) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(connected ? null : getString(R.string.wifi_connection_lost));
        }
    }

    void onApplicationStatusChanged() {
        updateConnectionStatus(NetworkUtilities.isConnectedWifi(this));
    }
}
