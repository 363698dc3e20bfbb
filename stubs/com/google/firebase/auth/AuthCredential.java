// Stand-in for Firebase Auth's AuthCredential: an e-mail/password pair or a Google ID token,
// Parcelable so it can travel in an Intent. A Google ID token in JWT form names its account by the
// "sub" claim (and gives the "email" claim); any other token string names an account by itself.
// No signature is checked: there is no Google server to ask.
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import org.json.JSONObject;

public class AuthCredential implements Parcelable {
    private final String provider;
    private final String emailOrIdToken;
    private final String passwordOrAccessToken;

    AuthCredential(String provider, String emailOrIdToken, String passwordOrAccessToken) {
        this.provider = provider;
        this.emailOrIdToken = emailOrIdToken;
        this.passwordOrAccessToken = passwordOrAccessToken;
    }

    public String getProvider() {
        return provider;
    }

    // ---- within the stand-in ----

    boolean isEmail() {
        return EmailAuthProvider.PROVIDER_ID.equals(provider);
    }

    String getPassword() {
        return passwordOrAccessToken;
    }

    String getEmail() {
        if (isEmail()) return emailOrIdToken;
        JSONObject claims = jwtClaims();
        return claims == null ? null : claims.optString("email", null);
    }

    String getGoogleId() {
        JSONObject claims = jwtClaims();
        String sub = claims == null ? null : claims.optString("sub", null);
        return sub != null ? sub : String.valueOf(emailOrIdToken);
    }

    private JSONObject jwtClaims() {
        String[] parts = emailOrIdToken == null ? new String[0] : emailOrIdToken.split("\\.");
        if (parts.length != 3) return null;
        try {
            return new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), "UTF-8"));
        } catch (Exception notAJwt) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(provider);
        dest.writeString(emailOrIdToken);
        dest.writeString(passwordOrAccessToken);
    }

    public static final Creator<AuthCredential> CREATOR = new Creator<AuthCredential>() {
        @Override
        public AuthCredential createFromParcel(Parcel in) {
            return new AuthCredential(in.readString(), in.readString(), in.readString());
        }

        @Override
        public AuthCredential[] newArray(int size) {
            return new AuthCredential[size];
        }
    };
}
