/*
 * Stand-in for the Facebook SDK, which cannot be had here (see README). It offers only the members
 * the app calls; sign-in goes through the stand-in FacebookActivity, which signs in one local
 * identity, and the "me" request answers that identity.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        // nothing to set up: the stand-in keeps no configuration
    }
}
