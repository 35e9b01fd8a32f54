// Stand-in for Firebase phone sign-in (not the real Firebase SDK): the "too many requests" error.
// The stand-in never raises it; VerifiyPhoneActivity only tests for it.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {

    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
