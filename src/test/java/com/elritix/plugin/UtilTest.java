/*
 * Robolectric tests for Util over a launched UnityMainActivity. The activity's shadow records
 * every intent Util starts, and getNextStartedActivity pops those intents in order. The install
 * helper registers packages with one activity and one intent filter, so implicit and launcher
 * intents can resolve. The tests cover manifest and locale facts, Wi-Fi state, the app-settings
 * intent, store, link and YouTube pages, launching another app or falling back to its market page,
 * and the WebView page.
 */
package com.elritix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elritix.plugin.Activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilTest
{
    private UnityMainActivity activity;
    /**
     * This shadow queues intents the activity starts, so each assertion takes the next one in
     * order.
     */
    private ShadowActivity started;
    private final Util util = Util.getInstance();

    @Before
    public void start()
    {
        activity = Host.start(null);
        started = shadowOf(activity);
        util.Init(activity);
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void deviceFactsComeFromTheManifestAndLocale()
    {
        assertEquals(30, util.getVersion());
        // The country comes from the ko-rKR locale qualifier.
        assertEquals("KR", util.getContury());
    }

    @Test
    public void settingsReadWifiAndOpenTheAppDetails()
    {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, network type, subtype, availability and state. Only
        // the connection state changes between the two checks.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(util.isWifiConnected());
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(util.isWifiConnected());

        util.openSetting();
        ShadowActivity.IntentForResult settings = started.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.elritix.pororocook.pack", settings.intent.getDataString());
        // The settings screen is started for a result, with request code 2020 and a package: URI
        // naming this app.
        assertEquals(2020, settings.requestCode);
    }

    @Test
    public void storeAndLinksOpenTheirPages()
    {
        // A YouTube package answering https VIEW intents lets the YouTube intents resolve to it.
        install("com.google.android.youtube", Intent.ACTION_VIEW);

        util.showCompanyPage();
        assertEquals("http://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID", started.getNextStartedActivity().getDataString());
        util.showAppPage("com.elritix.game");
        assertEquals("http://play.google.com/store/apps/details?id=com.elritix.game", started.getNextStartedActivity().getDataString());
        util.showYoutubeChannel("UC123");
        Intent youtube = started.getNextStartedActivity();
        // YouTube links are aimed at the YouTube app by package.
        assertEquals("com.google.android.youtube", youtube.getPackage());
        assertEquals("https://www.youtube.com/channel/UC123", youtube.getDataString());
        util.showYoutube("https://youtu.be/abc");
        assertEquals("com.google.android.youtube", started.getNextStartedActivity().getPackage());
    }

    @Test
    public void youtubeFallsBackToTheBrowserWithoutTheApp()
    {
        install("org.browser", Intent.ACTION_VIEW);
        // With activity checking on, starting an intent that nothing resolves fails. YouTube is
        // not installed here, so Util falls back to an intent with no package, which the browser
        // answers.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        util.showYoutube("https://youtu.be/abc");

        Intent browser = started.getNextStartedActivity();
        assertNull(browser.getPackage());
        assertEquals("https://youtu.be/abc", browser.getDataString());
    }

    @Test
    public void moreAppsLaunchesAnInstalledAppOrOpensTheMarket()
    {
        ComponentName game = install("com.elritix.other", Intent.ACTION_MAIN);

        // 0 means installed and -1 means missing. The padded name still counts as installed, so
        // the name is trimmed before the lookup.
        assertEquals(0, util.isInstalledPackage(" com.elritix.other "));
        util.moveMoreApp("com.elritix.other");
        // An installed app is started through its launcher activity.
        assertEquals(game, started.getNextStartedActivity().getComponent());

        assertEquals(-1, util.isInstalledPackage("com.elritix.missing"));
        util.moveMoreApp("com.elritix.missing");
        // A missing app opens its market details page instead.
        assertEquals("market://details?id=com.elritix.missing", started.getNextStartedActivity().getDataString());
    }

    @Test
    public void webViewOpensAndLoadsTheUrlButNotAnEmptyOne()
    {
        util.openWebView("");
        // An empty URL starts nothing, and the error is the last line under the "UTIL" tag.
        assertNull(started.getNextStartedActivity());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UTIL");
        assertEquals("ERROR : Web Url is empty", logs.get(logs.size() - 1).msg);

        util.openWebView("https://elritix.com/notice");
        Intent intent = started.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // Building the page from the started intent shows that the URL travels in the extra that
        // WebViewActivity reads.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // setContentView put the WebView as the only child of the content frame.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://elritix.com/notice", shadowOf(webView).getLastLoadedUrl());
    }

    /** Installs a package with one activity that answers the action (MAIN is its launcher). */
    private ComponentName install(String packageName, String action)
    {
        // Registers the package and one activity named after it with ".Main" appended.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.installPackage(info);
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // MAIN also needs the LAUNCHER category, so the package's launch intent finds this
        // activity.
        if (action.equals(Intent.ACTION_MAIN))
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
        else
        {
            // An implicit VIEW start needs the DEFAULT category, and the https scheme limits the
            // filter to https URLs.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme("https");
        }
        pm.addIntentFilterForActivity(component, filter);
        // The component is returned so a test can compare it with the started intent's component.
        return component;
    }
}
