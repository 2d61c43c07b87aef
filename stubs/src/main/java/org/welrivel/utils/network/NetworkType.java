package org.welrivel.utils.network;

/**
 * Stands in for the VoIP SDK's network types, which the config can allow or not. The order is
 * that of the JSON array R.string.network_state_jarray.
 */
public enum NetworkType {
    MOBILE_2G,
    MOBILE_3G,
    MOBILE_4G,
    WIFI,
    ETHERNET,
    OTHER
}
