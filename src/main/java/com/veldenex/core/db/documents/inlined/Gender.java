/*
 * Lists gender options. fromString needs an exact constant name, so "Male" gives Male, while
 * "male", null or unknown text gives None.
 */
package com.veldenex.core.db.documents.inlined;

import android.text.TextUtils;

public enum Gender {
    None, Female, Male, NonBinary, PreferNotToSay;
    
    public static Gender fromString(final String string) {
        for (Gender gender : values()) {
            if (TextUtils.equals(string, gender.name())) {
                return gender;
            }
        }
        return None;
    }
}
