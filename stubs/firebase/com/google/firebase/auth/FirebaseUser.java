// Stand-in for Firebase phone sign-in (not the real Firebase SDK): the user signed in with a phone
// number.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
