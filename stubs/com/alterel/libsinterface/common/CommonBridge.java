/*
 * Stand-in for the host app's interface library, which no package registry serves: the host's
 * config values are read here from Java system properties (-Dkey=value).
 */
package com.alterel.libsinterface.common;

public class CommonBridge {
    public static String getServiceConfigValue(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
