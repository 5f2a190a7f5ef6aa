/*
 * Static helpers for an Android app: a 30-second call throttle, a random 64-character string, a
 * millisecond-to-clock formatter, and intents that share the app or open its store page. rateApp
 * passes the input through toStoreUrl and isStoreUrl. It then calls openInStore when the Play
 * Store app is enabled and openInBrowser otherwise. Both end in safeStart, which swallows launch
 * failures. The only shared state is the throttle's last accepted timestamp.
 */
package com.dralevio.offline.music.player.free.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dralevio.offline.music.player.free.R;
import com.dralevio.offline.music.player.free.bean.Music;

import java.util.List;
import java.util.Random;

public final class AppUtils {
    /**
     * Wall-clock time of the last call canProceed accepted; 0 means none has been accepted yet.
     */
    private static long lastCheckTime = 0;

    /**
     * Returns true at most once per 30 seconds, counted from the last accepted call. For example,
     * calls at 0 s, 10 s and 31 s give true, false, true. A rejected call does not restart the
     * window.
     */
    public static boolean canProceed() {
        if (lastCheckTime == 0) {
            lastCheckTime = System.currentTimeMillis();
            return true;
        } else {
            if (System.currentTimeMillis() - lastCheckTime > 1000 * 30) {
                lastCheckTime = System.currentTimeMillis();
                return true;
            }
        }
        return false;
    }

    public static String generateRandomString() {
        Random random = new Random();
        // Each of the 64 characters is drawn on its own from the 62 letters and digits in seed.
        String seed = "zxcvbnmasdfghjklqwertyuiopPOIUYTREWQASDFGHJKLMNBVCXZ0123456789", result = "";

        for (int i = 0; i < 64; ++i)
            result = result + seed.charAt(random.nextInt(seed.length()));

        return result;
    }

    /**
     * 将时长换算成“时:分:秒”表示
     */
    public static String formatDuration(int milliseconds) {
        // Only zero takes this branch, but any value under one second also formats as "00:00".
        if (milliseconds == 0) {
            return "00:00";
        } else {
            // Hours are taken within one day, and minutes and seconds within their hour and
            // minute; the sub-second remainder is dropped.
            final long HOUR = milliseconds % 86400000 / 3600000;
            final long MINUTE = milliseconds % 3600000 / 60000;
            final long SECOND = milliseconds % 60000 / 1000;
            // Below one hour the hour field is left out, so 65000 ms gives "01:05". 3725000 ms
            // gives HOUR 1, MINUTE 2, SECOND 5, which is "01:02:05". Each field under 10 gets a
            // leading zero.
            if (HOUR <= 0) {
                return (MINUTE <= 9 ?  "0" + MINUTE: MINUTE) + ":" +
                        (SECOND <= 9 ? "0" + SECOND : SECOND);
            } else {
                return (HOUR <= 9 ? "0" + HOUR : HOUR) + ":" +
                        (MINUTE <= 9 ?  "0" + MINUTE: MINUTE) + ":" +
                        (SECOND <= 9 ? "0" + SECOND : SECOND);
            }
        }
    }

    public static void shareApp(Context context, Music music) {
        // Any failure, such as no activity accepting ACTION_SEND, is printed and the method
        // returns normally.
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/*");
            share.putExtra(Intent.EXTRA_SUBJECT, "Share");
            share.putExtra(Intent.EXTRA_TEXT, "I listen to music on the " + context.getString(R.string.app_name) + ",  \n" +
                    toStoreUrl("com.example.offline.music.player.free"));
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(share);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A store details URL goes to the store app if it is enabled. Anything else, or a store URL
     * with no enabled store, goes to a browser. The same Intent is filled in by whichever helper
     * is chosen.
     */
    public static void rateApp(Context context, String packageOrUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String url = toStoreUrl(packageOrUrl);
        if (isStoreUrl(url)) {
            if (isStoreInstalled(context)) {
                openInStore(context, url, intent);
            } else {
                openInBrowser(context, url, intent);
            }
        } else {
            openInBrowser(context, url, intent);
        }
    }

    public static String toStoreUrl(String packageOrUrl) {
        // Input not starting with "http" is treated as a package name; any "http" string, store or
        // not, passes through unchanged.
        if (!packageOrUrl.startsWith("http")) {
            return "https://play.google.com/store/apps/details?id=" + packageOrUrl;
        }
        return packageOrUrl;
    }

    public static boolean isStoreUrl(String url) {
        return url.startsWith("https://play.google.com/store/apps/details?id=");
    }

    public static boolean isStoreInstalled(Context context) {
        try {
            // The call throws when the package is absent, which the catch reports as not
            // installed. The default and explicitly enabled states count as available; disabled
            // states do not.
            int setting = context.getPackageManager().getApplicationEnabledSetting("com.android.vending");
            return setting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    || setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } catch (Exception e) {
            return false;
        }
    }

    public static void openInStore(Context context, String url, Intent intent) {
        // Swaps the https details prefix for the market scheme and pins the store package, so the
        // store app handles the link rather than a browser.
        url = url.replace("https://play.google.com/store/apps/details?id=", "market://details?id=");
        intent.setPackage("com.android.vending");
        intent.setData(Uri.parse(url));
        safeStart(context, intent);
    }

    public static void safeStart(Context context, Intent intent) {
        // Launch failures are printed and swallowed, so callers get no sign that nothing opened.
        try {
            // A non-Activity context must add FLAG_ACTIVITY_NEW_TASK to start an activity;
            // setFlags replaces any flags already on the intent.
            if (context instanceof Activity) {
                context.startActivity(intent);
            } else {//safe
                context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {
            e.printStackTrace(); //activity not found
        }
    }

    public static void openInBrowser(Context context, String url, Intent intent) {
        intent.setData(Uri.parse(url));
        // Pins the first resolving activity so no chooser appears. With no match the intent stays
        // implicit, and safeStart absorbs the failure.
        String name = findHandlerPackage(context, intent);
        if (name != null) {
            intent.setPackage(name);
        }
        safeStart(context, intent);
    }

    public static String findHandlerPackage(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        if (list.size() > 0) {
            return list.get(0).activityInfo.packageName;
        }
        return null;
    }
}
