package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Unity's player (Unity is not rebuilt here): a plain view where the game would
 * render, and a record of each message the Android side sends to the game's objects.
 */
public class UnityPlayer extends FrameLayout {
    /**
     * Each message as {gameObject, method, text}, in the order sent.
     */
    public static final List<String[]> sentMessages = new CopyOnWriteArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public static void UnitySendMessage(String gameObject, String method, String text) {
        // Only records and logs the message, unlike Unity, which calls that method on the game
        // object.
        sentMessages.add(new String[]{gameObject, method, text});
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + " " + text);
    }
}
