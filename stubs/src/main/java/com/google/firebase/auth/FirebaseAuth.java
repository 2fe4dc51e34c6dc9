/*
 * Stand-in for Firebase Auth (com.google.firebase:firebase-auth, served by no registry): a plain in-process sign-in
 * service that lets the app run. It keeps the accounts of the running application (email and password, Google and
 * Facebook tokens, anonymous users) and the signed-in user; nothing is sent anywhere and nothing outlives the process.
 * k() is a made-up name the callers also write, for the kept sign-in as a result (BaseActivity.checkLoginState: it
 * tells whether a user is signed in, and fails when none is); no documented member of FirebaseAuth does that.
 */
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseAuth {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final String ID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseAuth instance;

    private final Application application;
    /** Account of each credential key (see AuthCredential.accountKey()). */
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth(Application application) {
        this.application = application;
    }

    /** One sign-in state per running application. */
    public static synchronized FirebaseAuth getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseAuth(application);
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Keeps a signed-in anonymous user; otherwise signs in a new one. */
    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser == null || !currentUser.isAnonymous()) {
            currentUser = new FirebaseUser(this, newUid());
        }
        return Tasks.forResult(new AuthResult(currentUser));
    }

    /** The kept sign-in: succeeds with the signed-in user, fails when nobody is signed in. */
    public synchronized Task<AuthResult> k() {
        if (currentUser == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("No user is signed in."));
        }
        return Tasks.forResult(new AuthResult(currentUser));
    }

    /** Email credentials need an account and its password; a new Google or Facebook token makes an account. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = accounts.get(credential.accountKey());
        if (credential instanceof EmailAuthCredential) {
            if (user == null) {
                return Tasks.forException(new FirebaseAuthInvalidUserException("There is no account for this email address."));
            }
            if (!user.password.equals(((EmailAuthCredential) credential).password)) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The password is invalid."));
            }
        } else if (user == null) {
            Exception unusable = checkNew(credential);
            if (unusable != null) {
                return Tasks.forException(unusable);
            }
            user = new FirebaseUser(this, newUid());
            addProvider(user, credential);
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        AuthCredential credential = EmailAuthProvider.getCredential(email, password);
        Exception unusable = checkNew(credential);
        if (unusable != null) {
            return Tasks.forException(unusable);
        }
        FirebaseUser user = new FirebaseUser(this, newUid());
        addProvider(user, credential);
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    /** There is no mail to send, only the account to check. */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(EmailAuthProvider.getCredential(email, "").accountKey())) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("There is no account for this email address."));
        }
        return Tasks.forResult(null);
    }

    synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        Exception unusable = checkNew(credential);
        if (unusable != null) {
            return Tasks.forException(unusable);
        }
        addProvider(user, credential);
        return Tasks.forResult(new AuthResult(user));
    }

    synchronized Task<Void> reauthenticate(FirebaseUser user, AuthCredential credential) {
        FirebaseUser owner = accounts.get(credential.accountKey());
        if (owner != null && credential instanceof EmailAuthCredential
            && !owner.password.equals(((EmailAuthCredential) credential).password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The password is invalid."));
        }
        if (owner != user) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("The credential is not the signed-in user's."));
        }
        return Tasks.forResult(null);
    }

    synchronized Task<Void> delete(FirebaseUser user) {
        accounts.values().removeIf(account -> account == user);
        if (currentUser == user) {
            currentUser = null;
        }
        return Tasks.forResult(null);
    }

    /** Why a credential can't start a new account or be linked to one, or null. */
    private Exception checkNew(AuthCredential credential) {
        if (credential.identifier == null || credential.identifier.isEmpty()) {
            return new FirebaseAuthInvalidCredentialsException("The credential is empty.");
        }
        String email = null;
        if (credential instanceof EmailAuthCredential) {
            EmailAuthCredential emailCredential = (EmailAuthCredential) credential;
            email = emailCredential.email;
            if (!EMAIL.matcher(email).matches()) {
                return new FirebaseAuthInvalidCredentialsException("The email address is badly formatted.");
            }
            if (emailCredential.password == null || emailCredential.password.length() < 6) {
                return new FirebaseAuthWeakPasswordException("The password must be 6 characters long or more.");
            }
        }
        if (accounts.containsKey(credential.accountKey())) {
            return new FirebaseAuthUserCollisionException("The credential is already used by another account.", email);
        }
        return null;
    }

    private void addProvider(FirebaseUser user, AuthCredential credential) {
        accounts.put(credential.accountKey(), user);
        user.addProvider(credential);
    }

    private static String newUid() {
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) {
            uid.append(ID_CHARACTERS.charAt(RANDOM.nextInt(ID_CHARACTERS.length())));
        }
        return uid.toString();
    }
}
