/*
 * Holds the location state that the rest of the app reaches through DataLayerAccessor. WeatherApp
 * calls initialize once at start, and the one LocationHolder decides whether the GPS renew chain
 * continues.
 */
package com.belronor.android.framework.wxdata.controller;

import com.belronor.android.weather.weatherwidget.LocationHolder;

/**
 * Knows the home location and whether it follows the device (GPS) or stays at a fixed place.
 */
public class LocationManager
{
	/**
	 * Created with the manager and never replaced, so tests flip this same holder to choose a GPS
	 * or a fixed home.
	 */
	private final LocationHolder locationHolder = new LocationHolder();
	private boolean initialized;

	public void initialize()
	{
		initialized = true;
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	public LocationHolder getLocationHolder()
	{
		return locationHolder;
	}

	/**
	 * Returns true while home is the mobile (GPS) location, so that the GPS renew chain goes on;
	 * false once home is a fixed place.
	 */
	public boolean checkUpdateMobileLocation(boolean force)
	{
		return locationHolder.isMobileLocationHome();
	}
}
