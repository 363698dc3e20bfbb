// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuth): a sign-in service kept in
// this process. E-mail/password accounts, Google accounts and anonymous accounts live in a static
// map (lost when the process ends); passwords are checked at sign-in. No network, no mail.
// ID tokens: the token string of a user is the user's uid (see FirebaseUser.getIdToken); the local
// sync-server replacement reads it from header X-Firebase-ID-Token.
// Results come as real play-services Tasks (Tasks.forResult / forException).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.internal.IdTokenListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    static final Object LOCK = new Object();
    /** All accounts of this process, by uid. */
    static final Map<String, FirebaseUser> ACCOUNTS = new HashMap<>();
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final List<IdTokenListener> idTokenListeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser currentUser;
    /** Language of the service's e-mails; this stand-in sends none. */
    private volatile String languageCode;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signInWithCredential(EmailAuthProvider.getCredential(email, password));
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        synchronized (LOCK) {
            try {
                FirebaseUser user = new FirebaseUser(newUid());
                user.setEmailAndPassword(email, password);
                ACCOUNTS.put(user.getUid(), user);
                return signedIn(user, true);
            } catch (FirebaseAuthException e) {
                return Tasks.forException(e);
            }
        }
    }

    public Task<AuthResult> signInAnonymously() {
        synchronized (LOCK) {
            FirebaseUser user = new FirebaseUser(newUid());
            ACCOUNTS.put(user.getUid(), user);
            return signedIn(user, true);
        }
    }

    /** E-mail credentials sign in to an existing account; a Google credential signs in or signs up. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        synchronized (LOCK) {
            try {
                FirebaseUser user = findAccount(credential);
                if (user != null) return signedIn(user, false);
                if (credential.isEmail()) throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record for this e-mail.");
                user = new FirebaseUser(newUid());
                user.link(credential);
                ACCOUNTS.put(user.getUid(), user);
                return signedIn(user, true);
            } catch (FirebaseAuthException e) {
                return Tasks.forException(e);
            }
        }
    }

    /** No mail leaves this process: the call only checks that the account exists. */
    public Task<Void> sendPasswordResetEmail(String email) {
        synchronized (LOCK) {
            if (byEmail(email) == null) {
                return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record for this e-mail."));
            }
            return Tasks.forResult(null);
        }
    }

    public void signOut() {
        currentUser = null;
        notifyIdTokenListeners();
    }

    public void addIdTokenListener(IdTokenListener listener) {
        idTokenListeners.add(listener);
    }

    public void removeIdTokenListener(IdTokenListener listener) {
        idTokenListeners.remove(listener);
    }

    // ---- within the stand-in ----

    void notifyIdTokenListeners() {
        FirebaseUser user = currentUser;
        for (IdTokenListener listener : new ArrayList<>(idTokenListeners)) {
            listener.onIdTokenChanged(new GetTokenResult(user == null ? null : user.getUid()));
        }
    }

    void onDeleted(FirebaseUser user) {
        if (currentUser == user) signOut();
    }

    private Task<AuthResult> signedIn(FirebaseUser user, boolean isNewUser) {
        currentUser = user;
        notifyIdTokenListeners();
        return Tasks.forResult(new AuthResult(user, isNewUser));
    }

    /** The account this credential names, after checking its password; null if there is none. */
    static FirebaseUser findAccount(AuthCredential credential) throws FirebaseAuthException {
        if (!credential.isEmail()) {
            for (FirebaseUser user : ACCOUNTS.values()) {
                if (credential.getGoogleId().equals(user.googleId)) return user;
            }
            return null;
        }
        FirebaseUser user = byEmail(credential.getEmail());
        if (user != null && (user.password == null || !user.password.equals(credential.getPassword()))) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid.");
        }
        return user;
    }

    static FirebaseUser byEmail(String email) {
        for (FirebaseUser user : ACCOUNTS.values()) {
            if (user.getEmail() != null && user.getEmail().equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }
}
