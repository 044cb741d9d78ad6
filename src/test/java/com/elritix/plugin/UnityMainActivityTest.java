/*
 * Launches UnityMainActivity and checks two things: that the Unity player sits inside
 * layout_unity_view, and that each lifecycle, input and memory callback is passed on to the
 * player. The player's calls are read from "UnityPlayer" log lines by their first word, in order.
 */
package com.elritix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityMainActivityTest
{
    @Test
    public void launcherStartsUnityInsideTheLayoutWithItsCommandLine()
    {
        UnityMainActivity activity = Host.start("-force-gles");

        assertSame(activity.findViewById(R.id.layout_unity_view), activity.unityPlayer.getParent());
        // The Unity command line reaches the activity as the "unity" extra of the launch intent.
        assertEquals("-force-gles", activity.getIntent().getStringExtra("unity"));
    }

    @Test
    public void activityLifeReachesUnity()
    {
        UnityMainActivity activity = Host.start(null);
        // Clearing the log keeps the startup calls to the player out of the list.
        ShadowLog.reset();

        activity.onPause();
        activity.onResume();
        activity.onNewIntent(new Intent("open"));
        activity.onConfigurationChanged(new Configuration());
        activity.onWindowFocusChanged(false);
        // This constructor makes a multi-character key event. Like the key-down and the touch, it
        // is expected to be handled as one injectEvent.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0)));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0)));
        activity.onLowMemory();
        // Of the two trim levels only one reaches the player, so the list holds two lowMemory
        // entries and not three.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
        activity.onDestroy();

        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
            calls.add(item.msg.split(" ")[0]);
        assertEquals(List.of("pause", "resume", "newIntent", "configurationChanged", "windowFocusChanged",
                "injectEvent", "injectEvent", "injectEvent", "lowMemory", "lowMemory", "destroy"), calls);
        // onNewIntent replaces the activity's intent with the new one.
        assertEquals("open", activity.getIntent().getAction());

        activity.onUnityPlayerUnloaded();
        // Unloading the player moves the task to the back.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
