/*
 * Stand-in for Unity's player, the host that runs the game: it does not run a game. It keeps and
 * logs each message that the app sends to the game.
 */
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** Every message sent, as "gameObject.method(text)", oldest first. */
    public static final List<String> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String text) {
        String message = gameObject + "." + method + "(" + text + ")";
        sentMessages.add(message);
        Log.i("UnityPlayer", message);
    }
}
