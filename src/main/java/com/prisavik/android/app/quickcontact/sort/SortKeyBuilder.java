package com.prisavik.android.app.quickcontact.sort;

import java.util.Locale;

/**
 * Builds the key that contacts are sorted and indexed by: the name upper-cased in the locale of
 * the language. A key that starts with neither A-Z nor 0-9 gets a leading space, so all such
 * names sort together at the start, beside the blank names (" "), and buildIndex makes one "@"
 * section of them.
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
		scratch.append(name.toUpperCase(locale));
		char first = scratch.charAt(0);
		if (!(first >= 'A' && first <= 'Z') && !(first >= '0' && first <= '9')) {
			scratch.insert(0, ' ');
		}
		return scratch;
	}
}
