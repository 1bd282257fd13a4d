/*
 * Builds the shared objects once when the process starts and hands the same instances to every
 * caller. It also keeps the alert state in memory. onCreate creates the guardian first and marks
 * it initialized only after the location manager is initialized, so a true guardian means both are
 * ready.
 */
package com.belronor.android.weather.ui;

import android.app.Application;

import com.belronor.android.framework.wxdata.weather.wo.WeatherAlert;
import com.belronor.android.weather.weatherwidget.DataLayerAccessor;
import com.belronor.android.weather.weatherwidget.InitGuardian;
import com.belronor.android.weather.weatherwidget.SettingsAccessor;

/**
 * The application: creates the data layer and settings at start and holds the active alert.
 */
public class WeatherApp extends Application
{
	private DataLayerAccessor dataLayerAccessor;
	private SettingsAccessor settingsAccessor;
	private InitGuardian initGuardian;
	private WeatherAlert lastActiveAlert;
	private WeatherAlert acknowledgedAlert;

	@Override
	public void onCreate()
	{
		super.onCreate();
		initGuardian = new InitGuardian();
		dataLayerAccessor = new DataLayerAccessor();
		settingsAccessor = new SettingsAccessor();
		dataLayerAccessor.getLocationManager().initialize();
		initGuardian.setInitialized();
	}

	public DataLayerAccessor getDataLayerAccessor()
	{
		return dataLayerAccessor;
	}

	public SettingsAccessor getSettingsAccessor()
	{
		return settingsAccessor;
	}

	public InitGuardian getInitGuardian()
	{
		return initGuardian;
	}

	/**
	 * Returns the alert that is active now, or null when there is none.
	 */
	public WeatherAlert getLastActiveAlert()
	{
		return lastActiveAlert;
	}

	public void setLastActiveAlert(WeatherAlert alert)
	{
		lastActiveAlert = alert;
	}

	public void setAlertAcknowledged(WeatherAlert alert)
	{
		acknowledgedAlert = alert;
	}

	public boolean isAlertAcknowledged(WeatherAlert alert)
	{
		// Compares by identity, so only the very instance passed to setAlertAcknowledged counts. A
		// null alert is never acknowledged, even while nothing has been acknowledged and the field
		// is still null.
		return alert != null && alert == acknowledgedAlert;
	}
}
