/*
 * Settings screen offering cache clearing and logout. Clearing empties Glide's memory cache at
 * once and its disk cache on a background task, then shows a toast. Logout appears only when a
 * "spcookie" preference exists. It signs out through LoginManager, deletes that preference and
 * restarts at the login screen in a fresh task.
 */
package com.mivetec.blog.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.mivetec.blog.R;
import com.mivetec.blog.util.AppController;
import com.mivetec.blog.util.SharedPrefsUtil;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvCache;
    private Switch swNoti;
    private TextView tvLogout,tvInfo;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        tvCache = findViewById(R.id.tvCache);
        tvLogout = findViewById(R.id.tvLogout);
        swNoti = findViewById(R.id.swNoti);
        tvInfo = findViewById(R.id.tvInfo);
        tvCache.setOnClickListener(this);
        tvLogout.setOnClickListener(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setTitle("Settings");

        tvInfo.setText("Version No: 1.1");

        // With no stored cookie the user counts as signed out, so the logout entry is hidden.
        if (!SharedPrefsUtil.hasPreference(SettingsActivity.this, "spcookie")) {
            tvLogout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCache:
                // Glide clears its memory cache on the main thread but requires disk clearing off
                // it, hence the split into this call and the task below.
                Glide.get(AppController.getInstance()).clearMemory();
                new ClearDiskCacheTask().execute();
                break;
            case R.id.tvLogout:
                try {
                    // A failure here is only logged and logout carries on, so the cookie is still
                    // removed.
                    LoginManager.getInstance().logOut();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (SharedPrefsUtil.hasPreference(SettingsActivity.this, "spcookie")) {
                    SharedPrefsUtil.deletePreference(SettingsActivity.this, "spcookie");
                }

                Intent intent = new Intent(this, LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK finishes every activity in the task, so
                // pressing back on the login screen cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                break;
        }
    }

    /**
     * Static nested class, so it holds no reference to the activity and works through the
     * application instance from AppController. The raw AsyncTask type makes the params and result
     * plain Object.
     */
    private static class ClearDiskCacheTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            Glide.get(AppController.getInstance()).clearDiskCache();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the main thread only after the background clearing has returned.
            Toast.makeText(AppController.getInstance(), "Cache Cleared", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
