/*
 * Stand-in for the Facebook SDK, which cannot be had here (see README). It offers only the members
 * the app calls; sign-in goes through the stand-in FacebookActivity, which signs in one local
 * identity, and the "me" request answers that identity.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
