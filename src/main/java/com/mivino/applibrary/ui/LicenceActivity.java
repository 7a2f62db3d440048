/*
 * Shows the licences string resource in the text view of the shared detail layout; nothing else is
 * loaded or computed.
 */
package com.mivino.applibrary.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.mivino.applibrary.R;
import com.mivino.applibrary.base.BaseActivity;

/**
 * The licences of the libraries the app ships.
 */
public class LicenceActivity extends BaseActivity<LicenceActivity> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        ((TextView) findViewById(R.id.detailText)).setText(R.string.licences);
    }
}
