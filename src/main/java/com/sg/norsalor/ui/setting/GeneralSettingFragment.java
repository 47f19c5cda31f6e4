package com.sg.norsalor.ui.setting;

/**
 * General settings. Only its keys are read elsewhere: the daylight-saving switch, kept in the
 * default shared preferences, by which server times are shifted one hour.
 */
public class GeneralSettingFragment {

    public static final String DAYLIGHT_SAVING_KEY = "daylight_saving";
}
