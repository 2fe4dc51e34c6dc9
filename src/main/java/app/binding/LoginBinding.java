/*
 * Holds typed references to seventeen required child views of the activity_login layout: editable
 * text fields, buttons, text labels, a header, divider views and a password-visibility view.
 * Callers either inflate the layout through an inflate overload or pass an existing root to bind,
 * and every path ends in bind. bind looks each child up by ID in alphabetical ID order and
 * constructs the binding only when all of them are found. A missing child stops the search and
 * raises a NullPointerException naming its ID. getRoot exposes the root ConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.veldenex.views.ViewSeePassword;
import com.veldenex.views.font.AssetFontButton;
import com.veldenex.views.font.AssetFontEditText;
import com.veldenex.views.font.AssetFontTextView;
import com.underline.booktracker.R;

import androidx.viewbinding.ViewBindings;

public final class LoginBinding {
    @NonNull
    public final AssetFontTextView description;

    @NonNull
    public final ImageView dismiss;

    /**
     * email and password share the AssetFontEditText type, so they are told apart only by the IDs
     * R.id.email and R.id.password in bind and by their positions in the constructor call.
     */
    @NonNull
    public final AssetFontEditText email;

    @NonNull
    public final AssetFontButton emailAction;

    @NonNull
    public final AssetFontTextView emailTitle;

    @NonNull
    public final AssetFontTextView eula;

    @NonNull
    public final AssetFontButton facebook;

    @NonNull
    public final AssetFontTextView forgetPassword;

    @NonNull
    public final AssetFontButton google;

    @NonNull
    public final ConstraintLayout header;

    /**
     * horLine and horLineEula are typed as plain View, so bind accepts any view class under
     * R.id.hor_line and R.id.hor_line_eula. Code needing more than View methods must cast them
     * itself.
     */
    @NonNull
    public final View horLine;

    @NonNull
    public final View horLineEula;

    @NonNull
    public final AssetFontTextView or;

    @NonNull
    public final AssetFontEditText password;

    @NonNull
    public final AssetFontTextView passwordTitle;

    /**
     * The view under R.id.see_password must be a ViewSeePassword or a subclass. Any other class
     * fails the implicit cast in bind with ClassCastException.
     */
    @NonNull
    public final ViewSeePassword seePassword;

    /**
     * Found under R.id.title_text, not an ID matching the field name.
     */
    @NonNull
    public final AssetFontTextView titleText;

    /**
     * The view passed to bind, cast to ConstraintLayout. It is private and reachable only through
     * getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Parameters after the root follow the alphabetical ID order that bind uses, which matches the
     * field declaration order. Eight parameters share the AssetFontTextView type and three share
     * AssetFontButton, so reordering arguments compiles but wires fields to the wrong views.
     */
    private LoginBinding(@NonNull ConstraintLayout rootView,
            @NonNull AssetFontTextView description, @NonNull ImageView dismiss,
            @NonNull AssetFontEditText email, @NonNull AssetFontButton emailAction,
            @NonNull AssetFontTextView emailTitle, @NonNull AssetFontTextView eula,
            @NonNull AssetFontButton facebook, @NonNull AssetFontTextView forgetPassword,
            @NonNull AssetFontButton google, @NonNull ConstraintLayout header, @NonNull View horLine,
            @NonNull View horLineEula, @NonNull AssetFontTextView or,
            @NonNull AssetFontEditText password, @NonNull AssetFontTextView passwordTitle,
            @NonNull ViewSeePassword seePassword, @NonNull AssetFontTextView titleText) {
        this.rootView = rootView;
        this.description = description;
        this.dismiss = dismiss;
        this.email = email;
        this.emailAction = emailAction;
        this.emailTitle = emailTitle;
        this.eula = eula;
        this.facebook = facebook;
        this.forgetPassword = forgetPassword;
        this.google = google;
        this.header = header;
        this.horLine = horLine;
        this.horLineEula = horLineEula;
        this.or = or;
        this.password = password;
        this.passwordTitle = passwordTitle;
        this.seePassword = seePassword;
        this.titleText = titleText;
    }

    /**
     * Returns the same root object that bind received. Attaching it to a parent or setting it as
     * content therefore shows the very children held in the fields.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root receives no container layout params and is left
        // unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoginBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach, so the returned view is the layout root that bind
        // expects. A non-null parent still provides layout params. If attachToParent is true,
        // parent must be non-null or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.activity_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoginBinding bind(@NonNull View rootView) {
        // The ID is recorded before each lookup so a missing view can be reported by name.
        int id = R.id.description;
        // Lookups go in alphabetical ID order. A null result skips all later lookups and falls
        // through to the throw, with id naming the failed ID.
        AssetFontTextView description = ViewBindings.findChildViewById(rootView, R.id.description);
        if (description != null) {
            id = R.id.dismiss;
            ImageView dismiss = ViewBindings.findChildViewById(rootView, R.id.dismiss);
            if (dismiss != null) {
                id = R.id.email;
                AssetFontEditText email = ViewBindings.findChildViewById(rootView, R.id.email);
                if (email != null) {
                    id = R.id.email_action;
                    AssetFontButton emailAction = ViewBindings.findChildViewById(rootView, R.id.email_action);
                    if (emailAction != null) {
                        id = R.id.email_title;
                        AssetFontTextView emailTitle = ViewBindings.findChildViewById(rootView, R.id.email_title);
                        if (emailTitle != null) {
                            id = R.id.eula;
                            AssetFontTextView eula = ViewBindings.findChildViewById(rootView, R.id.eula);
                            if (eula != null) {
                                id = R.id.facebook;
                                AssetFontButton facebook = ViewBindings.findChildViewById(rootView, R.id.facebook);
                                if (facebook != null) {
                                    id = R.id.forget_password;
                                    AssetFontTextView forgetPassword = ViewBindings.findChildViewById(rootView, R.id.forget_password);
                                    if (forgetPassword != null) {
                                        id = R.id.google;
                                        AssetFontButton google = ViewBindings.findChildViewById(rootView, R.id.google);
                                        if (google != null) {
                                            id = R.id.header;
                                            ConstraintLayout header = ViewBindings.findChildViewById(rootView, R.id.header);
                                            if (header != null) {
                                                id = R.id.hor_line;
                                                View horLine = ViewBindings.findChildViewById(rootView, R.id.hor_line);
                                                if (horLine != null) {
                                                    id = R.id.hor_line_eula;
                                                    View horLineEula = ViewBindings.findChildViewById(rootView, R.id.hor_line_eula);
                                                    if (horLineEula != null) {
                                                        id = R.id.or;
                                                        AssetFontTextView or = ViewBindings.findChildViewById(rootView, R.id.or);
                                                        if (or != null) {
                                                            id = R.id.password;
                                                            AssetFontEditText password = ViewBindings.findChildViewById(rootView, R.id.password);
                                                            if (password != null) {
                                                                id = R.id.password_title;
                                                                AssetFontTextView passwordTitle = ViewBindings.findChildViewById(rootView, R.id.password_title);
                                                                if (passwordTitle != null) {
                                                                    id = R.id.see_password;
                                                                    ViewSeePassword seePassword = ViewBindings.findChildViewById(rootView, R.id.see_password);
                                                                    if (seePassword != null) {
                                                                        id = R.id.title_text;
                                                                        AssetFontTextView titleText = ViewBindings.findChildViewById(rootView, R.id.title_text);
                                                                        if (titleText != null) {
                                                                            // Reached only when all seventeen children were
                                                                            // found. The root cast throws ClassCastException if
                                                                            // the inflated root is not a ConstraintLayout.
                                                                            return new LoginBinding((ConstraintLayout) rootView, description, dismiss, email, emailAction, emailTitle, eula, facebook, forgetPassword, google, header, horLine, horLineEula, or, password, passwordTitle, seePassword, titleText);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if the layout lacks R.id.or, the previous thirteen lookups succeed, id
        // holds R.id.or, and the message ends with that ID's resource name. password through
        // title_text are never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
