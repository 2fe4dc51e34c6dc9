/*
 * Stand-in for the Facebook SDK's CallbackManager (com.facebook.android:facebook-core): the activity results that a
 * Facebook screen sends back go through it, to the handler registered for their request code.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Takes the result of the screen started with one request code. */
    interface ResultHandler {

        void onActivityResult(int resultCode, Intent data);
    }

    class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new Handlers();
        }
    }

    /** The handlers of one manager, by request code; results for other codes are not its own. */
    final class Handlers implements CallbackManager {

        private final Map<Integer, ResultHandler> handlers = new HashMap<>();

        private Handlers() {
        }

        public void register(int requestCode, ResultHandler handler) {
            handlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultHandler handler = handlers.get(requestCode);
            if (handler == null) {
                return false;
            }
            handler.onActivityResult(resultCode, data);
            return true;
        }
    }
}
