package com.belronor.android.framework.settings.helpers;

/**
 * Build configuration switches.
 */
public class ConfigInfo
{
	/** Turns on debug logging; off in this build. */
	public static final boolean DEBUG = false;
}
