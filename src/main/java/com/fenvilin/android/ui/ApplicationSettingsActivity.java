/*
 * Settings screen where a tap on the about row opens the about screen. The target class is loaded
 * by name through reflection, and the base class's about action is taken only when that lookup
 * throws ClassNotFoundException.
 */
package com.fenvilin.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivino.applibrary.base.BaseActivity;
import com.fenvilin.android.R;

public class ApplicationSettingsActivity extends BaseActivity<ApplicationSettingsActivity> implements View.OnClickListener {


    TextView aboutRow;
    TextView resetTheAppRow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_settings);
        aboutRow = findViewById(R.id.aboutRow);

        // The activity itself is the listener, so onClick must compare the clicked view against
        // aboutRow to tell rows apart.
        aboutRow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == aboutRow)
        {
            Intent intent = null;
            try {
                intent = new Intent(this, Class.forName("com.fenvilin.android.ui.AboutActivity"));
            } catch (ClassNotFoundException e)
            {
                onAction(getModel().actionModel.getAboutActivityAction());
            }
           startActivity(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
