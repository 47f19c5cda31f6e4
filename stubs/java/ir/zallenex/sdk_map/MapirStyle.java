// Stand-in for the Map.ir map SDK's ir.zallenex.sdk_map.MapirStyle: the names of its map styles.
package ir.zallenex.sdk_map;

public class MapirStyle {
    public static final String HYRCANIA = "hyrcania";
}
