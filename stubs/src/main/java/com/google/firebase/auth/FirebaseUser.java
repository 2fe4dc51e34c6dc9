/*
 * Stand-in for Firebase Auth (served by no registry): an account of the in-process FirebaseAuth.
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

    public boolean isAnonymous() {
        return providers.size() == 1;
    }

    public String getEmail() {
        return email;
    }

    /** The stand-in's providers give no photo. */
    public Uri getPhotoUrl() {
        return null;
    }

    public List<? extends UserInfo> getProviderData() {
        return new ArrayList<>(providers);
    }

    /** There is no mail to send. */
    public Task<Void> sendEmailVerification() {
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        return auth.delete(this);
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return auth.link(this, credential);
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        return auth.reauthenticate(this, credential);
    }
}
