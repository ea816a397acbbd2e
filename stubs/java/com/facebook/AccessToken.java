/*
 * Stand-in for the Facebook SDK, which cannot be had here (see README). It offers only the members
 * the app calls; sign-in goes through the stand-in FacebookActivity, which signs in one local
 * identity, and the "me" request answers that identity.
 */
package com.facebook;

/** The signed-in identity that a token stands for. */
public class AccessToken {
    final String userId;
    final String name;
    final String email;

    public AccessToken(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }
}
