// Stand-in for Firebase Auth's UserInfo: one sign-in provider linked to a FirebaseUser.
package com.google.firebase.auth;

public interface UserInfo {
    String getProviderId();
}
