// Stand-in for Firebase Auth's FirebaseAuthException: a refusal of the sign-in service, with an
// error code such as ERROR_WRONG_PASSWORD.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
