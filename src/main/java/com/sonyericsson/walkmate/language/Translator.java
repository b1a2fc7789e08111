package com.sonyericsson.walkmate.language;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Gives the texts of the phone's language, read from the resource /language/LANGUAGE.txt
 * (KEY=text lines in UTF-8), falling back to English.
 */
public class Translator {

	private static final String DEFAULT_LANGUAGE = "en";

	/** Texts by key; null until the first load */
	private static Hashtable messages;

	/** The microedition.locale value the texts were loaded for */
	private static String loadedLocale;

	/**
	 * Loads the texts for the phone's language.
	 */
	public static synchronized void initLocalizationSupport() {
		loadedLocale = getLocale();
		String language = loadedLocale;
		// "en-US" and "en_US" give "en".
		if (language.indexOf('-') != -1) {
			language = language.substring(0, language.indexOf('-'));
		}
		if (language.indexOf('_') != -1) {
			language = language.substring(0, language.indexOf('_'));
		}
		messages = new Hashtable();
		if (!load(language)) {
			load(DEFAULT_LANGUAGE);
		}
	}

	/**
	 * Tells whether the phone's language differs from that of the loaded texts.
	 * 
	 * @return true if the texts must be loaded again
	 */
	public static synchronized boolean localeHasChanged() {
		return loadedLocale == null || !loadedLocale.equals(getLocale());
	}

	/**
	 * Returns a text, loading the texts on first use.
	 * 
	 * @param key
	 *            (key of the text)
	 * @return the text, or the key where there is none
	 */
	public static synchronized String getMessage(final String key) {
		if (messages == null) {
			initLocalizationSupport();
		}
		final String message = (String) messages.get(key);
		return message == null ? key : message;
	}

	private static String getLocale() {
		final String locale = System.getProperty("microedition.locale");
		return locale == null ? DEFAULT_LANGUAGE : locale;
	}

	/**
	 * Reads the texts of a language into messages.
	 * 
	 * @return false where the language has no resource
	 */
	private static boolean load(final String language) {
		final InputStream in = Translator.class.getResourceAsStream("/language/" + language + ".txt");
		if (in == null) {
			return false;
		}
		try {
			final InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			final StringBuffer line = new StringBuffer();
			int c = 0;
			while (c != -1) {
				c = reader.read();
				if (c == -1 || c == '\n') {
					final String text = line.toString().trim();
					if (text.indexOf('=') > 0) {
						messages.put(text.substring(0, text.indexOf('=')), text.substring(text.indexOf('=') + 1));
					}
					line.setLength(0);
				} else {
					line.append((char) c);
				}
			}
			reader.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return true;
	}
}
