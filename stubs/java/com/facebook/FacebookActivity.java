/*
 * Stand-in for the Facebook SDK, which cannot be had here (see README). It offers only the members
 * the app calls; sign-in goes through the stand-in FacebookActivity, which signs in one local
 * identity, and the "me" request answers that identity.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The stand-in sign-in screen: it signs the local identity in at once and returns it as its
 * result, as the real sign-in returns after the user agrees.
 */
public class FacebookActivity extends Activity {
    static final String EXTRA_ID = "id";
    static final String EXTRA_NAME = "name";
    static final String EXTRA_EMAIL = "email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra(EXTRA_ID, "1000000001");
        result.putExtra(EXTRA_NAME, "Local User");
        result.putExtra(EXTRA_EMAIL, "local.user@example.com");
        setResult(RESULT_OK, result);
        finish();
    }
}
