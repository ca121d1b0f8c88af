/*
 * Supplies the app's default locale: nl_NL when the device offers it, otherwise Locale.US.
 */
package me.nortavel.kit.util;

import java.util.Locale;

public class LocaleDefaults {

	private static Locale defaultLocale = null;

	public static Locale getDefaultLocale() {
		// Computed on the first call and cached, so the device check runs only once per process.
		if (defaultLocale == null) {
			Locale locale = LocaleUtils.parseLocale("nl_NL");
			if (LocaleUtils.isSupportedLocale(locale)) {
				defaultLocale = locale;
			} else {
				defaultLocale = Locale.US;
			}
		}
		return defaultLocale;
	}

}
