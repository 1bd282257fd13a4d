/*
 * Sends station configured and not configured broadcasts and checks the enabled state of the
 * scheduler, the status and connectivity receivers, and the UGC form activity. The form follows
 * SettingsAccessor.getUGCSettings and is enabled only when settings were set on the app's accessor
 * before the broadcast.
 */
package com.belronor.android.weather.weatherwidget;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belronor.android.framework.settings.UGCSettings;
import com.belronor.android.weather.ui.UGCExternalFormSubmissionActivity;

import org.junit.Test;

/**
 * Station configuration switches the whole widget pipeline on or off.
 */
public class StationConfigurationBroadcastReceiverTest extends BroadcastTestCase
{
	private void assertPipeline(int expected)
	{
		assertEquals(expected, state(AppWidgetUpdateScheduler.class));
		assertEquals(expected, state(AppWidgetStatusBroadcastReceiver.class));
		assertEquals(expected, state(ConnectivityChangeBroadcastReceiver.class));
	}

	@Test
	public void configuredEnablesPipelineAndUgcForm()
	{
		// Sets settings on the same accessor the app hands out, before the broadcast, so the
		// receiver finds them.
		app.getSettingsAccessor().setUGCSettings(new UGCSettings());

		send("STATION_CONFIGURED");

		assertPipeline(COMPONENT_ENABLED_STATE_ENABLED);
		assertEquals(COMPONENT_ENABLED_STATE_ENABLED, state(UGCExternalFormSubmissionActivity.class));
	}

	@Test
	public void configuredWithoutUgcSettingsLeavesFormDisabled()
	{
		// The accessor's UGC settings stay null here, so the form is disabled even though the
		// pipeline is enabled.
		send("STATION_CONFIGURED");

		assertPipeline(COMPONENT_ENABLED_STATE_ENABLED);
		assertEquals(COMPONENT_ENABLED_STATE_DISABLED, state(UGCExternalFormSubmissionActivity.class));
	}

	@Test
	public void notConfiguredCancelsUpdatesAndDisablesPipeline()
	{
		// Sets an update alarm first, so the null check below proves the cancel cleared it.
		send("WAKE_UP_WIDGET");

		send("STATION_NOT_CONFIGURED");

		// Reason 11 must reach the scheduler while it is still enabled, before the pipeline is
		// disabled.
		assertCancelReachedScheduler(11);
		assertNull(alarm("UPDATE_WEATHER_WIDGET"));
		assertPipeline(COMPONENT_ENABLED_STATE_DISABLED);
		assertEquals(COMPONENT_ENABLED_STATE_DISABLED, state(UGCExternalFormSubmissionActivity.class));
	}
}
