// Stand-in for the Unity engine's player view (Unity is not served): no engine runs here; each call the
// activity hands on is logged, and UnitySendMessage logs what the game's scripts would receive.
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
    private static final String TAG = "UnityPlayer";

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents)
    {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + ": " + message);
    }

    public void newIntent(Intent intent) { Log.i(TAG, "newIntent " + intent); }
    public void destroy() { Log.i(TAG, "destroy"); }
    public void pause() { Log.i(TAG, "pause"); }
    public void resume() { Log.i(TAG, "resume"); }
    public void configurationChanged(Configuration config) { Log.i(TAG, "configurationChanged " + config); }
    public void windowFocusChanged(boolean hasFocus) { Log.i(TAG, "windowFocusChanged " + hasFocus); }
    public void lowMemory() { Log.i(TAG, "lowMemory"); }

    // The engine takes every event it is given.
    public boolean injectEvent(InputEvent event)
    {
        Log.i(TAG, "injectEvent " + event);
        return true;
    }
}
