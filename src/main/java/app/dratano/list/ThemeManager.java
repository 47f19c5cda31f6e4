/*
 * Resolves the theme for the signed-in user. currentTheme reads that user's "SelectedTheme"
 * setting through the settings service and maps the stored text to a ThemeType. Each ThemeType
 * pairs a code with a string resource for its display name and a style resource. LIGHT is the
 * result whenever no user is signed in or the setting is absent.
 */
package app.dratano.list;

import app.util.SessionManager;

import app.sales.ServiceLocator;

import com.sg.norsalor.R;

public class ThemeManager {


    public static ThemeType currentTheme() {
        // Without a current user there is no id to look the setting up by, so the light theme is
        // used.
        if (SessionManager.getInstance().getCurrentUser() != null) {
            String theme= ServiceLocator
                    .getSettingsService()
                    .findSettingText("SelectedTheme", SessionManager.getInstance().getCurrentUserId());
            // A stored value other than the two texts getThemeData knows makes it throw; nothing
            // here catches that.
            if (theme != null)
                return ThemeType.getThemeData(theme);
            else return ThemeType.LIGHT;
        }
        return ThemeType.LIGHT;
    }



    public enum ThemeType {
        DB("DB", R.string.dark_blue_theme, R.style.darkBlueTheme),
        LIGHT("LIGHT",  R.string.light_theme, R.style.LightTheme);


        private String code;
        private int name;
        private int resource;

        ThemeType(String code, int name, int resource) {
            this.code = code;
            this.name = name;
            this.resource = resource;
        }

        /**
         * Matches stored setting text, not the enum codes: "DarkBlueTheme" gives DB and
         * "LightTheme" gives LIGHT. Any other value, including "DB" or null, throws
         * IllegalStateException.
         */
        public static ThemeType getThemeData(String code) {
            if ("DarkBlueTheme".equals(code)) {
                return ThemeType.DB;
            } else if ("LightTheme".equals(code)) {
                return ThemeType.LIGHT;
            } else throw new IllegalStateException("code is not defined");

        }

        public String getCode() {
            return code;
        }

        public int getName() {
            return name;
        }

        public int getResource() {
            return resource;
        }
    }
}
