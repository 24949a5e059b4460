/*
 * Supplies translated permission names and guides the user to the system app-details screen where
 * runtime permissions are edited. Translations are resolved for the current language in three
 * tiers: the in-memory map, then the JSON string kept in the Permissions preferences, then an HTTP
 * GET of the URL that translationsUrls gives for the language. That download falls back to the
 * English URL, and when no URL is found the listener gets an empty PermissionsTranslations. init
 * loads the URL map from preferences before the first fetch, and processPermissionsUpdates
 * replaces the map from server data and fetches again. FloatingWindowGuide keeps the overlay
 * windows and the activity watcher opened for the settings screen until
 * handleReturnFromAndroidSettings tears them down.
 */
package com.renlatec.old.mypermissions.managers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.old.mypermissions.managers.LocaleManager.LanguageLocale;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager.PreferencesType;
import com.renlatec.old.mypermissions.managers.httpManager.HttpManager;
import com.renlatec.old.mypermissions.managers.httpManager.HttpRequest;
import com.renlatec.old.mypermissions.managers.httpManager.HttpResponseListener;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.ui.BaseManager;
import com.renlatec.old.mypermissions.ui.MiniCyBuilder;
import com.renlatec.old.mypermissions.utils.ActivityChangeChecker;
import com.renlatec.old.mypermissions.utils.ActivityChangeChecker.OnActivityChangedListener;
import com.renlatec.old.mypermissions.v4.customViews.AndroidPermissionsFloatingWindow;
import com.renlatec.old.mypermissions.v4.customViews.AndroidSettingsFloatingWindow;
import com.renlatec.old.mypermissions.v4.customViews.AndroidSettingsFloatingWindow.OnPermissionsButtonClickedListener;
import com.renlatec.old.mypermissions.v4.managers.serverApi.ServicesResponseListener.ServerServicesDataBean;
import com.renlatec.old.mypermissions.v4.managers.serverApi.ServicesResponseListener.UrlToCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PermissionsManager extends BaseManager {
	/**
	 * Matched by substring in isEditablePermission, so a fully qualified name such as
	 * android.permission.CAMERA counts as editable.
	 */
	private static final String[] editablePermissions = new String[] { "READ_CALENDAR", "WRITE_CALENDAR", "CAMERA", "READ_CONTACTS", "WRITE_CONTACTS", "GET_ACCOUNTS", "ACCESS_FINE_LOCATION",
			"ACCESS_COARSE_LOCATION", "RECORD_AUDIO", "READ_PHONE_STATE", "CALL_PHONE", "READ_CALL_LOG", "WRITE_CALL_LOG", "ADD_VOICEMAIL", "USE_SIP", "PROCESS_OUTGOING_CALLS", "BODY_SENSORS",
			"SEND_SMS", "RECEIVE_SMS", "READ_SMS", "RECEIVE_WAP_PUSH", "RECEIVE_MMS", "READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE" };

	/**
	 * Built with the private no-arg constructor, so its services map is empty and every lookup
	 * falls back to the formatted permission id; listeners receive it when no URL is found or a
	 * download fails.
	 */
	private final PermissionsTranslations fallbackTranslations = new PermissionsTranslations();

	private V4_PreferencesManager preferencesManager;
	/**
	 * Keyed by LanguageLocale.getLocaleString(); filled only when a stored JSON string parses,
	 * including right after a download.
	 */
	private HashMap<String, PermissionsTranslations> translationsMap = new HashMap<String, PermissionsManager.PermissionsTranslations>();
	/**
	 * Maps locale strings to translation file URLs; read by getUrlToCacheFromLanguage and checked
	 * for emptiness before a missing language is reported.
	 */
	private HashMap<String, UrlToCache> translationsUrls;

	/**
	 * Set by fetchPermissionEditableDevices, which leaves it as an empty list.
	 */
	private List<PermissionEditableDevice> permissionEditableDevices;
	private FloatingWindowGuide floatingWindowGuide;

	@Override
	protected void init() {
		// preferencesManager must be set first, because translationsUrls is read from it and every
		// storage helper goes through it.
		preferencesManager = getManager(V4_PreferencesManager.class);
		translationsUrls = preferencesManager.permissionsMapping.get();
		floatingWindowGuide = new FloatingWindowGuide();

		// Runs only after translationsUrls is assigned, because a cache miss makes
		// fetchPermissionsFromServer read that map.
		fetchLanguagesTranslations();
		fetchPermissionEditableDevices();
	}

	/**
	 * Empties both cache tiers, so the next resolve for any language goes to the server;
	 * translationsUrls is left in place and still supplies the URLs.
	 */
	public void clearCache() {
		translationsMap.clear();
		preferencesManager.dropPreferences(PreferencesType.Permissions);
	}

	public void processPermissionsUpdates(ServerServicesDataBean serverData) {
		// Stored translation strings are dropped before the new URL map is installed, so storage
		// is refetched from the new URLs; translationsMap is not cleared here, so a language
		// already held in memory is still answered from there.
		preferencesManager.dropPreferences(PreferencesType.Permissions);

		translationsUrls = serverData.getLanguages();
		preferencesManager.permissionsMapping.set(translationsUrls);

		fetchLanguagesTranslations();
	}

	public final void fetchLanguagesTranslations() {
		// The empty processor means the call only fills storage and memory for the current
		// language, either right away or when the download finishes.
		resolveLanguageTranslation(new Processor<PermissionsManager.PermissionsTranslations>() {

			@Override
			public void process(PermissionsTranslations object) {
			}
		});
	}

	public void showPermissionSettingsActivity(Activity activity, String pkgName) {
		// Passing null button coordinates always takes the toast path in FloatingWindowGuide
		// rather than the overlay windows.
		floatingWindowGuide.showPermissionSettingsActivity(activity, pkgName, null);
	}

	/**
	 * pkgName does not affect the result: true on API 23 (M) and higher, where permissions are
	 * granted at runtime, and false below.
	 */
	public boolean canEditPermissionsForPackage(String pkgName) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}

		return true;
	}

	/**
	 * Returns true when any listed short name occurs anywhere in permission, e.g.
	 * android.permission.READ_SMS matches READ_SMS; permission must not be null.
	 */
	public boolean isEditablePermission(String permission) {
		for (String s : editablePermissions) {
			if (permission.contains(s)) {
				return true;
			}
		}

		return false;
	}

	public void handleReturnFromAndroidSettings() {
		floatingWindowGuide.handleReturnFromAndroidSettings();
	}

	/**
	 * Returns the entry whose model and SDK level both equal the running device's, or null when
	 * none matches, including when the list is empty.
	 */
	private PermissionEditableDevice getPermissionEditableDevice() {
		logVerbose("getPermissionEditableDevice:" + Build.MODEL + "," + Build.VERSION.SDK_INT);
		for (PermissionEditableDevice permissionEditableDevice : permissionEditableDevices) {
			if (permissionEditableDevice.model.equals(Build.MODEL) && permissionEditableDevice.version == Build.VERSION.SDK_INT) {
				return permissionEditableDevice;
			}
		}

		return null;
	}

	/**
	 * Reads only the memory tier, so it returns null until a resolve has loaded the current
	 * language.
	 */
	public PermissionsTranslations getTranslations() {
		return fetchPermissionsFromMemCache(getManager(LocaleManager.class).getCurrentLanguage());
	}

	/**
	 * The listener may run synchronously, when either cache tier hits, or later from the HTTP
	 * callback; after a download it receives whatever the storage re-read yields.
	 */
	public final void resolveLanguageTranslation(Processor<PermissionsTranslations> listener) {
		LanguageLocale currentLan = getManager(LocaleManager.class).getCurrentLanguage();

		// check in memory cache
		PermissionsTranslations translations = fetchPermissionsFromMemCache(currentLan);
		if (translations != null) {
			listener.process(translations);
			return;
		}

		// not in memory, check storage
		translations = fetchPermissionsStorage(currentLan);
		if (translations != null) {
			listener.process(translations);
			return;
		}

		// not in storage, fetch permissions from server by language
		fetchPermissionsFromServer(listener);
	}

	/**
	 * A miss here returns null and sends resolveLanguageTranslation on to the storage tier.
	 */
	private PermissionsTranslations fetchPermissionsFromMemCache(LanguageLocale language) {
		String lanKey = language.getLocaleString();
		translationsMap.get(lanKey);
		return translationsMap.get(language.getLocaleString());
	}

	/**
	 * Parses the stored string and, on success, promotes it into translationsMap; a string that
	 * fails to parse is reported and deleted so the next resolve downloads it again, and null is
	 * returned.
	 */
	private PermissionsTranslations fetchPermissionsStorage(LanguageLocale language) {
		String translationsString = getTranslationFromStorage(language);
		if (translationsString == null) {
			return null;
		}

		sendCrashlyticsLog("permissionsFromStorage:" + translationsString);

		PermissionsTranslations permissionsTranslations = null;
		try {
			permissionsTranslations = convertStringToTranslation(translationsString);
			translationsMap.put(language.getLocaleString(), permissionsTranslations);
		} catch (Exception e) {
			sendException("permissionsFromStorage:" + translationsString, e, false);

			// remove them
			removeTranslationsFromStorage(language);
		}

		return permissionsTranslations;
	}

	/**
	 * Each storage helper builds a StringPreference on the same per-language key in the
	 * Permissions preference type, so clearCache and processPermissionsUpdates drop all of them at
	 * once.
	 */
	private String getTranslationFromStorage(LanguageLocale language) {
		String keyFormLanguage = getPermissionsKeyForLanguage(language);
		return preferencesManager.new StringPreference(keyFormLanguage, null, PreferencesType.Permissions).get();
	}

	private void storeTranslationsInStorage(String value, LanguageLocale language) {
		String keyFormLanguage = getPermissionsKeyForLanguage(language);
		preferencesManager.new StringPreference(keyFormLanguage, null, PreferencesType.Permissions).set(value);
	}

	private void removeTranslationsFromStorage(LanguageLocale language) {
		String keyFormLanguage = getPermissionsKeyForLanguage(language);
		preferencesManager.new StringPreference(keyFormLanguage, null, PreferencesType.Permissions).delete();
	}

	private void fetchPermissionsFromServer(final Processor<PermissionsTranslations> listener) {
		// language is captured once, so the callback stores the result under the language that was
		// current when the request started.
		final LanguageLocale language = getManager(LocaleManager.class).getCurrentLanguage();
		UrlToCache urlToCache = getUrlToCacheFromLanguage(language);
		// When only English supplies a URL, the downloaded text is still stored under the current
		// language's key, so later resolves for that language hit storage.
		if (urlToCache == null) {
			// take English
			urlToCache = getUrlToCacheFromLanguage(LanguageLocale.English);
		}

		// neither the current language nor English is available
		if (urlToCache == null) {
			// An empty map means no URL data has arrived yet, so the missing language is reported
			// only when URLs exist but none fits.
			if (translationsUrls.size() != 0) {
				sendView("BUG-Could not find translation for language: " + language + " and " + LanguageLocale.English);
			}

			listener.process(fallbackTranslations);
			return;
		}

		final String url = urlToCache.getUrl();
		HttpRequest permissionsRequest = new HttpRequest();
		permissionsRequest.setUrl(url);
		permissionsRequest.setMethod("GET");

		HttpManager httpManager = getManager(HttpManager.class);
		httpManager.executeRequestAsync(permissionsRequest, new HttpResponseListener<String>(String.class) {
			@Override
			public void onRequestCompleted(String permissions) {
				// The raw response is saved first and then read back through
				// fetchPermissionsStorage, which parses it and fills translationsMap; if parsing
				// fails the entry is deleted and the listener receives null.
				storeTranslationsInStorage(permissions, language);

				// fetch from storage to get permissions translation object
				PermissionsTranslations homePermissionsTranslations = fetchPermissionsStorage(language);
				listener.process(homePermissionsTranslations);
			}

			@Override
			public void onError(HttpRequest request) {
				// On a network failure the listener receives the empty fallback before the base
				// listener's own error handling runs.
				listener.process(fallbackTranslations);
				super.onError(request);
			};
		});
	}

	private UrlToCache getUrlToCacheFromLanguage(LanguageLocale language) {
		// Tries each alternative locale string in the order the locale lists them and returns the
		// first that has a URL.
		for (String lan : language.getLocalStringPossibilities()) {
			UrlToCache result = translationsUrls.get(lan);
			if (result != null) {
				return result;
			}
		}

		return null;
	}

	private void fetchPermissionEditableDevices() {
		permissionEditableDevices = new ArrayList<PermissionsManager.PermissionEditableDevice>();
	}

	private String getPermissionsKeyForLanguage(LanguageLocale language) {
		// A locale string L gives the preference key PermissionsTranslations-L, one entry per
		// language.
		return "PermissionsTranslations-" + language.getLocaleString();
	}

	private PermissionsTranslations convertStringToTranslation(String translationsString) {
		// The raw text is logged before parsing, with null logged as an empty string.
		sendCrashlyticsLog("converting translations:%s", translationsString == null ? "" : translationsString);
		return getGson().fromJson(translationsString, PermissionsTranslations.class);
	}

	// //////////////////////////////////////////////// Private Classes //////////////////////////////////////////////// //
	private class PermissionEditableDevice {
		public String model;
		public int version;
		public int btnPos[];

		/**
		 * Reads model, SDK version and a btnPos string of the form x,y: for 120,640 btnPos becomes
		 * {120, 640}, any other number of parts leaves {0, 0}, and a part that is not an integer
		 * throws NumberFormatException.
		 */
		public PermissionEditableDevice(JSONObject jsonObject) {
			model = jsonObject.optString("model");
			version = jsonObject.optInt("version");
			btnPos = new int[2];

			String btnPosStr = jsonObject.optString("btnPos");
			if (btnPosStr != null) {
				String spilts[] = btnPosStr.split(",");
				if (2 == spilts.length) {
					btnPos[0] = Integer.parseInt(spilts[0]);
					btnPos[1] = Integer.parseInt(spilts[1]);
				}
			}
		}
	}

	/**
	 * Holds the two overlay windows and the activity watcher created while the system settings
	 * screen is open; they stay set until the watcher or handleReturnFromAndroidSettings clears
	 * them, and a new showPermissionSettingsActivity overwrites them.
	 */
	private class FloatingWindowGuide {
		private AndroidSettingsFloatingWindow androidSettingsFloatingWindow;
		private AndroidPermissionsFloatingWindow androidPermissionsFloatingWindow;
		private ActivityChangeChecker activityChangeChecker;

		public FloatingWindowGuide() {
		}

		/**
		 * Opens the system app-details screen for pkgName with no history entry and no transition
		 * animation. Without btnPos a toast naming the app follows; with btnPos an overlay is
		 * drawn at those coordinates and a watcher tracks foreground changes. Any exception is
		 * logged and swallowed.
		 */
		public void showPermissionSettingsActivity(final Activity activity, final String pkgName, int[] btnPos) {
			try {
				Intent intent = new Intent();
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.setData(Uri.fromParts("package", pkgName, null));
				activity.startActivity(intent);
				activity.overridePendingTransition(0, 0);

				sendView("/v4/PM/AppDetails/Edit/Setting");

				// The 500 ms delay lets the settings screen come up before the toast; new
				// Handler() binds to the calling thread's looper, so this must run on a looper
				// thread such as the main thread.
				if (btnPos == null) {
					// notify user
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// Falls back to an empty app name when the package or its label cannot
							// be read, so the toast is still shown.
							String appName = "";
							try {
								ApplicationInfo appInfo = getPackageManager().getApplicationInfo(pkgName, 0);
								appName = getPackageManager().getApplicationLabel(appInfo).toString();
							} catch (Exception e) {

							}

							String message = getString(R.string.V4_PermissionEditToast, appName);
							Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
						}
					}, 500);
				} else {
					androidSettingsFloatingWindow = new AndroidSettingsFloatingWindow(activity, pkgName, btnPos, new OnPermissionsButtonClickedListener() {

						@Override
						public void onPermissionsButtonClicked() {
							sendView("/v4/PM/AppDetails/Edit/Permissions");

							// Each click creates a fresh permissions overlay, replacing the
							// reference to any earlier one.
							androidPermissionsFloatingWindow = new AndroidPermissionsFloatingWindow(activity, pkgName);
							androidPermissionsFloatingWindow.show();
						}
					});
					androidSettingsFloatingWindow.show();

					activityChangeChecker = new ActivityChangeChecker(activity, new OnActivityChangedListener() {
						// Holds the value from the previous change, so the checks below act on the
						// screen being left, not the one being entered.
						String lastActivityName;

						@Override
						public void onActivityChanged(String activityTitle, String packageName) {
							logVerbose(activityTitle + " - " + packageName + " - last:" + lastActivityName);

							// Android settings permissions
							if (androidPermissionsFloatingWindow != null && lastActivityName != null && lastActivityName.contains("ManagePermissionsActivity")) {
								// Leaving the system permission list removes only the permissions
								// overlay; because of the else branch, at most one overlay is
								// removed per change.
								androidPermissionsFloatingWindow.hide();
								androidPermissionsFloatingWindow = null;
							}
							// Android settings app detail
							else if (androidSettingsFloatingWindow != null && lastActivityName != null && lastActivityName.contains("InstalledAppDetails")) {
								// Leaving the app details screen records the close and removes the
								// settings overlay.
								sendView("/v4/PM/AppDetails/Edit/Close");

								androidSettingsFloatingWindow.hide();
								androidSettingsFloatingWindow = null;
							}

							// Recorded after the checks so that the next change compares against
							// this one.
							lastActivityName = packageName;
						}
					});
					activityChangeChecker.start();
				}
			} catch (Exception e) {
				logVerbose(e.getMessage());
			}
		}

		/**
		 * Each field is checked for null, so calling this when nothing is shown does nothing;
		 * cancelling the watcher stops further overlay changes.
		 */
		public void handleReturnFromAndroidSettings() {
			if (androidSettingsFloatingWindow != null) {
				androidSettingsFloatingWindow.hide();
				androidSettingsFloatingWindow = null;
			}

			if (androidPermissionsFloatingWindow != null) {
				androidPermissionsFloatingWindow.hide();
				androidPermissionsFloatingWindow = null;
			}

			if (activityChangeChecker != null) {
				activityChangeChecker.cancel();
				activityChangeChecker = null;
			}
		}

	}

	/**
	 * Gson target for each entry of the groups object; its fields are only filled by reflection.
	 */
	private static class PermissionsCategoryTranslation {
		@SuppressWarnings("unused")
		private String name;
		@SuppressWarnings("unused")
		private String description;
	}

	/**
	 * Concrete map subclass that gives Gson a non-generic type for each service's
	 * permission-to-text entries.
	 */
	@SuppressWarnings("serial")
	private static class ServiceTranslations extends HashMap<String, String> {
	}

	/**
	 * Parsed form of a translation file: services maps a service key to its permission-to-text
	 * map, and groups maps to category names and descriptions.
	 */
	public static class PermissionsTranslations {
		/**
		 * TypeTokens keep the generic map types that context.deserialize needs at runtime.
		 */
		private static final java.lang.reflect.Type servicesType = new TypeToken<HashMap<String, ServiceTranslations>>() {
		}.getType();
		private static final java.lang.reflect.Type groupsType = new TypeToken<HashMap<String, PermissionsCategoryTranslation>>() {
		}.getType();

		private HashMap<String, ServiceTranslations> services = new HashMap<String, ServiceTranslations>();
		@SuppressWarnings("unused")
		private HashMap<String, PermissionsCategoryTranslation> groups = new HashMap<String, PermissionsCategoryTranslation>();

		/**
		 * Used for fallbackTranslations, so both maps start empty.
		 */
		private PermissionsTranslations() {
		}

		/**
		 * Expects json to be a JSON object; any other element type fails the cast with
		 * ClassCastException.
		 */
		public PermissionsTranslations(JsonElement json, JsonDeserializationContext context) {
			JsonObject obj = (JsonObject) json;
			services = context.deserialize(obj.getAsJsonObject("services"), servicesType);
			groups = context.deserialize(obj.getAsJsonObject("groups"), groupsType);
		}

		/**
		 * 
		 * Fetch translation for permission by service and permission id
		 * 
		 * In case the permission is not found and the service is Android, null is returned, otherwise the plain permission name is presented
		 */
		public String getPermissionsTranslation(ServiceType serviceType, String permission) {
			// A service with no loaded map, including every service in the fallback, gets the
			// formatted id: read_sms becomes Read sms.
			ServiceTranslations serviceLoaded = services.get(serviceType.getKey());
			if (serviceLoaded == null) {
				// translations for that service not found
				return makeTitleCase(permission.replace("_", " "));
			}

			String result = serviceLoaded.get(permission);
			if (result != null) {
				return makeTitleCase(result);
			}

			switch (serviceType) {
			case Android:
				return null;
			default:
				// no data found
				return makeTitleCase(permission.replace("_", " "));
			}
		}

		/**
		 * Trims, then upper-cases only the first character in the current language's locale and
		 * keeps the rest unchanged, so READ SMS stays READ SMS and read sms becomes Read sms; an
		 * empty or blank input throws StringIndexOutOfBoundsException.
		 */
		private String makeTitleCase(String result) {
			result = result.trim();
			LanguageLocale lan = MiniCyBuilder.getInstance().getManager(LocaleManager.class).getCurrentLanguage();
			return result.toUpperCase(lan.getLocale()).charAt(0) + result.substring(1);
		}

		/**
		 * Gson adapter that hands parsing to the JSON constructor; it takes effect only where it
		 * is registered with a Gson instance.
		 */
		public static class Deserializer implements JsonDeserializer<PermissionsTranslations> {
			@Override
			public PermissionsTranslations deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
				return new PermissionsTranslations(json, context);
			}
		}
	}

}
