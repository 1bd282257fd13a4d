package com.belronor.android.framework.settings;

/**
 * UGC (user generated content) settings of the configured station.
 */
public class UGCSettings
{
}
