// Stand-in for Firebase phone sign-in (not the real Firebase SDK): no SMS leaves the device. The
// 6-digit code is written to the log (tag "SMS") with the number, which is how an SMS arrives here.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class PhoneAuthProvider {

    private static final Random random = new Random();

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public abstract void onCodeSent(String verificationId, ForceResendingToken token);
    }

    /**
     * Makes a new code for the number, keeps it under a new verification id, "sends" it to the log
     * and calls onCodeSent on the main thread.
     */
    public static void verifyPhoneNumber(final PhoneAuthOptions options) {
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        options.auth.keepCode(verificationId, options.phoneNumber, code);
        Log.i("SMS", options.phoneNumber + ": " + code);

        final ForceResendingToken token = new ForceResendingToken();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                options.callbacks.onCodeSent(verificationId, token);
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }
}
