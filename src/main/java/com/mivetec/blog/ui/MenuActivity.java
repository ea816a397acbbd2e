package com.mivetec.blog.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mivetec.blog.R;
import com.mivetec.blog.fragment.ArticlesFragment;
import com.mivetec.blog.fragment.BlogCategoryFragment;
import com.mivetec.blog.util.SharedPrefsUtil;

/**
 * The home: categories and banners (BlogCategoryFragment), or with the extras "tag_id" and "title"
 * the posts carrying that tag. Its menu opens bookmarks, Rate Photos, a new post, settings and,
 * for a guest, sign-in.
 */
public class MenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (savedInstanceState == null) {
            if (getIntent().hasExtra("tag_id")) {
                getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
                getSupportFragmentManager().beginTransaction().replace(R.id.container,
                        ArticlesFragment.newInstance(null, "blog_admin", getIntent().getIntExtra("tag_id", 0))).commit();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.container,
                        BlogCategoryFragment.newInstance()).commit();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // offered to guests only, as Settings offers Logout only with a session
        menu.findItem(R.id.action_sign_in).setVisible(!SharedPrefsUtil.hasPreference(this, "spcookie"));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_bookmarks:
                // tag -1 lists the signed-in user's bookmarks; Back returns to the categories
                getSupportFragmentManager().beginTransaction().replace(R.id.container,
                        ArticlesFragment.newInstance(null, "blog_admin", -1)).addToBackStack(null).commit();
                return true;
            case R.id.action_rate:
                startActivity(new Intent(this, RatePhotosActivity.class));
                return true;
            case R.id.action_post:
                startActivity(new Intent(this, PostImagesActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_sign_in:
                // "from" makes Back on the sign-in screen lead home again
                startActivity(new Intent(this, LoginActivity.class).putExtra("from", "menu"));
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
