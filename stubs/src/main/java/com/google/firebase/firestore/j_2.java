/*
 * Stand-in for Cloud Firestore (served by no registry): on a getter, setter or field, the same as @Exclude, under the obfuscated name some callers write.
 */
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface j_2 {
}
