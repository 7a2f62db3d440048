package com.mivino.applibrary.ui.activation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mivino.applibrary.R;
import com.mivino.applibrary.base.BaseActivity;
import com.mivino.applibrary.ui.setup.SetupSolutionPackActivity;

/**
 * The first-run screen of a general build: once the user goes on, later starts skip it.
 */
public class UserActivationActivity extends BaseActivity<UserActivationActivity> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_activation);
        findViewById(R.id.activationContinue).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        getSharedPreferences("my_preferences", MODE_PRIVATE).edit().putBoolean("initialRun", false).apply();
        startActivity(new Intent(this, SetupSolutionPackActivity.class));
        finish();
    }
}
