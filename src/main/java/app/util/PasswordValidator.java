/*
 * Returns the localized password_error text when the password, with null treated as empty, is
 * shorter than six characters, and otherwise returns null.
 */
package app.util;

import android.content.Context;

import com.underline.booktracker.R;

public class PasswordValidator {

    public static String validatePassword(Context context, String password) {
        String trimmed = password == null ? "" : password;
        if (trimmed.length() < 6) {
            return context.getString(R.string.password_error);
        }

        return null;
    }

}
