/*
 * Lists the supported map engines, each with a fixed numeric type that getMapType returns (1 for
 * GoogleMap, 2 for MapIR).
 */
package com.sg.norsalor.map.common;

public enum MapProvider {
    GoogleMap(1),
    MapIR(2);
    long type;

    MapProvider(long type) {
        this.type = type;
    }

    public long getMapType() {
        return type;
    }
}
