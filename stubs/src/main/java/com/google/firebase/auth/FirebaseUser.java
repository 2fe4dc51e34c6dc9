/*
 * Stand-in for Firebase Auth (served by no registry): an account of the in-process FirebaseAuth. Obfuscated names the
 * callers also write: U() = getUid(), V() = isAnonymous(), O() = getEmail(), R() = getPhotoUrl(),
 * S() = getProviderData(), Y() = sendEmailVerification(), N() = delete().
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUser {

    private final FirebaseAuth auth;
    private final String uid;
    private final List<UserInfo> providers = new ArrayList<>();
    private String email;
    String password;

    /** A new user has no provider but "firebase" and is anonymous until a credential is added. */
    FirebaseUser(FirebaseAuth auth, String uid) {
        this.auth = auth;
        this.uid = uid;
        providers.add(new UserInfo("firebase"));
    }

    void addProvider(AuthCredential credential) {
        providers.add(new UserInfo(credential.provider));
        if (credential instanceof EmailAuthCredential) {
            email = ((EmailAuthCredential) credential).email;
            password = ((EmailAuthCredential) credential).password;
        }
    }

    public String getUid() {
        return uid;
    }

    /** getUid() */
    public String U() {
        return uid;
    }

    public boolean isAnonymous() {
        return providers.size() == 1;
    }

    /** isAnonymous() */
    public boolean V() {
        return isAnonymous();
    }

    /** getEmail() */
    public String O() {
        return email;
    }

    /** getPhotoUrl(): the stand-in's providers give no photo. */
    public Uri R() {
        return null;
    }

    /** getProviderData() */
    public List<UserInfo> S() {
        return new ArrayList<>(providers);
    }

    /** sendEmailVerification(): there is no mail to send. */
    public Task<Void> Y() {
        return Tasks.forResult(null);
    }

    /** delete() */
    public Task<Void> N() {
        return auth.delete(this);
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return auth.link(this, credential);
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        return auth.reauthenticate(this, credential);
    }
}
