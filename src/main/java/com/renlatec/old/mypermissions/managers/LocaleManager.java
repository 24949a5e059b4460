package com.renlatec.old.mypermissions.managers;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.old.mypermissions.ui.BaseManager;

import java.util.Arrays;
import java.util.Locale;

/**
 * The languages the engine offers, and the one in use.
 */
public class LocaleManager extends BaseManager {

	public enum LanguageLocale {
		English("English", "en"),
		German("Deutsch", "de"),
		Arabic("العربية", "ar"),
		Russian("Русский", "ru");

		public final String name;

		private final String localeString;

		private final String[] possibilities;

		LanguageLocale(String name, String localeString, String... otherForms) {
			this.name = name;
			this.localeString = localeString;
			String[] all = new String[otherForms.length + 1];
			all[0] = localeString;
			System.arraycopy(otherForms, 0, all, 1, otherForms.length);
			this.possibilities = all;
		}

		public String getLocaleString() {
			return localeString;
		}

		/**
		 * The keys this language may appear under in server data, the plain language code first.
		 */
		public Iterable<String> getLocalStringPossibilities() {
			return Arrays.asList(possibilities);
		}

		public Locale getLocale() {
			return new Locale(localeString);
		}
	}

	private LanguageLocale[] supportedLanguages = LanguageLocale.values();

	@Override
	protected void init() {
	}

	public final void setSupportedLanguages(LanguageLocale... languages) {
		supportedLanguages = languages;
	}

	public final LanguageLocale[] getSupportedLanguages() {
		return supportedLanguages;
	}

	/**
	 * The supported language of the configured locale, else English; always one of the
	 * getSupportedLanguages() instances.
	 */
	@SuppressWarnings("deprecation")
	public final LanguageLocale getCurrentLanguage() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale == null ? "en" : locale.getLanguage();
		for (LanguageLocale supported : supportedLanguages) {
			if (supported.getLocaleString().equals(language)) {
				return supported;
			}
		}
		return LanguageLocale.English;
	}

	/**
	 * Switches the application's resources to the given language and tells the listeners.
	 */
	@SuppressWarnings("deprecation")
	public final void changeApplicationLocale(LanguageLocale language) {
		Locale locale = language.getLocale();
		Locale.setDefault(locale);
		Resources resources = getApplication().getResources();
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.setLocale(locale);
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		dispatchEvent(OnLocalChangedListener.class, true, new Processor<OnLocalChangedListener>() {
			@Override
			public void process(OnLocalChangedListener listener) {
				listener.onLocalChanged();
			}
		});
	}
}
