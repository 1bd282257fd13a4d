package com.belronor.android.framework.wxdata.weather.wo;

/**
 * A weather alert issued for the home location.
 */
public class WeatherAlert
{
}
