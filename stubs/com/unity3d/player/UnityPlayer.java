// Stand-in for Unity's engine class UnityPlayer (the Unity engine is not part of this build), written from
// this project's callers, which reach these two members by reflection. It only keeps and logs the last
// message it was sent.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    private static final String TAG = "UnityPlayer";

    /**
     * Never assigned here, unlike Unity, which sets it to the game's activity.
     */
    public static Activity currentActivity;

    public static String lastGameObject;
    public static String lastMethod;
    public static String lastMessage;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        lastGameObject = gameObject;
        lastMethod = method;
        lastMessage = message;
        Log.d(TAG, "UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
