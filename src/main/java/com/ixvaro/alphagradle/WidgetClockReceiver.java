/*
 * Keeps a digital clock home screen widget current by rewriting its time text on each alarm
 * broadcast, then arming a one-shot alarm for the start of the next minute. onReceive ties the two
 * static helpers together. cancelAlarm and scheduleNextUpdate share timerIntent, so rescheduling
 * replaces any pending alarm instead of adding a second one.
 */
package com.ixvaro.alphagradle;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ixvaro.garden.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WidgetClockReceiver extends BroadcastReceiver {
    /**
     * One static formatter is shared by all calls and gives 24-hour hours and minutes;
     * updateWidgets sets its time zone from the given calendar on each use.
     */
    public static final DateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * cancelAlarm and scheduleNextUpdate must use this intent, request code 1 and FLAG_ONE_SHOT so
     * both refer to the same PendingIntent.
     */
    public static final Intent timerIntent = new Intent("com.alivewallpaperappinfo.ACTION_TIMER");

    @Override
    public void onReceive(Context context, Intent intent) {
        updateWidgets(context, Calendar.getInstance());
        scheduleNextUpdate(context);
    }

    public static void updateWidgets(Context context, Calendar cal) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (appWidgetManager != null) {
            ComponentName thisWidget = new ComponentName(context, WidgetClock.class);
            // Only widgets of the WidgetClock provider are updated; with none placed, the loop
            // does nothing.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            // Follow the device's present time zone
            timeFormat.setTimeZone(cal.getTimeZone());

            for (int widgetId : appWidgetIds) {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_digitalclock);

                // Current time
                views.setTextViewText(R.id.Time, timeFormat.format(cal.getTime()));

                appWidgetManager.updateAppWidget(widgetId, views);
            }
        }
    }

    public static void cancelAlarm(Context context) {
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent when none matches, so
        // nothing is cancelled when no alarm is pending.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 1, timerIntent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_ONE_SHOT);
        if(alarmIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(alarmIntent);
            // Cancelling the PendingIntent itself as well as the alarm lets the next getBroadcast
            // create a fresh one.
            alarmIntent.cancel();
        }
    }

    public static void scheduleNextUpdate(Context context) {
        Calendar calendar = Calendar.getInstance();
        // Clearing seconds and milliseconds and adding one minute targets the next minute
        // boundary: 12:34:56.789 becomes 12:35:00.000.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MINUTE, 1);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        cancelAlarm(context);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 1, timerIntent,
                PendingIntent.FLAG_ONE_SHOT);

        // From KitKat on, set may deliver alarms late, so setExact is used to land on the minute;
        // RTC does not wake a sleeping device, so the update waits until the device wakes.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            setAlarm(alarmManager, AlarmManager.RTC, calendar.getTimeInMillis(), alarmIntent);
        else
            alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), alarmIntent);
    }

    @TargetApi(android.os.Build.VERSION_CODES.KITKAT)
    private static void setAlarm(AlarmManager alarmManager, int type, long triggerAtMillis, PendingIntent operation) {
        alarmManager.setExact(type, triggerAtMillis, operation);
    }
}
