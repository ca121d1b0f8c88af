/*
 * Parses locale strings of the form ll, ll_CC, ll__variant or ll_CC_variant into Locale objects,
 * and checks locales against the JVM's available list held in LocaleLists.
 */
package me.nortavel.kit.util;

import java.util.List;
import java.util.Locale;

public class LocaleUtils {

	public static Locale parseLocale(String localeString) {
		// Null input returns null rather than throwing.
		if (localeString == null) {
			return null;
		} else {
			int len = localeString.length();
			// Only lengths 2, 5 or 7 and more pass, so length 3, 4 or 6 is rejected at once.
			if (len != 2 && len != 5 && len < 7) {
				throw new IllegalArgumentException("Invalid locale format: " + localeString);
			} else {
				char ch0 = localeString.charAt(0);
				char ch1 = localeString.charAt(1);

				// The first two characters must be lowercase ASCII letters (97 to 122).
				if (ch0 >= 97 && ch0 <= 122 && ch1 >= 97 && ch1 <= 122) {
					if (len == 2) {
						return new Locale(localeString, "");
					} else {
						// The separator at index 2 must be an underscore (95).
						if (localeString.charAt(2) != 95) {
							throw new IllegalArgumentException("Invalid locale format: " + localeString);
						} else {
							char ch3 = localeString.charAt(3);
							if (ch3 == 95) {
								// A second underscore right away means there is no country. For
								// example, "en__POSIX" gives language en, empty country and
								// variant POSIX.
								return new Locale(localeString.substring(0, 2), "", localeString.substring(4));
							} else {
								char ch4 = localeString.charAt(4);
								// Otherwise the country must be two uppercase ASCII letters (65 to
								// 90).
								if (ch3 >= 65 && ch3 <= 90 && ch4 >= 65 && ch4 <= 90) {
									if (len == 5) {
										// For example, "nl_NL" gives Locale("nl", "NL").
										return new Locale(localeString.substring(0, 2), localeString.substring(3, 5));
									} else {
										if (localeString.charAt(5) != 95) {
											throw new IllegalArgumentException("Invalid locale format: " + localeString);
										} else {
											// For example, "en_US_WIN" gives language en, country
											// US and variant WIN.
											return new Locale(localeString.substring(0, 2), localeString.substring(3, 5), localeString.substring(6));
										}
									}
								} else {
									throw new IllegalArgumentException("Invalid locale format: " + localeString);
								}
							}
						}
					}
				} else {
					throw new IllegalArgumentException("Invalid locale format: " + localeString);
				}
			}
		}
	}

	public static boolean isSupportedLocale(Locale locale) {
		// Matches by Locale equality, so language, country and variant must all be the same.
		return LocaleLists.allLocales.contains(locale); 
	}

	public static List<Locale> getAvailableLocales() {
		return LocaleLists.allLocales;
	}

}
