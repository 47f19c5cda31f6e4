package com.bixolon.commonlib;

/**
 * The Interface BXLCommonConst.
 */
public interface BXLCommonConst  {
    
    /** The Constant COMMON_LIB_VERSION. */
    public final static String COMMON_LIB_VERSION = "V1.2.0";

    /** The Constant _CONNECTION_STATE_NONE. */
    public final static int _CONNECTION_STATE_NONE = 0;

    /** The Constant _CONNECTION_STATE_CONNECTING. */
    public final static int _CONNECTION_STATE_CONNECTING = 1;

    /** The Constant _CONNECTION_STATE_CONNECTED. */
    public final static int _CONNECTION_STATE_CONNECTED = 2;

    /** The Constant _PORT_BLUETOOTH. */
    public final static int _PORT_BLUETOOTH = 0;

    /** The Constant _PORT_NETWORK. */
    public final static int _PORT_NETWORK = 1;

    /** The Constant _PORT_USB. */
    public final static int _PORT_USB = 2;

    /** The Constant _PORT_WIFI_DIRECT. */
    public final static int _PORT_WIFI_DIRECT = 4;

    /** The Constant _PORT_BLUETOOTH_LE. */
    public final static int _PORT_BLUETOOTH_LE = 3;
    
    /** The Constant _PORT_ETHERNET. */
    public final static int _PORT_ETHERNET = 5;
    
    /** The Constant _PORT_WIFI. */
    public final static int _PORT_WIFI = 6;
    
    /** The Constant _LOG_LEVEL_LOW. */
    public final static int _LOG_LEVEL_LOW = 1;

    /** The Constant _LOG_LEVEL_MIDDLE. */
    public final static int _LOG_LEVEL_MIDDLE = 2;

    /** The Constant _LOG_LEVEL_HIGH. */
    public final static int _LOG_LEVEL_HIGH = 3;

    /** The Constant _BXL_RC_SUCCESS. */
    public final static int _BXL_RC_SUCCESS = 0;

    /** The Constant _BXL_RC_DEVICE_ALREADY_CONNECTED. */
    public final static int _BXL_RC_DEVICE_ALREADY_CONNECTED = 1;

    /** The Constant _BXL_RC_DEVICE_CONNECTION_LOSS. */
    public final static int _BXL_RC_DEVICE_CONNECTION_LOSS = 4;

    /** The Constant _BXL_RC_FAIL_WRITE_PORT. */
    public final static int _BXL_RC_FAIL_WRITE_PORT = 50;

    /** The Constant _BXL_RC_FAIL_READ_PORT. */
    public final static int _BXL_RC_FAIL_READ_PORT = 100;

    /** The Constant _BXL_RC_DEVICE_CONNECTION_FAIL. */
    public final static int _BXL_RC_DEVICE_CONNECTION_FAIL = 1000;

    /** The Constant _BXL_RC_CONNECTION_TIMEOUT. */
    public final static int _BXL_RC_CONNECTION_TIMEOUT = 1011;

    /** The Constant _BXL_RC_SOCKET_ERROR. */
    public final static int _BXL_RC_SOCKET_ERROR = 2000;

    /** The Constant _BXL_RC_USB_NOT_AVAILABLE. */
    public final static int _BXL_RC_USB_NOT_AVAILABLE = 202;

    /** The Constant _BXL_RC_FAIL. */
    public final static int _BXL_RC_FAIL = -1;    

    /** The Constant _BXL_RC_INVALID_PARAMETER. */
    public final static int _BXL_RC_INVALID_PARAMETER = 1004;

    /** The Constant _BXL_RC_NOT_SUPPORTED. */
    public final static int _BXL_RC_NOT_SUPPORTED = 1007;
    
    
    /** The Constant _BXL_RC_DEVICE_NOT_CONNECTED. */
    public final static int _BXL_RC_DEVICE_NOT_CONNECTED = 1006;

    /** The Constant _BXL_RC_BT_NOT_AVAILABLE. */
    public final static int _BXL_RC_BT_NOT_AVAILABLE = 1021;

    /** The Constant _BXL_RC_BT_NOT_ENABLED. */
    public final static int _BXL_RC_BT_NOT_ENABLED = 1022;
}
