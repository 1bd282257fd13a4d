/*
 * Drives the status bar and widget on/off broadcasts and checks which update components end up
 * enabled or disabled. Two inputs decide the outcome: the status bar preference, written through
 * setStatusBar, and whether a widget of this package is placed, through placeWidget. Turning off
 * must send CANCEL_WIDGET_UPDATES while the scheduler is still enabled and only then disable it.
 * In every enable case shown, one WAKE_UP_WIDGET goes out.
 */
package com.belronor.android.weather.weatherwidget;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import org.junit.Test;

/**
 * Status bar and widget switches turn the update plumbing on and off.
 */
public class AppWidgetStatusBroadcastReceiverTest extends BroadcastTestCase
{
	private void setStatusBar(boolean on)
	{
		// commit writes synchronously, so the value is in place before the next broadcast is sent.
		prefs().edit().putBoolean("show_weather_in_sb", on).commit();
	}

	private void assertTurnedOff()
	{
		// Reason 9 is the value this path sends. The cancel must have found the scheduler still
		// enabled, and only afterwards may both components be disabled.
		assertCancelReachedScheduler(9);
		assertEquals(COMPONENT_ENABLED_STATE_DISABLED, state(AppWidgetUpdateScheduler.class));
		assertEquals(COMPONENT_ENABLED_STATE_DISABLED, state(ConnectivityChangeBroadcastReceiver.class));
	}

	private void assertComponentsUntouched()
	{
		// DEFAULT means nothing called setComponentEnabledSetting for that component, so the
		// receiver left it alone.
		assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, state(AppWidgetUpdateScheduler.class));
		assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, state(ConnectivityChangeBroadcastReceiver.class));
	}

	@Test
	public void statusBarDisabledWithoutWidgetHidesNotificationAndTurnsOff()
	{
		NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
		// Posts a notification under the id the receiver is expected to cancel, so the null check
		// below proves removal rather than mere absence.
		notificationManager.notify(16764091, new Notification());

		send("SB_DISABLED");

		assertNull(shadowOf(notificationManager).getNotification(16764091));
		assertTurnedOff();
	}

	@Test
	public void widgetDisabledTurnsOffOnlyWithStatusBarOff()
	{
		// With the status bar preference never written and no widget placed, a widget-disabled
		// broadcast cancels nothing and touches no component.
		send("WEATHER_WIDGET_DISABLED");
		assertTrue(sent("CANCEL_WIDGET_UPDATES").isEmpty());
		assertComponentsUntouched();

		// Only once the status bar preference is false, still with no widget placed, does the same
		// broadcast turn everything off.
		setStatusBar(false);
		send("WEATHER_WIDGET_DISABLED");
		assertTurnedOff();
	}

	@Test
	public void enabledWithExactlyOneOnEnablesUpdatesAndWakesWidget()
	{
		// The preference is unset and no widget is placed. The test name counts this as exactly
		// one source on, and that enables both components.
		send("SB_ENABLED");

		assertEquals(COMPONENT_ENABLED_STATE_ENABLED, state(AppWidgetUpdateScheduler.class));
		assertEquals(COMPONENT_ENABLED_STATE_ENABLED, state(ConnectivityChangeBroadcastReceiver.class));
		assertEquals(1, sent("WAKE_UP_WIDGET").size());
	}

	@Test
	public void enabledWithBothOrNeitherOnLeavesComponentsButWakesWidget()
	{
		// First case: status bar off and no widget, so neither source is on.
		setStatusBar(false);
		send("WEATHER_WIDGET_ENABLED");

		// Second case: status bar on and a widget placed, so both are on. Neither case changes a
		// component, yet each sends one WAKE_UP_WIDGET, two in all.
		setStatusBar(true);
		placeWidget();
		send("WEATHER_WIDGET_ENABLED");

		assertComponentsUntouched();
		assertEquals(2, sent("WAKE_UP_WIDGET").size());
	}
}
