package com.ixvaro.alphagradle;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import java.util.Calendar;

/**
 * The clock widget. It draws the time and starts the minute alarm chain of WidgetClockReceiver,
 * which the last widget's removal stops.
 */
public class WidgetClock extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetClockReceiver.updateWidgets(context, Calendar.getInstance());
        WidgetClockReceiver.scheduleNextUpdate(context);
    }

    @Override
    public void onDisabled(Context context) {
        WidgetClockReceiver.cancelAlarm(context);
    }
}
