// Stand-in for Firebase Auth's IdTokenListener: told when the signed-in user's ID token changes
// (sign-in, sign-out, e-mail change, linking), on the thread that made the change.
package com.google.firebase.auth.internal;

import com.google.firebase.auth.GetTokenResult;

public interface IdTokenListener {
    void onIdTokenChanged(GetTokenResult tokenResult);
}
