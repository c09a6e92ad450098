package com.velvetec.core;

import java.util.Locale;

/**
 * The locale the SDK formats numbers in, so the packets it writes read the same on every device.
 */
public final class LocaleConfig {
    public static Locale locale = Locale.US;

    private LocaleConfig() {
    }
}
