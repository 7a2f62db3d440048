package com.mivino.applibrary.ui.activation;

import android.os.Bundle;

import com.mivino.applibrary.R;
import com.mivino.applibrary.base.BaseActivity;

/**
 * The first-run screen of a general build: it shows the activation message.
 */
public class UserActivationActivity extends BaseActivity<UserActivationActivity> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_activation);
    }
}
