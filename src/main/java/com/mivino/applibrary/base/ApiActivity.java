package com.mivino.applibrary.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: gives them the Model and tells the ApiApplication which screen is in
 * front.
 */
public abstract class ApiActivity<T extends ApiActivity<T>> extends AppCompatActivity {

    public Model getModel() {
        return ((ApiApplication) getApplication()).getModel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((ApiApplication) getApplication()).onResume(this);
    }

    @Override
    protected void onPause() {
        ((ApiApplication) getApplication()).onPause(this);
        super.onPause();
    }
}
