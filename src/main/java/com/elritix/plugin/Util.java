/*
 * Singleton helper for the Activity given to Init: the app version and country, the Wi-Fi state,
 * the app settings screen, store and YouTube pages, launching or finding installed apps, and
 * opening a web view. Init reads the country at once, so it needs a non-null activity. Every other
 * method except getVersion dereferences activity, so Init must run before them.
 */
package com.elritix.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.elritix.plugin.Activity.WebViewActivity;

public class Util {
    private final String TAG = "UTIL";

    /**
     * Created on the first getInstance call; the activity field stays null until Init.
     */
    private static Util sharedInstance  = null;
    public static Util getInstance()
    {
        if(sharedInstance == null)
        {
            sharedInstance = new Util();
        }
        return sharedInstance;
    }

    private Activity activity;

    /* 초기화 */
    public void Init(Activity a) {
        activity = a;
        // getContury runs here, so a null activity fails already in Init.
        Log.d(TAG, String.format("Util Init (%s)", getContury()));
    }

    // Type1. 기기정보
    public int getVersion() {
        // Returns 0 if Init has not run or the package lookup fails; otherwise it returns this
        // app's versionCode.
        int version = 0;

        if(activity ==null)
            return version;

        try {
            PackageInfo info = activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getApplicationContext().getPackageName(), 0);
            version = info.versionCode;
            Log.d(TAG, "getVersionInfo :" + version);
        }
        catch (NameNotFoundException e) {
            Log.d(TAG, "getVersionInfo NameNotFoundException :" + e.getMessage());
        }
        return version;
    }

    public String getContury() {
        // Taken from the locale of the app's current resource configuration.
        return activity.getResources().getConfiguration().locale.getCountry();
    }

    // Type2. 설정
    public boolean isWifiConnected() {
        ConnectivityManager connectivity;
        connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks only the Wi-Fi network type, so a connection over mobile data alone still returns
        // false.
        NetworkInfo netInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (netInfo != null && netInfo.isConnected())
            return true;
        return false;
    }

    @SuppressLint("InlinedApi")
    public void openSetting() {
        // Opens the system details screen for this app's own package.
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is passed back to the activity's onActivityResult.
        activity.startActivityForResult(i, 2020);
    }

    // Type3. 마켓관련
    public void showCompanyPage() {
        Uri APPLICATION_DEV_URL = Uri.parse("http://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID");
        Intent intent = new Intent(Intent.ACTION_VIEW, APPLICATION_DEV_URL).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public void showAppPage(String id) {
        String rateUrl = "http://play.google.com/store/apps/details?id=" + id;

        Log.d(TAG, "showAppPage URL :" + rateUrl);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rateUrl)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public void showYoutubeChannel(String id) {
        // 유튜브 채널로 이동
        Intent youtube = new Intent(Intent.ACTION_VIEW);
        // Tries the YouTube app first. If it is not installed, the ActivityNotFoundException
        // triggers a retry without a package, letting any handler open the channel URL. If nothing
        // handles it either, the second call throws.
        youtube.setPackage("com.google.android.youtube");
        youtube.setData(Uri.parse("https://www.youtube.com/channel/" + id));
        try
        {
            activity.startActivity(youtube);
        }
        catch (ActivityNotFoundException ex)
        {
            youtube = new Intent(Intent.ACTION_VIEW);
            youtube.setData(Uri.parse("https://www.youtube.com/channel/" + id));
            activity.startActivity(youtube);
        }
    }
    public void showYoutube(String url) {
        // 유튜브 링크로 이동
        Intent youtube = new Intent(Intent.ACTION_VIEW);
        // Same fallback as showYoutubeChannel, but with a caller-supplied URL.
        youtube.setPackage("com.google.android.youtube");
        youtube.setData(Uri.parse(url));
        try
        {
            activity.startActivity(youtube);
        }
        catch (ActivityNotFoundException ex)
        {
            youtube = new Intent(Intent.ACTION_VIEW);
            youtube.setData(Uri.parse(url));
            activity.startActivity(youtube);
        }
    }

    public void moveMoreApp(String packageName) {
        // 해당 앱이 설치 되는지 체크합니다.
        PackageManager m_pm = activity.getPackageManager();
        try
        {
            // Throws NameNotFoundException when the package is not installed. An installed package
            // without a launch intent is treated the same way below, so both cases open the market
            // page.
            m_pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            //true 실행할 PakageName으로 실행
            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent == null)
                throw new PackageManager.NameNotFoundException(packageName);
            activity.startActivity(launchIntent);
        }
        catch (PackageManager.NameNotFoundException e1)
        {
            //false 마켓으로 이동
            e1.printStackTrace();
            // The market scheme needs a store app to handle it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    // Type4. WebView 오픈
    public void openWebView(String url) {
        // An empty URL only logs an error and opens nothing.
        if (url.isEmpty())
            Log.e(TAG, "ERROR : Web Url is empty");
        else
        {
            Intent intent = new Intent(this.activity, WebViewActivity.class).setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // WebViewActivity receives the URL in the "url_info" extra.
            intent.putExtra("url_info", url);
            activity.startActivity(intent);
        }
    }

    /**
     * Returns 0 when the package, with surrounding spaces trimmed, is installed and -1 when it is
     * not. For example, " com.example.app " is looked up as "com.example.app".
     */
    public int isInstalledPackage(String packageName) {
        try
        {
            activity.getPackageManager().getPackageInfo(packageName.trim(), PackageManager.GET_META_DATA);
        }
        catch (NameNotFoundException e)
        {
            Log.d(TAG, packageName + " is Not Found Name.");
            return -1;
        }
        return 0;
    }
}
