/*
 * Sends ACTION_APPWIDGET_UPDATE restricted to this package, so only the app's own widget providers
 * receive it and refresh.
 */
package com.rallevio.gyeonggi.bus.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the app's home screen widgets to update.
 */
public class BusWidgetHelper {
    public static void sendBroadcast(Context context) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
