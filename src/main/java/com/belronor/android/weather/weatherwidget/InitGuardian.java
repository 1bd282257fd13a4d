/*
 * A one-way flag: it starts false and, once set, nothing here clears it.
 */
package com.belronor.android.weather.weatherwidget;

/**
 * Tells whether the application has finished its start.
 */
public class InitGuardian
{
	private boolean initialized;

	public void setInitialized()
	{
		initialized = true;
	}

	public boolean isInitialized()
	{
		return initialized;
	}
}
