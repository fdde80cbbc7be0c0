// Test stand-in for Unity's UnityPlayer: records each UnitySendMessage call (NovaUnityBridge reaches it by reflection).
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static final List<String> calls = new ArrayList<>();

    public static void UnitySendMessage(String object, String method, String message) {
        calls.add(object + "." + method + " " + message);
        System.out.println("UnitySendMessage " + object + "." + method + " " + message);
    }
}
