// Stand-in for Firebase Auth's FirebaseUser: one account of the in-process sign-in service
// (see FirebaseAuth). Its ID token string is its uid.
package com.google.firebase.auth;

import android.util.Patterns;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.List;

public class FirebaseUser {
    private final String uid;
    private final FirebaseUserMetadata metadata = new FirebaseUserMetadata(System.currentTimeMillis());
    private volatile String email;
    volatile String password;
    volatile String googleId;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** Anonymous while no provider (password or Google) is linked. */
    public boolean isAnonymous() {
        return password == null && googleId == null;
    }

    /**
     * Holds only the linked providers; the real list also starts with an entry for the firebase
     * provider itself.
     */
    public List<UserInfo> getProviderData() {
        List<UserInfo> providers = new ArrayList<>();
        if (password != null) providers.add(() -> EmailAuthProvider.PROVIDER_ID);
        if (googleId != null) providers.add(() -> GoogleAuthProvider.PROVIDER_ID);
        return providers;
    }

    public FirebaseUserMetadata getMetadata() {
        return metadata;
    }

    /** The token is the uid; it does not expire, so forceRefresh changes nothing. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (!FirebaseAuth.ACCOUNTS.containsKey(uid)) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "The user was deleted."));
        }
        return Tasks.forResult(new GetTokenResult(uid));
    }

    /** Succeeds when the credential names this very account (and its password is right). */
    public Task<Void> reauthenticate(AuthCredential credential) {
        synchronized (FirebaseAuth.LOCK) {
            try {
                FirebaseUser account = FirebaseAuth.findAccount(credential);
                if (account == null) throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record for this credential.");
                if (account != this) throw new FirebaseAuthInvalidUserException("ERROR_USER_MISMATCH", "The credential is of another user.");
                // The task is already complete on return, whereas the real service completes it
                // only after a round trip to its server.
                return Tasks.forResult(null);
            } catch (FirebaseAuthException e) {
                return Tasks.forException(e);
            }
        }
    }

    /**
     * No recent sign-in is demanded here, in updatePassword or in delete; the real service refuses
     * these with FirebaseAuthRecentLoginRequiredException when the last sign-in is too old.
     */
    public Task<Void> updateEmail(String newEmail) {
        synchronized (FirebaseAuth.LOCK) {
            try {
                checkEmail(newEmail);
                email = newEmail;
                FirebaseAuth.getInstance().notifyIdTokenListeners();
                return Tasks.forResult(null);
            } catch (FirebaseAuthException e) {
                return Tasks.forException(e);
            }
        }
    }

    public Task<Void> updatePassword(String newPassword) {
        synchronized (FirebaseAuth.LOCK) {
            try {
                checkPassword(newPassword);
                password = newPassword;
                return Tasks.forResult(null);
            } catch (FirebaseAuthException e) {
                return Tasks.forException(e);
            }
        }
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        synchronized (FirebaseAuth.LOCK) {
            try {
                link(credential);
                FirebaseAuth.getInstance().notifyIdTokenListeners();
                return Tasks.forResult(new AuthResult(this, false));
            } catch (FirebaseAuthException e) {
                return Tasks.forException(e);
            }
        }
    }

    public Task<Void> delete() {
        synchronized (FirebaseAuth.LOCK) {
            FirebaseAuth.ACCOUNTS.remove(uid);
        }
        FirebaseAuth.getInstance().onDeleted(this);
        return Tasks.forResult(null);
    }

    // ---- within the stand-in ----

    void link(AuthCredential credential) throws FirebaseAuthException {
        if (credential.isEmail()) {
            if (password != null) throw new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED", "An e-mail account is already linked.");
            setEmailAndPassword(credential.getEmail(), credential.getPassword());
            return;
        }
        if (googleId != null) throw new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED", "A Google account is already linked.");
        for (FirebaseUser user : FirebaseAuth.ACCOUNTS.values()) {
            if (user != this && credential.getGoogleId().equals(user.googleId)) {
                throw new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE", "This Google account is linked to another user.");
            }
        }
        if (credential.getEmail() != null && email == null && FirebaseAuth.byEmail(credential.getEmail()) == null) {
            email = credential.getEmail();
        }
        googleId = credential.getGoogleId();
    }

    void setEmailAndPassword(String newEmail, String newPassword) throws FirebaseAuthException {
        checkEmail(newEmail);
        checkPassword(newPassword);
        email = newEmail;
        password = newPassword;
    }

    private void checkEmail(String newEmail) throws FirebaseAuthException {
        if (newEmail == null || !Patterns.EMAIL_ADDRESS.matcher(newEmail).matches()) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The e-mail address is badly formatted.");
        }
        FirebaseUser holder = FirebaseAuth.byEmail(newEmail);
        if (holder != null && holder != this) {
            throw new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The e-mail address is already in use by another account.");
        }
    }

    /** Like the real service, a password needs at least 6 characters. */
    private static void checkPassword(String newPassword) throws FirebaseAuthException {
        if (newPassword == null || newPassword.length() < 6) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_WEAK_PASSWORD", "The password must be 6 characters long or more.");
        }
    }
}
