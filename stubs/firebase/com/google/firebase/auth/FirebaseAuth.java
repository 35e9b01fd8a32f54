// Stand-in for Firebase phone sign-in (not the real Firebase SDK): keeps the codes sent by
// PhoneAuthProvider and signs in the number whose code is typed back.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    // verification id -> {phone number, code}
    private final Map<String, String[]> sentCodes = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The stand-in has no messages of its own to translate. */
    public void setLanguageCode(String languageCode) {
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    synchronized void keepCode(String verificationId, String phoneNumber, String code) {
        sentCodes.put(verificationId, new String[]{phoneNumber, code});
    }

    public synchronized Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String[] sent = sentCodes.get(credential.verificationId);
        if (sent == null || !sent[1].equals(credential.code)) {
            return Tasks.forException(
                    new FirebaseAuthInvalidCredentialsException("Code de vérification incorrect"));
        }
        currentUser = new FirebaseUser(sent[0]);
        return Tasks.forResult(new AuthResult(currentUser));
    }
}
