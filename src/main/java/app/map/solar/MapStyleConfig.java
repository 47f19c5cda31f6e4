/*
 * Holds the map's style URLs and initial center, built through MapStyleConfigBuilder. The
 * constructor takes both URLs from the builder's static methods, which return fixed strings
 * whatever the builder holds. The center comes from the builder's field, so only center changes
 * the result; style is read only by getStyle.
 */
package app.map.solar;

import com.mapbox.mapboxsdk.geometry.LatLng;

import ir.zallenex.sdk_map.MapirStyle;

public class MapStyleConfig {

    public String darkStyleUrl;
    public String mainStyleUrl;
    public LatLng center;

    public MapStyleConfig(MapStyleConfigBuilder builder) {
        this.darkStyleUrl = MapStyleConfigBuilder.defaultDarkStyle(builder);
        this.mainStyleUrl = MapStyleConfigBuilder.defaultMainStyle(builder);
        this.center = MapStyleConfigBuilder.getCenter(builder);
    }

    public static class MapStyleConfigBuilder {

        public String style = MapirStyle.HYRCANIA;

        /**
         * Latitude first, then longitude, as LatLng takes them.
         */
        public LatLng center = new LatLng(35.6892, 51.3890);

        public static String defaultMainStyle(MapStyleConfigBuilder builder) {
            return "https://zallenex.ir/vector/styles/main/main_mobile_style.json";
        }
        public static String defaultDarkStyle(MapStyleConfigBuilder builder) {

            return "https://zallenex.ir/vector/styles/main/mapir-style-dark.json";
        }
        public static String getStyle(MapStyleConfigBuilder builder) {
            return builder.style;
        }
        public static LatLng getCenter(MapStyleConfigBuilder builder) {
            return builder.center;
        }

        public MapStyleConfig build() {
            return new MapStyleConfig(this);
        }
    }
}
