// Stand-in for the Facebook SDK's CallbackManager: hands an activity result to the handler
// registered for its request code (LoginManager registers one for its login request code).
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

    /** What a flow registered for a request code does with the result of its activity. */
    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<>();

    private CallbackManager() {
    }

    public synchronized void registerHandler(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    public synchronized void unregisterHandler(int requestCode) {
        handlers.remove(requestCode);
    }

    /** Returns false when no handler is registered for the request code. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler;
        synchronized (this) {
            handler = handlers.get(requestCode);
        }
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
