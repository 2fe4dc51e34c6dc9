/*
 * Stand-in for the Facebook SDK's CallbackManager (com.facebook.android:facebook-core): the activity results that a
 * Facebook screen sends back go through it. No Facebook screen opens on this host, so no result is ever its own.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
