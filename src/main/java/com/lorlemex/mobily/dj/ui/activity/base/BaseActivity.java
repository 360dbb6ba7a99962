/*
 * Sets the layout the subclass names before the subclass's own onCreate continues, and changes the
 * action bar only when the theme supplies one.
 */
package com.lorlemex.mobily.dj.ui.activity.base;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Sets the subclass's layout as the content view; the action bar comes from the app theme.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs inside the subclass's call to super.onCreate, so MainActivity's container
        // exists by the time it adds its first fragment.
        setContentView(layoutResId());
    }

    protected abstract int layoutResId();

    public void setActionBarUpButtonEnabled(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }
}
