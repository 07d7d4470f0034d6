/*
 * Stand-in for the push service's client (a service that is not rebuilt here). It keeps what the
 * app gives it: whether it was initialised, the alias and tags (answered with gotResult(0, alias,
 * tags) on the main thread), the stopped/resumed state and the notification builders. The static
 * getters let tests read that state. No push ever arrives.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class JPushInterface {

    private static boolean debugMode;
    private static boolean initialised;
    private static boolean stopped;
    private static String alias;
    private static Set<String> tags;
    private static int resumedActivities;
    private static final Map<Integer, CustomPushNotificationBuilder> builders =
            new HashMap<Integer, CustomPushNotificationBuilder>();

    public static synchronized void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static synchronized void init(Context context) {
        initialised = true;
    }

    /** An activity of the app came to the front. */
    public static synchronized void onResume(Context context) {
        resumedActivities++;
    }

    /** An activity of the app left the front. */
    public static synchronized void onPause(Context context) {
        if (resumedActivities > 0) {
            resumedActivities--;
        }
    }

    public static synchronized void stopPush(Context context) {
        stopped = true;
    }

    public static synchronized void resumePush(Context context) {
        stopped = false;
    }

    public static synchronized boolean isPushStopped(Context context) {
        return stopped;
    }

    /** Keeps the alias and tags and answers the callback with code 0 on the main thread. */
    public static void setAliasAndTags(Context context, final String newAlias, Set<String> newTags,
            final TagAliasCallback callback) {
        final Set<String> kept = newTags == null ? null
                : Collections.unmodifiableSet(new LinkedHashSet<String>(newTags));
        synchronized (JPushInterface.class) {
            alias = newAlias;
            tags = kept;
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, newAlias, kept);
                }
            });
        }
    }

    public static synchronized void setPushNotificationBuilder(Integer builderId,
            CustomPushNotificationBuilder builder) {
        builders.put(builderId, builder);
    }

    // ---- state, for tests

    public static synchronized boolean isInitialised() {
        return initialised;
    }

    public static synchronized boolean isDebugMode() {
        return debugMode;
    }

    public static synchronized String getAlias() {
        return alias;
    }

    public static synchronized Set<String> getTags() {
        return tags;
    }

    public static synchronized int getResumedActivities() {
        return resumedActivities;
    }

    public static synchronized CustomPushNotificationBuilder getPushNotificationBuilder(int builderId) {
        return builders.get(builderId);
    }

    /** Back to the state before init. */
    public static synchronized void reset() {
        debugMode = false;
        initialised = false;
        stopped = false;
        alias = null;
        tags = null;
        resumedActivities = 0;
        builders.clear();
    }
}
