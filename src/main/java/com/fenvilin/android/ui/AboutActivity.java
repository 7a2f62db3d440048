/*
 * Shows the about screen: it fills a version label from the package manager's installed version
 * name and turns taps on the licenses row into the base class's licence action. Both views are
 * looked up in onCreate after the layout is set, so the click handler depends on that order.
 */
package com.fenvilin.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivino.applibrary.base.BaseActivity;
import com.mivino.applibrary.util.ValidationUtilities;
import com.fenvilin.android.R;

public class AboutActivity extends BaseActivity<AboutActivity> implements View.OnClickListener {


    TextView licensesRow;
    TextView versionLabel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        licensesRow = findViewById(R.id.licensesRow);
        versionLabel = findViewById(R.id.versionCode);

        licensesRow.setOnClickListener(this);

        // getVersionName returns an empty string when the lookup throws, so a failed lookup leaves
        // the label with the layout's own text instead of blanking it.
        if(!ValidationUtilities.isNullOrEmpty(getVersionName())) {
            versionLabel.setText(getVersionName());
        }
    }

    private int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        }
        catch (Exception ex) {
            return 0;
        }
    }

    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch (Exception ex) {
            return "";
        }
    }

    @Override
    public void onClick(View v) {
        if (v == licensesRow) {
            onAction(getModel().actionModel.getLicenceActivityAction());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
