/*
 * A plain flag, false from construction. LocationManager.checkUpdateMobileLocation returns it as
 * is, so setting it decides whether the GPS renew chain continues.
 */
package com.belronor.android.weather.weatherwidget;

/**
 * Holds whether home is the mobile (GPS) location or a fixed place (the default).
 */
public class LocationHolder
{
	private boolean mobileLocationHome;

	public boolean isMobileLocationHome()
	{
		return mobileLocationHome;
	}

	public void setMobileLocationHome(boolean mobileLocationHome)
	{
		this.mobileLocationHome = mobileLocationHome;
	}
}
