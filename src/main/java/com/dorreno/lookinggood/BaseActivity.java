package com.dorreno.lookinggood;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base of the app's screens: an AppCompat activity, so each screen can set its own Toolbar.
 */
public class BaseActivity extends AppCompatActivity {
}
