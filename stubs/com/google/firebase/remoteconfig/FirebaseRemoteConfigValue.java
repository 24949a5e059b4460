// Stand-in for a Firebase Remote Config value (com.google.firebase:firebase-config, not served by the registry).
package com.google.firebase.remoteconfig;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public class FirebaseRemoteConfigValue {

    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    private final String mValue;
    private final int mSource;

    FirebaseRemoteConfigValue(String value, int source) {
        mValue = value;
        mSource = source;
    }

    public int getSource() {
        return mSource;
    }

    public String asString() {
        return mValue;
    }

    public byte[] asByteArray() {
        return mValue.getBytes(StandardCharsets.UTF_8);
    }

    public long asLong() {
        try {
            return Long.parseLong(mValue.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("[Value: " + mValue + "] cannot be converted to a long.", e);
        }
    }

    public double asDouble() {
        try {
            return Double.parseDouble(mValue.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("[Value: " + mValue + "] cannot be converted to a double.", e);
        }
    }

    public boolean asBoolean() {
        if (TRUE.matcher(mValue).matches()) {
            return true;
        }
        if (FALSE.matcher(mValue).matches()) {
            return false;
        }
        throw new IllegalArgumentException("[Value: " + mValue + "] cannot be interpreted as a boolean.");
    }
}
