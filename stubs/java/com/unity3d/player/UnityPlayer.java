package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's player (the engine is not rebuilt here). The game's scripts
 * would receive each message; this stand-in logs it under the tag "UnityPlayer" so that runs and
 * tests can read what the game receives.
 */
public class UnityPlayer {

    public static void UnitySendMessage(String object, String method, String argument) {
        Log.i("UnityPlayer", object + "." + method + "(" + argument + ")");
    }
}
