/*
 * Sends CONNECTIVITY_ACTION broadcasts and checks the saved connection status preference, the
 * scheduler's enabled state and the broadcasts sent. A loss is recorded once and turns the
 * scheduler off. A return enables the scheduler and continues the schedule only after a recorded
 * loss, and only when the intent carries network info.
 */
package com.belronor.android.weather.weatherwidget;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Connectivity losses and returns turn the scheduler off and on.
 */
public class ConnectivityChangeBroadcastReceiverTest extends BroadcastTestCase
{
	private void sendLoss()
	{
		// EXTRA_NO_CONNECTIVITY set to true marks the broadcast as a loss.
		send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
	}

	private void sendAvailable(boolean withNetworkInfo)
	{
		Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		if (withNetworkInfo)
		{
			// Adds a connected Wi-Fi NetworkInfo; the false branch leaves this extra out
			// altogether.
			intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		}
		send(intent);
	}

	private int savedState()
	{
		// -1 means the receiver never wrote the key.
		return prefs().getInt("connection_status", -1);
	}

	@Test
	public void firstLossSavesStateCancelsUpdatesAndDisablesScheduler()
	{
		sendLoss();

		// 6 is the value stored on loss, and 10 is the cancel reason this path sends.
		assertEquals(6, savedState());
		assertCancelReachedScheduler(10);
		assertEquals(COMPONENT_ENABLED_STATE_DISABLED, state(AppWidgetUpdateScheduler.class));

		sendLoss();
		// A second loss, with the loss already recorded, sends no further cancel.
		assertEquals(1, sent("CANCEL_WIDGET_UPDATES").size());
	}

	@Test
	public void returnAfterLossEnablesSchedulerAndContinues()
	{
		sendLoss();

		sendAvailable(true);

		// 5 replaces the loss value once the connection returns.
		assertEquals(5, savedState());
		assertEquals(COMPONENT_ENABLED_STATE_ENABLED, state(AppWidgetUpdateScheduler.class));
		assertEquals(1, sent("CONTINUE_SCHEDULE").size());
	}

	@Test
	public void availableWithoutRecordedLossEnablesNothing()
	{
		sendAvailable(true);

		// No loss was recorded, so the return writes nothing and leaves the scheduler at DEFAULT.
		assertEquals(-1, savedState());
		assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, state(AppWidgetUpdateScheduler.class));
		assertTrue(sent("CONTINUE_SCHEDULE").isEmpty());
	}

	@Test
	public void missingNetworkInfoChangesNothing()
	{
		sendLoss();

		sendAvailable(false);

		// Without EXTRA_NETWORK_INFO the return is ignored: the loss value stays and the scheduler
		// stays off.
		assertEquals(6, savedState());
		assertEquals(COMPONENT_ENABLED_STATE_DISABLED, state(AppWidgetUpdateScheduler.class));
		assertTrue(sent("CONTINUE_SCHEDULE").isEmpty());
	}
}
