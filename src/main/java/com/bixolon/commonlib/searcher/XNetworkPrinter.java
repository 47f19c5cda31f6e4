/*
 * Decodes a printer's discovery reply into network settings, using a fixed byte layout chosen by
 * interface type: 2 selects the Wi-Fi layout and 3 the Ethernet one. Each layout starts with a
 * fixed command string that must match before the MAC, IPv4 addresses, port, DHCP flag, inactivity
 * time and HTTPS flag are read from set offsets. parser stores the outcome in isValid, which
 * toString checks. The getters return whatever the last parse wrote, and a failed parse may leave
 * values from an earlier one in place.
 */
package com.bixolon.commonlib.searcher;

import com.bixolon.commonlib.common.BXLHelper;
import com.bixolon.commonlib.log.LogService;

import java.util.Locale;

public class XNetworkPrinter {
    private final String TAG = "XNetworkPrinter";
    private String macAddress;
    private String ipAddress;
    private String subnetMask;
    private String gateway;
    private int printerPort;
    private boolean isDhcp;
    private int inactivityTime;
    private boolean isHttpsEnabled;
    private String systemName;
    private String responseCmd;
    private int type;

    private boolean isValid;

    /**
     * Wi-Fi layout: an 18-byte command, MAC at 18, IP at 24, mask at 28, gateway at 32, port at
     * 36, DHCP flag at 41, inactivity time at 42, HTTPS flag at 44 and a 64-byte name at 47. The
     * name ends at byte 111, which is the minimum length checked here.
     */
    private boolean parserWiFi(byte[] data) {
        if (data == null || data.length < 111) {
            return false;
        }

        byte[] byteArr;
        String str;
        boolean result = false;

        try {
            int dataLen = data.length;
            // The do-while(false) lets a command mismatch break out with result still false.
            // Exceptions are logged and also give false.
            do {
                responseCmd = new String(BXLHelper.Copy(data, dataLen, 0, 18));

                if(!responseCmd.equals("__[I_F]__[REG_RSP]")) {
                    LogService.LogE(2, TAG, "Invalid response command : " + responseCmd);
                    break;
                }


                byteArr = BXLHelper.Copy(data, dataLen, 18, 6);
                // The six bytes become an upper-case, colon-separated hex string.
                macAddress = String.format(Locale.getDefault(), "%02X:%02X:%02X:%02X:%02X:%02X", byteArr[0], byteArr[1], byteArr[2], byteArr[3], byteArr[4], byteArr[5]);

                byteArr = BXLHelper.Copy(data, dataLen, 24, 4);
                ipAddress = String.format(Locale.getDefault(), "%d.%d.%d.%d", BXLHelper.byteToUint(byteArr[0]), BXLHelper.byteToUint(byteArr[1]), BXLHelper.byteToUint(byteArr[2]), BXLHelper.byteToUint(byteArr[3]));

                byteArr = BXLHelper.Copy(data, dataLen, 28, 4);
                subnetMask = String.format(Locale.getDefault(), "%d.%d.%d.%d", BXLHelper.byteToUint(byteArr[0]), BXLHelper.byteToUint(byteArr[1]), BXLHelper.byteToUint(byteArr[2]), BXLHelper.byteToUint(byteArr[3]));

                byteArr = BXLHelper.Copy(data, dataLen, 32, 4);
                gateway = String.format(Locale.getDefault(), "%d.%d.%d.%d", BXLHelper.byteToUint(byteArr[0]), BXLHelper.byteToUint(byteArr[1]), BXLHelper.byteToUint(byteArr[2]), BXLHelper.byteToUint(byteArr[3]));

                byteArr = BXLHelper.Copy(data, dataLen, 36, 2);
                // The port is big-endian: bytes 0x17 and 0x70 give 23 × 256 + 112 = 6000.
                printerPort = (BXLHelper.byteToUint(byteArr[0]) << 8) | BXLHelper.byteToUint(byteArr[1]);
                // Only a byte equal to 1 counts as true. Bytes 38 to 40 and 45 to 46 are not read.
                isDhcp = (data[41] == 1)?true:false;

                byteArr = BXLHelper.Copy(data, dataLen, 42, 2);
                inactivityTime = (BXLHelper.byteToUint(byteArr[0]) << 8) | BXLHelper.byteToUint(byteArr[1]);

                isHttpsEnabled = (data[44] == 1)?true:false;

                byteArr = BXLHelper.Copy(data, dataLen, 47, 64);
                str = new String(byteArr);
                // NUL padding is stripped from the name. The bytes were decoded with the platform
                // default charset.
                systemName = str.replaceAll("\0","");

                type = 0;       // 0 : Wi-Fi, 1 : Ethernet
                result = true;

            } while (false);

        } catch(Exception e) {
            LogService.LogE(2, TAG, "XNetworkPrinter.parserWiFi : " + e.toString());
        }

        return result;
    }


    /**
     * Ethernet layout: a 4-byte command, MAC at 4, IP at 10, mask at 14, gateway at 18, port at
     * 22, DHCP flag at 27 and inactivity time at 28, ending at byte 30. No name is read, so
     * systemName keeps its previous value.
     */
    private boolean parserEthernet(byte[] data) {
        if (data == null || data.length < 30) {
            return false;
        }

        byte[] byteArr;
        boolean result = false;

        try {
            int dataLen = data.length;

            do {
                responseCmd = new String(BXLHelper.Copy(data, dataLen, 0, 4));

                if(!responseCmd.equals("IMIN")) {
                    LogService.LogE(2, TAG, "Invalid response command : " + responseCmd);
                    break;
                }


                byteArr = BXLHelper.Copy(data, dataLen, 4, 6);
                macAddress = String.format(Locale.getDefault(), "%02X:%02X:%02X:%02X:%02X:%02X", byteArr[0], byteArr[1], byteArr[2], byteArr[3], byteArr[4], byteArr[5]);

                byteArr = BXLHelper.Copy(data, dataLen, 10, 4);
                ipAddress = String.format(Locale.getDefault(), "%d.%d.%d.%d", BXLHelper.byteToUint(byteArr[0]), BXLHelper.byteToUint(byteArr[1]), BXLHelper.byteToUint(byteArr[2]), BXLHelper.byteToUint(byteArr[3]));

                byteArr = BXLHelper.Copy(data, dataLen, 14, 4);
                subnetMask = String.format(Locale.getDefault(), "%d.%d.%d.%d", BXLHelper.byteToUint(byteArr[0]), BXLHelper.byteToUint(byteArr[1]), BXLHelper.byteToUint(byteArr[2]), BXLHelper.byteToUint(byteArr[3]));

                byteArr = BXLHelper.Copy(data, dataLen, 18, 4);
                gateway = String.format(Locale.getDefault(), "%d.%d.%d.%d", BXLHelper.byteToUint(byteArr[0]), BXLHelper.byteToUint(byteArr[1]), BXLHelper.byteToUint(byteArr[2]), BXLHelper.byteToUint(byteArr[3]));

                byteArr = BXLHelper.Copy(data, dataLen, 22, 2);
                printerPort = (BXLHelper.byteToUint(byteArr[0]) << 8) | BXLHelper.byteToUint(byteArr[1]);
                isDhcp = (data[27] == 1)?true:false;

                byteArr = BXLHelper.Copy(data, dataLen, 28, 2);
                inactivityTime = (BXLHelper.byteToUint(byteArr[0]) << 8) | BXLHelper.byteToUint(byteArr[1]);

                // The HTTPS flag at 30 is read only when the reply is longer than 30 bytes. With
                // exactly 30 bytes, isHttpsEnabled keeps its previous value.
                if(dataLen > 30) {
                    isHttpsEnabled = (data[30] == 1)?true:false;
                }

                type = 1;       // 0 : Wi-Fi, 1 : Ethernet
                result = true;

            } while (false);

        } catch(Exception e) {
            LogService.LogE(2, TAG, "XNetworkPrinter.parserEthernet : " + e.toString());
        }

        return result;
    }

    public boolean parser(byte[] data, int interfaceType) {

        // Reset first, so any interfaceType other than 2 or 3 gives false.
        isValid = false;

        if(interfaceType == 2) {             // 2 : Wi-Fi
            isValid = parserWiFi(data);
        } else if(interfaceType == 3) {      // 3 : Ethernet
            isValid = parserEthernet(data);
        }

        return isValid;
    }

    @Override
    public String toString() {
        String info;

        if(!isValid) {
            info = "Invalid network printer";
        } else {
            info = "";
            info += "Printer I/F : " + (type == 0?"Wi-Fi":"Ethernet")   + "\n";
            info += "Printer MAC Address : " + macAddress + "\n";
            info += "---> IP : " + ipAddress + " / Port : " + printerPort;
        }

        return info;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public String getGateway() {
        return gateway;
    }

    public int getPrinterPort() {
        return printerPort;
    }

    public boolean isDhcp() {
        return isDhcp;
    }

    public int getInactivityTime() {
        return inactivityTime;
    }

    public boolean isHttpsEnabled() {
        return isHttpsEnabled;
    }

    public String getSystemName() {
        return systemName;
    }

    public String getResponseCmd() {
        return responseCmd;
    }

    public int getType() {
        return type;
    }

}
