/*
 * Lets a signed-in user confirm their password before their account data is deleted. onCreate
 * shows the email passed in by createIntent and wires the login button to login. login validates
 * the password, reauthenticates the current Firebase user with that email and password, and on
 * success calls deleteAccount. deleteAccount resets the session and submits a request that runs
 * the user document's delete job followed by a document loader for the same user. On either
 * outcome it logs out and sends the user to the welcome create-account page with the back stack
 * cleared.
 */
package com.veldenex.activities.main.screens.journey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veldenex.MainApplication;
import com.veldenex.activities.main.MainActivity;
import com.veldenex.core.db.BVDocument;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseUser;
import com.underline.booktracker.R;

import app.util.ViewUtils;
import app.util.PasswordValidator;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import app.ui2.BaseActivity;

import data.request.Request;
import data.request.RequestManager;

import app.tasks.TaskListener;

public class LoginAccountToDeleteActivity extends BaseActivity {

    /**
     * The email goes into the "email" extra, which onCreate reads back into the read-only email
     * field; it is the address that login reauthenticates with.
     */
    public static Intent createIntent(Context context, String email) {
        Intent intent = new Intent(context, LoginAccountToDeleteActivity.class);
        intent.putExtra("email", email);

        return intent;
    }

    View leftArrowView;
    View loginButton;

    TextView emailField;
    EditText passwordField;

    protected int getLayoutResId() {
        return R.layout.activity_login_account_to_delete;
    }

    @Override
    protected void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        contentView = inflater.inflate(getLayoutResId(), null);
    }

    /**
     * When no user is signed in, MainActivity is opened at the my-books page with
     * FLAG_ACTIVITY_CLEAR_TOP before the default back handling finishes this screen.
     */
    @Override
    public void onBackPressed() {
        if (getMainApplication().getCurrentUser() == null) {
            startActivity(MainActivity.createIntent(this, ".Main/main/page_my_books", Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        leftArrowView = findViewById(R.id.left_arrow);
        loginButton = findViewById(R.id.login);
        emailField = findViewById(R.id.email);
        passwordField = findViewById(R.id.password);

        final String email = getIntent().getStringExtra("email");
        emailField.setText(email);

        // The back arrow reuses onBackPressed, so it follows the same no-user redirect; any
        // exception it throws is swallowed.
        leftArrowView.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if(!isAlive()) return;
                try {
                    onBackPressed();
                } catch (Throwable e) {

                }
            }
        });

        loginButton.setOnClickListener(new ViewUtils.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                login();
            }
        });

        showEmptyState();
    }

    /**
     * Runs only after a successful reauthentication. Both the Firebase user and the session's user
     * document are captured before the session is reset, because the request below still needs
     * them. With no document it just hides the working indicator and stops.
     */
    void deleteAccount() {
        if (!isAlive()) return;

        setWorkingVisible(true);
        final MainApplication application = getMainApplication();

        final FirebaseUser user = application.getCurrentUser();
        final BVDocument document = application.getSessionManager().getUser();

        if (document == null) {
            setWorkingVisible(false);
            return;
        }

        // The reset happens before the request is submitted, so the session no longer holds this
        // user while deletion runs.
        application.getSessionManager().reset();

        // delete the user document, then run the loader for the current user
        RequestManager.getInstance().submit(new Request<>(getWatchDogName(), document.getDeleteJob(getWatchDogName(), this).getRoot()

                .addListener(new TaskListener<BVDocument>() {
                    // Reading the chain in order, this error listener hangs on the delete job, and
                    // the success listener further down hangs on the loader chained after it. On
                    // error the message is shown, logout(false) runs, the Kindle import flag is
                    // cleared, and the user lands on create-account just as on success.
                    @Override
                    public void onError(BVDocument source, Throwable e) {
                        if (!isAlive()) return;

                        setWorkingVisible(false);
                        Toast.makeText(LoginAccountToDeleteActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        getMainApplication().logout(false);
                        setKindleImportDone(LoginAccountToDeleteActivity.this, false);
                        startActivity(MainActivity.createIntent(LoginAccountToDeleteActivity.this, ".Main/welcome/create_account", Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }
                })
                .then(application.createDocumentLoader(getWatchDogName(), user).getRoot())
                .addListener(new TaskListener<BVDocument>() {
                    @Override
                    public void onSuccess(BVDocument document) {
                        // The success path logs out with true instead of false and shows the
                        // delete_account_success string.
                        if (!isAlive()) return;

                        setWorkingVisible(false);
                        Toast.makeText(LoginAccountToDeleteActivity.this, R.string.delete_account_success, Toast.LENGTH_LONG).show();
                        getMainApplication().logout(true);
                        startActivity(MainActivity.createIntent(LoginAccountToDeleteActivity.this, ".Main/welcome/create_account", Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }
                })

                .getRoot()));
    }

    /**
     * validatePassword returns an error text or null. Passing it straight to setError also clears
     * an earlier error once the password is valid. Only a null result lets reauthentication start.
     */
    void login() {
        if (!isAlive()) return;

        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        String error = PasswordValidator.validatePassword(this, password);

        passwordField.setError(error, null);
        if(error != null) return;

        FirebaseUser user = getMainApplication().getCurrentUser();

        // The email comes from the field filled from the intent, so the credential pairs that
        // address with the typed password.
        AuthCredential authCredential = EmailAuthProvider.getCredential(email, password);

        // A null current user or a throwing reauthenticate call ends in the catch, which falls
        // back to toString when the exception has no message.
        try {
            user.reauthenticate(authCredential)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // An unsuccessful task is left to the failure and cancel listeners,
                            // which each show a toast.
                            if (task.isSuccessful()) {
                                if (!isAlive()) return;

                                deleteAccount();
                            }
                        }
                    })
                    .addOnCanceledListener(new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                            if (!isAlive()) return;

                            Toast.makeText(LoginAccountToDeleteActivity.this, R.string.canceled, Toast.LENGTH_LONG).show();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            if (!isAlive()) return;

                            Toast.makeText(LoginAccountToDeleteActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });

        } catch (Throwable e) {
            Toast.makeText(LoginAccountToDeleteActivity.this, e.getMessage() != null ? e.getMessage() : e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public String getScreenId() {
        return "login_delete";
    }

    @Override
    public String getWatchDogPrefix() {
        return LoginAccountToDeleteActivity.class.getSimpleName();
    }
}
