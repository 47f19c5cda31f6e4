// Stand-in for the dorvinix printer SDK's found-printer record (not on a public registry).
package com.dorvinix.printerlib;

import java.util.Objects;

public class DeviceInfo {
    public String ip;
    public String type;
    public String mac;

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceInfo && Objects.equals(mac, ((DeviceInfo) o).mac) && Objects.equals(ip, ((DeviceInfo) o).ip);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mac, ip);
    }
}
