package com.sg.norsalor.ui.setting;

/** The general settings' keys in the default preferences that the date and time code reads. */
public class GeneralSettingFragment {

    /** When on, the clock is taken one hour ahead (and daylight-time instants shown one hour back). */
    public static final String DAYLIGHT_SAVING_KEY = "daylight_saving";
}
