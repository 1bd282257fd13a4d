/*
 * Creates one LocationManager and one WeatherDataProvider with the accessor and returns the same
 * instances on every call. State set through one caller, such as the stale flag, is therefore seen
 * by all.
 */
package com.belronor.android.weather.weatherwidget;

import com.belronor.android.framework.wxdata.controller.LocationManager;

/**
 * Entry point to the data layer: the location manager and the weather data provider.
 */
public class DataLayerAccessor
{
	private final LocationManager locationManager = new LocationManager();
	private final WeatherDataProvider weatherDataProvider = new WeatherDataProvider();

	public LocationManager getLocationManager()
	{
		return locationManager;
	}

	public WeatherDataProvider getWeatherDataProvider()
	{
		return weatherDataProvider;
	}
}
