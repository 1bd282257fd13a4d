/*
 * Checks the alarms the update scheduler keeps in AlarmManager for each command broadcast, reading
 * them back through BroadcastTestCase.alarm. A fixed home gets one repeating update alarm every 30
 * minutes. A GPS home gets a one-shot update now plus a one-shot RENEW_GPS broadcast 30 minutes
 * later, and that renewal continues only while LocationHolder still reports a GPS home. The
 * equality checks against SystemClock.elapsedRealtime rely on Robolectric's clock not moving while
 * the broadcast is handled.
 */
package com.belronor.android.weather.weatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.SystemClock;

import com.belronor.android.framework.wxdata.weather.wo.WeatherAlert;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The scheduler sets and clears the update and GPS renew alarms.
 */
public class AppWidgetUpdateSchedulerTest extends BroadcastTestCase
{
	private void setGpsHome(boolean gps)
	{
		// Sets the flag that LocationManager.checkUpdateMobileLocation returns, on the same holder
		// the app hands out through WeatherApp.
		app.getDataLayerAccessor().getLocationManager().getLocationHolder().setMobileLocationHome(gps);
	}

	/** Asserts a repeating update alarm every 30 minutes from the given elapsed time. */
	private void assertRepeatingUpdateAt(long triggerAtTime)
	{
		ScheduledAlarm update = alarm("UPDATE_WEATHER_WIDGET");
		// ELAPSED_REALTIME counts from boot and does not wake the device, so changes to the wall
		// clock or time zone do not move the alarm.
		assertEquals(AlarmManager.ELAPSED_REALTIME, update.type);
		assertEquals(triggerAtTime, update.triggerAtTime);
		assertEquals(HALF_HOUR, update.interval);
		// The update alarm starts a service, while the renew alarm below sends a broadcast.
		assertTrue(shadowOf(update.operation).isService());
	}

	/** Asserts an update now and a GPS renew in 30 minutes, neither repeating. */
	private void assertGpsScheduleNow()
	{
		long now = SystemClock.elapsedRealtime();
		ScheduledAlarm update = alarm("UPDATE_WEATHER_WIDGET");
		ScheduledAlarm renew = alarm("RENEW_GPS");
		assertEquals(now, update.triggerAtTime);
		// Interval 0 means a one-shot alarm, so in GPS mode the update does not repeat on its own.
		assertEquals(0, update.interval);
		assertEquals(AlarmManager.ELAPSED_REALTIME, renew.type);
		assertEquals(now + HALF_HOUR, renew.triggerAtTime);
		assertTrue(shadowOf(renew.operation).isBroadcast());
	}

	private void assertNoAlarms()
	{
		assertNull(alarm("UPDATE_WEATHER_WIDGET"));
		assertNull(alarm("RENEW_GPS"));
	}

	@Test
	public void cancelClearsBothAlarms()
	{
		// A GPS home makes WAKE_UP_WIDGET set both alarms, so the cancel has two to clear.
		setGpsHome(true);
		send("WAKE_UP_WIDGET");

		send("CANCEL_WIDGET_UPDATES");

		assertNoAlarms();
		// A plain cancel, with no reason extra, starts no service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void cancelForUnconfiguredStationClearsAlarmsAndStartsService()
	{
		setGpsHome(true);
		send("WAKE_UP_WIDGET");

		// Reason 11 is the value StationConfigurationBroadcastReceiverTest expects for a station
		// that is not configured. With this reason the cancel also starts a service.
		send(new Intent(PREFIX + "CANCEL_WIDGET_UPDATES").putExtra("reason", 11));

		assertNoAlarms();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(PREFIX + "UPDATE_WEATHER_WIDGET_STATION_NOT_CONFIGURED", service.getAction());
		// The service intent names this package, so only this app's components can handle it.
		assertEquals(app.getPackageName(), service.getPackage());
	}

	@Test
	public void acknowledgeAlertAcknowledgesActiveAlertAndUpdatesNow()
	{
		WeatherAlert alert = new WeatherAlert();
		// isAlertAcknowledged compares by identity, so the instance set here must be the very one
		// that gets acknowledged.
		app.setLastActiveAlert(alert);

		send("ACKNOWLEDGE_ALERT");

		assertTrue(app.isAlertAcknowledged(alert));
		// Acknowledging also restarts the repeating update at the current elapsed time.
		assertRepeatingUpdateAt(SystemClock.elapsedRealtime());
	}

	@Test
	public void renewGpsReschedulesWhileHomeIsGps()
	{
		setGpsHome(true);

		send("RENEW_GPS");

		assertGpsScheduleNow();
	}

	@Test
	public void renewGpsWithFixedHomeSchedulesNothing()
	{
		// LocationHolder defaults to a fixed home, so the renew ends the chain and sets no alarm.
		send("RENEW_GPS");

		assertNoAlarms();
	}

	@Test
	public void continueScheduleUpdatesThirtyMinutesAfterLastUpdate()
	{
		// The app reads the real wall clock: allow for the time that passes while it runs.
		long before = System.currentTimeMillis();
		// The last update was 600000 ms (10 minutes) ago, so the next one is due in 1200000 ms (20
		// minutes), which is 30 minutes after the last.
		prefs().edit().putLong("last_successful_update_time", before - 600000L).commit();

		send("CONTINUE_SCHEDULE");

		// The app reads the wall clock somewhere within this span, so the remaining time it
		// computes can fall short by up to passed ms.
		long passed = System.currentTimeMillis() - before;
		ScheduledAlarm update = alarm("UPDATE_WEATHER_WIDGET");
		// A centre of minus passed/2 with a tolerance of passed/2 accepts elapsed + 1200000 -
		// passed up to elapsed + 1200000. With passed = 4, that is 1199996 to 1200000 ms ahead.
		assertEquals(SystemClock.elapsedRealtime() + 1200000L - passed / 2.0, update.triggerAtTime, passed / 2.0);
		assertEquals(HALF_HOUR, update.interval);
	}

	@Test
	public void continueScheduleUpdatesNowWhenLastUpdateIsOlder()
	{
		// 2400000 ms is 40 minutes, more than the 30 minute interval, so the overdue update is set
		// for now.
		prefs().edit().putLong("last_successful_update_time", System.currentTimeMillis() - 2400000L).commit();

		send("CONTINUE_SCHEDULE");

		assertRepeatingUpdateAt(SystemClock.elapsedRealtime());
	}

	@Test
	public void wakeUpSchedulesByHomeKind()
	{
		setGpsHome(true);
		send("WAKE_UP_WIDGET");
		assertGpsScheduleNow();

		// Switching the same run to a fixed home must remove the earlier RENEW_GPS alarm, not just
		// add the repeating update.
		setGpsHome(false);
		send("WAKE_UP_WIDGET");
		assertNull(alarm("RENEW_GPS"));
		assertRepeatingUpdateAt(SystemClock.elapsedRealtime());
	}
}
