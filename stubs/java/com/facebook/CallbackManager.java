/*
 * Stand-in for the Facebook SDK, which cannot be had here (see README). It offers only the members
 * the app calls; sign-in goes through the stand-in FacebookActivity, which signs in one local
 * identity, and the "me" request answers that identity.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

/** Hands the stand-in sign-in's activity result to the callback that was registered for it. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new LoginManager.LoginCallbackManager();
        }
    }
}
