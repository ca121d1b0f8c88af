/*
 * Holds read-only snapshots of the locales that the JVM reports as available.
 */
package me.nortavel.kit.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class LocaleLists {

	/**
	 * Copied once at class initialization, so later calls all see the same list.
	 */
	static List<Locale> allLocales = Collections.unmodifiableList(
			new ArrayList<Locale>(
					Arrays.asList(
							Locale.getAvailableLocales())));
	
	/**
	 * This must stay below allLocales. LocaleUtils.getAvailableLocales reads allLocales during
	 * this class's initialization, and if the order were swapped it would get null and the HashSet
	 * constructor would throw.
	 */
	private static Set<Locale> supportedLocales = Collections.unmodifiableSet(
			new HashSet<Locale>(
					LocaleUtils.getAvailableLocales()));

	
}
