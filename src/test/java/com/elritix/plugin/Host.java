package com.elritix.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/** The host's part around the plug-in: the device Android starts it on, and the game that reads its messages. */
final class Host
{
    /** A device has an ANDROID_ID, which Robolectric leaves null; Android launches the app's launcher activity. */
    static UnityMainActivity start(String unityCommandLine)
    {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e0f1c2d3b4a6978");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.putExtra("unity", unityCommandLine);
        return Robolectric.buildActivity(UnityMainActivity.class, launch).setup().get();
    }

    /** A device with Google Play, whose billing service is this stand-in. */
    static void installPlayBilling(IBinder billingService)
    {
        ComponentName cn = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addServiceIfNotPresent(cn);
        pm.addIntentFilterForService(cn, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(cn, billingService);
    }

    /** The messages the game has received by this method name, oldest first. */
    static List<String> received(String method)
    {
        String prefix = "UnitySendMessage AndroidManager." + method + ": ";
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
            if (item.msg.startsWith(prefix))
                messages.add(item.msg.substring(prefix.length()));
        return messages;
    }

    /** Runs the main looper, while the SDKs answer from their own threads, until the game has received such a message. */
    static List<String> await(String method) throws InterruptedException
    {
        for (int i = 0; i < 250 && received(method).isEmpty(); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return received(method);
    }
}
