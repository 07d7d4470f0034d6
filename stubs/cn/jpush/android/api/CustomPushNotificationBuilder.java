/*
 * Stand-in for the push service's client (a service that is not rebuilt here): a notification
 * style made of a layout and the ids of its icon, title and text views, kept for the pushes that
 * ask for it.
 */
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {

    /** Free text the app may attach to the builder. */
    public String developerArg0;

    public final int layout;
    public final int iconViewId;
    public final int titleViewId;
    public final int contentViewId;

    private final Context context;

    public CustomPushNotificationBuilder(Context context, int layout, int iconViewId,
            int titleViewId, int contentViewId) {
        this.context = context;
        this.layout = layout;
        this.iconViewId = iconViewId;
        this.titleViewId = titleViewId;
        this.contentViewId = contentViewId;
    }

    public Context getContext() {
        return context;
    }
}
