/*
 * Serves as the base for the receiver tests and runs them under Robolectric against the real
 * WeatherApp. It sends broadcasts through the application context and drains the main looper, so
 * every receiver has run before the asserts. Helpers read back what the shadows record: sent
 * broadcasts, scheduled alarms, component enabled states and default shared preferences. A
 * receiver registered in setUpApp samples the scheduler's enabled state at each
 * CANCEL_WIDGET_UPDATES, which lets tests check that the cancel comes before the disable.
 */
package com.belronor.android.weather.weatherwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.belronor.android.weather.ui.WeatherApp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends broadcasts through the application context, as the host does, and reads what the host holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BroadcastTestCase
{
	/**
	 * All custom actions carry this prefix; tests pass only the short part.
	 */
	protected static final String PREFIX = "com.wmc.android.weather.";
	/**
	 * 30 × 60 × 1000 ms.
	 */
	protected static final long HALF_HOUR = 1800000L;

	protected WeatherApp app;

	/** The scheduler's enabled state each time CANCEL_WIDGET_UPDATES is delivered. */
	protected final List<Integer> schedulerStatesAtCancel = new ArrayList<>();

	@Before
	public void setUpApp()
	{
		// The cast requires Robolectric's application to be WeatherApp. Its onCreate has already
		// run, so the accessors are non-null.
		app = (WeatherApp) RuntimeEnvironment.getApplication();
		app.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Sampled when this receiver runs. A test that sees DISABLED here would have
				// disabled the scheduler before sending the cancel.
				schedulerStatesAtCancel.add(state(AppWidgetUpdateScheduler.class));
			}
		}, new IntentFilter(PREFIX + "CANCEL_WIDGET_UPDATES"));
	}

	protected void send(Intent intent)
	{
		app.sendBroadcast(intent);
		// Broadcasts are queued on the main looper; without idling, the receivers would not have
		// run when the test asserts.
		ShadowLooper.idleMainLooper();
	}

	protected void send(String action)
	{
		send(new Intent(PREFIX + action));
	}

	/** The broadcasts sent so far with this short action. */
	protected List<Intent> sent(String action)
	{
		List<Intent> intents = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents())
		{
			// getBroadcastIntents also holds the test's own sends, so counting an action the test
			// itself sends includes those.
			if ((PREFIX + action).equals(intent.getAction()))
			{
				intents.add(intent);
			}
		}
		return intents;
	}

	/**
	 * Asserts that CANCEL_WIDGET_UPDATES went out with this reason and found the scheduler still on:
	 * a real host skips a disabled receiver.
	 */
	protected void assertCancelReachedScheduler(int reason)
	{
		// Only the first cancel is checked. An empty list fails with an exception, and a missing
		// reason reads as 0.
		assertEquals(reason, sent("CANCEL_WIDGET_UPDATES").get(0).getIntExtra("reason", 0));
		// The check is for DEFAULT, not ENABLED, because in these tests nothing has set the
		// scheduler before the cancel.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, (int) schedulerStatesAtCancel.get(0));
	}

	protected int state(Class<?> componentClass)
	{
		// Returns COMPONENT_ENABLED_STATE_DEFAULT until some code sets the component.
		return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, componentClass));
	}

	/** The alarm whose operation carries this short action, or null. */
	protected ScheduledAlarm alarm(String action)
	{
		for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
		{
			// Matches on the action saved in the PendingIntent. The first match wins, and null
			// means no such alarm is set.
			if ((PREFIX + action).equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
			{
				return alarm;
			}
		}
		return null;
	}

	protected SharedPreferences prefs()
	{
		// Tests write their inputs here and read receiver outputs from here.
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	protected void placeWidget()
	{
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		// A provider under this package with widget id 1 bound makes
		// WSIWeatherDataService.checkWidgetsEnabled see one placed widget, because the package
		// matches and getAppWidgetIds returns one id.
		info.provider = new ComponentName(app, "com.wmc.android.weather.WeatherWidgetProvider");
		shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(info);
		shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(1, info);
	}
}
