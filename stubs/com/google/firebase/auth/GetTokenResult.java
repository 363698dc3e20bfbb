// Stand-in for Firebase Auth's GetTokenResult: an ID token, which in this stand-in is the uid.
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
