// Stand-in for Firebase phone sign-in (not the real Firebase SDK): the base error of the stand-in.
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
