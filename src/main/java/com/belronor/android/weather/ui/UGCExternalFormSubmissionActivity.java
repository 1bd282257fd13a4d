package com.belronor.android.weather.ui;

import android.app.Activity;

/**
 * Form for submitting user generated content; enabled only while the station has UGC settings.
 * The form itself is not part of this code.
 */
public class UGCExternalFormSubmissionActivity extends Activity
{
}
