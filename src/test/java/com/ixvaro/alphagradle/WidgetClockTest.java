/*
 * Places a clock widget through the Robolectric widget manager, which calls the provider's
 * onUpdate to draw the time and schedule the next alarm. It checks the alarm falls on the next
 * whole minute, blanks the text and changes the default time zone, then fires the alarm to see the
 * time redrawn in that zone with one alarm left. Last it sends the disabled broadcast, which
 * cancels the alarm.
 */
package com.ixvaro.alphagradle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ixvaro.garden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WidgetClockTest {
    @Test
    public void placedClockShowsTimeAndRedrawsEachMinuteUntilRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        // createWidget runs the provider's onUpdate, which both draws the time and schedules the
        // first alarm.
        int id = shadowOf(widgets).createWidget(WidgetClock.class, R.layout.widget_digitalclock);
        TextView time = shadowOf(widgets).getViewFor(id).findViewById(R.id.Time);
        // %tR formats as 24-hour hours and minutes, for example 09:05.
        assertEquals(String.format("%tR", Calendar.getInstance()), time.getText().toString());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        long next = alarms.peekNextScheduledAlarm().triggerAtTime;
        // Example: at 125,400 ms the minute starts at 120,000, so the alarm must be at 180,000; if
        // the minute turns over between scheduling and these lines, the assertion fails.
        assertEquals(0, next % 60000);
        assertEquals(60000, next - System.currentTimeMillis() / 60000 * 60000);

        RemoteViews blank = new RemoteViews(context.getPackageName(), R.layout.widget_digitalclock);
        // Blanking the text means the later assertion can pass only if firing the alarm redrew the
        // widget.
        blank.setTextViewText(R.id.Time, "--");
        widgets.updateAppWidget(id, blank);
        // A new zone changes the expected text, which shows the redraw reads a fresh Calendar when
        // the alarm fires.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        time = shadowOf(widgets).getViewFor(id).findViewById(R.id.Time);
        assertEquals(String.format("%tR", Calendar.getInstance()), time.getText().toString());
        // The fired alarm is gone and the receiver has scheduled exactly one next one.
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Sending the disabled action through onReceive reaches onDisabled, as removing the last
        // widget would, and that cancels the alarm.
        new WidgetClock().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
