// Stand-in for Firebase Auth's FirebaseAuthInvalidUserException: no account (or another account) for the given e-mail or credential.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
