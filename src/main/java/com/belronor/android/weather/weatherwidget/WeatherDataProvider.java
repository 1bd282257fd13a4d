/*
 * A one-way flag: invalidateWeatherData sets it, and nothing here resets it to false.
 */
package com.belronor.android.weather.weatherwidget;

/**
 * Holds whether the weather data is stale, so that the next update fetches it anew.
 */
public class WeatherDataProvider
{
	private boolean weatherDataStale;

	public void invalidateWeatherData()
	{
		weatherDataStale = true;
	}

	public boolean isWeatherDataStale()
	{
		return weatherDataStale;
	}
}
