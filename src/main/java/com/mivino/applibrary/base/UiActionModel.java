package com.mivino.applibrary.base;

import android.content.Intent;

import com.mivino.applibrary.api.entities.AccessPointDevice;
import com.mivino.applibrary.api.entities.Client;
import com.mivino.applibrary.ui.ClientActivity;
import com.mivino.applibrary.ui.LicenceActivity;
import com.mivino.applibrary.ui.NodeDetailActivity;
import com.mivino.applibrary.ui.setup.SetupSolutionPackActivity;

/**
 * The screens' navigation: each action is the Intent of the screen it opens, run by
 * BaseActivity.onAction. Entities travel in the Intent as Parcelables.
 */
public class UiActionModel {
    private final ApiApplication app;

    UiActionModel(Model model, ApiApplication app) {
        this.app = app;
    }

    public Intent getNodeDetailActivityAction(AccessPointDevice node) {
        return new Intent(app, NodeDetailActivity.class).putExtra(NodeDetailActivity.EXTRA_NODE, node);
    }

    public Intent getAdditionalNodeSetupAction() {
        return new Intent(app, SetupSolutionPackActivity.class);
    }

    public Intent getClientActivityAction(Client client) {
        return new Intent(app, ClientActivity.class).putExtra(ClientActivity.EXTRA_CLIENT, client);
    }

    /**
     * The application's own About screen, ui.AboutActivity of its package.
     */
    public Intent getAboutActivityAction() {
        return new Intent().setClassName(app, app.getPackageName() + ".ui.AboutActivity");
    }

    public Intent getLicenceActivityAction() {
        return new Intent(app, LicenceActivity.class);
    }
}
