package com.prisavik.android.app.quickcontact.sort;

import java.util.Locale;

/**
 * Builds the key that contacts are sorted and indexed by: the name upper-cased in the locale of
 * the language.
 */
public final class SortKeyBuilder {

	private final Locale locale;

	private SortKeyBuilder(Locale locale) {
		this.locale = locale;
	}

	public static SortKeyBuilder forLanguage(String language) {
		return new SortKeyBuilder(new Locale(language));
	}

	/**
	 * Writes the key of name into scratch and returns it.
	 */
	public StringBuilder build(String name, StringBuilder scratch) {
		scratch.setLength(0);
		return scratch.append(name.toUpperCase(locale));
	}
}
