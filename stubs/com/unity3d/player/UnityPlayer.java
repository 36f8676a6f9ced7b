// Stand-in for Unity's UnityPlayer: the game's current activity, and UnitySendMessage, which keeps
// each message as "gameObject.method: message" in messages and logs it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    /** Every message sent, oldest first, as "gameObject.method: message". */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    private UnityPlayer() {
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String entry = gameObject + "." + method + ": " + message;
        messages.add(entry);
        Log.i("UnityPlayer", entry);
    }
}
