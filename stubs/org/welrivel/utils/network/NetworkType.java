// Stands in for the SIP SDK (org.welrivel): the network kinds the SDK may use (one flag each in the settings).
package org.welrivel.utils.network;

public enum NetworkType {
    WIFI, MOBILE_2G, MOBILE_3G, MOBILE_4G, ETHERNET, OTHER
}
