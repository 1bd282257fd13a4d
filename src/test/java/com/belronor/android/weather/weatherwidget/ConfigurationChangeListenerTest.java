/*
 * Sends system configuration broadcasts and checks three effects: the last update time reset to 0,
 * the data stale flag, and exactly one CONTINUE_SCHEDULE broadcast.
 */
package com.belronor.android.weather.weatherwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

/**
 * Locale, time zone and time changes restart the schedule at once.
 */
public class ConfigurationChangeListenerTest extends BroadcastTestCase
{
	private void sendAfterUpdate(String action)
	{
		// Writes a current, non-zero time first, so a later 0 proves the receiver reset it.
		prefs().edit().putLong("last_successful_update_time", System.currentTimeMillis()).commit();
		// A system action, sent as is without PREFIX.
		send(new Intent(action));
	}

	@Test
	public void localeChangeResetsUpdateTimeInvalidatesDataAndContinues()
	{
		sendAfterUpdate(Intent.ACTION_LOCALE_CHANGED);

		// The default of -1 tells a removed key apart from one written as 0.
		assertEquals(0L, prefs().getLong("last_successful_update_time", -1L));
		// A locale change marks the shared provider's data stale.
		assertTrue(app.getDataLayerAccessor().getWeatherDataProvider().isWeatherDataStale());
		assertEquals(1, sent("CONTINUE_SCHEDULE").size());
	}

	@Test
	public void timeZoneChangeResetsUpdateTimeButKeepsData()
	{
		sendAfterUpdate(Intent.ACTION_TIMEZONE_CHANGED);

		assertEquals(0L, prefs().getLong("last_successful_update_time", -1L));
		// Only the locale path invalidates; a time zone change keeps the cached data.
		assertFalse(app.getDataLayerAccessor().getWeatherDataProvider().isWeatherDataStale());
		assertEquals(1, sent("CONTINUE_SCHEDULE").size());
	}
}
