// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException: a wrong password, a badly formed e-mail or a weak password (ERROR_WEAK_PASSWORD).
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
