/*
 * Hosts the Unity player as an Android activity. onCreate passes the "unity" intent extra through
 * the overridable updateUnityCommandLineArguments and writes it back. It then creates the
 * UnityPlayer, places it into the FrameLayout of main_layout and gives it focus. Lifecycle,
 * configuration, focus, memory and input callbacks are forwarded to the player. Unity's unload
 * callback sends the task to the back, and its quit callback kills the process.
 */
package com.elritix.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

/**
 * 유니티 기반의 메인 activity
 */

public class UnityMainActivity extends Activity implements IUnityPlayerLifecycleEvents
{
    private final String TAG = "MAINACTIVITY";

    public UnityPlayer unityPlayer;

    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // unity 와 연동을 위한 커맨드 라인
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        // The rewritten value replaces the extra before the UnityPlayer is created, so the player
        // finds the updated command line in this activity's intent.
        getIntent().putExtra("unity", cmdLine);

        // 안드로이드 레이아웃에 유니티 화면을 추가
        unityPlayer = new UnityPlayer(this, this);

        // Inflated without a parent, then set as the content view once the player is in its frame.
        View layout = getLayoutInflater().inflate(R.layout.main_layout, null);
        FrameLayout frame = layout.findViewById(R.id.layout_unity_view);
        frame.addView(unityPlayer);

        setContentView(layout);
        // Focus on the player lets key events reach it directly.
        unityPlayer.requestFocus();

        Log.d(TAG, "onCreate!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    }

    @Override
    public void onUnityPlayerUnloaded() {
        // Unloading Unity keeps the process and activity alive and only moves the task to the
        // back.
        moveTaskToBack(true);
    }

    @Override
    public void onUnityPlayerQuitted() {
        // Quitting Unity ends the whole process, not just this activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // Keep the latest intent and pass it on to Unity
    @Override protected void onNewIntent(Intent intent)
    {
        setIntent(intent);
        unityPlayer.newIntent(intent);
    }

    // Quit Unity
    @Override protected void onDestroy ()
    {
        unityPlayer.destroy();
        super.onDestroy();
    }

    // Pause Unity
    @Override protected void onPause()
    {
        super.onPause();
        unityPlayer.pause();
    }

    // Resume Unity
    @Override protected void onResume()
    {
        super.onResume();
        unityPlayer.resume();
    }

    // Notify Unity of the configuration change.
    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        unityPlayer.configurationChanged(newConfig);
    }

    // Notify Unity of the focus change.
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        unityPlayer.windowFocusChanged(hasFocus);
    }

    // Force injection of multiple key events by overriding dispatchKeyEvent().
    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events go straight to the player. All other key events use normal
        // dispatch and end up in onKeyDown or onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return unityPlayer.injectEvent(event);

        return super.dispatchKeyEvent(event);
    }
    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)     { return unityPlayer.injectEvent(event); }
    /**
     * These handlers return the player's injectEvent result as the handled flag, so the activity
     * itself never consumes key, touch or generic motion events.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)   { return unityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event)          { return unityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event)  { return unityPlayer.injectEvent(event); }

    @Override public void onLowMemory()
    {
        super.onLowMemory();
        unityPlayer.lowMemory();
    }

    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the running-critical level makes the player free memory; other levels only reach
        // the base class.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
            unityPlayer.lowMemory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the request code; resultCode and data are ignored.
        Log.d(TAG, String.valueOf(requestCode));
    }

    // 상속용 함수
    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        // Returns its argument unchanged, so without a subclass override the "unity" extra, null
        // or not, is written back as it was.
        return cmdLine;
    }
}
