/*
 * Wraps the loaded properties and reads them by key with values trimmed; a missing key gives null
 * from getString, 0 from getInt and false from getBoolean.
 */
package com.braverel.sdk;

import java.util.Properties;

/**
 * uxmw_config.properties 中的配置
 */
public class SDKParams {
    private final Properties configs;

    public SDKParams(Properties configs) {
        // The Properties object is kept, not copied, so later changes to it show through.
        this.configs = configs;
    }

    public String getString(String key) {
        String value = configs.getProperty(key);
        return value == null ? null : value.trim();
    }

    // 未配置或不是数字时为0
    public int getInt(String key) {
        try {
            // parseInt(null) also throws NumberFormatException, which is how a missing key lands
            // in the catch.
            return Integer.parseInt(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        // Only "true", in any case, gives true; "yes" or "1" give false.
        return Boolean.parseBoolean(getString(key));
    }
}
