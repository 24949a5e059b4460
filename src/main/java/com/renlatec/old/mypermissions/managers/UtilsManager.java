/*
 * Holds device and navigation helpers for the app: account emails, the app-details settings
 * screen, opening links, and store pages. init picks the store once from the device maker and
 * keeps it for every later store link. Methods that take a Context fall back to the Application
 * with FLAG_ACTIVITY_NEW_TASK whenever the Context is null or not an Activity. Failures to start
 * an activity are reported, or sent as an event, instead of being thrown to the caller.
 */
package com.renlatec.old.mypermissions.managers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Patterns;

import com.renlatec.common.mypermissions.core.interfaces.CantOpenExternalActivityListener;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.old.mypermissions.consts.DPIFolder;
import com.renlatec.old.mypermissions.ui.BaseManager;

import java.util.ArrayList;
import java.util.regex.Pattern;

public final class UtilsManager extends BaseManager {

	/**
	 * Extra key used on API level 8 only; levels below 8 use APP_PKG_NAME_21.
	 */
	private static final String APP_PKG_NAME_22 = "pkg";

	private static final String SCHEME = "package";
	private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";

	private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
	private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";

	private DPIFolder folderType;
	private AppStore store;

	@Override
	public void init() {
		store = AppStore.getStore();
		// Worked out once here and returned as-is by getFolderType.
		folderType = DPIFolder.getFolderType(getApplication());
	}

	public final DPIFolder getFolderType() {
		return folderType;
	}

	public final String[] getEmails(String type, boolean strict) {
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(getApplication()).getAccounts();
		ArrayList<String> possibleEmails = new ArrayList<String>();

		for (Account account : accounts) {
			if (!account.type.equals(type) && strict) {
				continue;
			}
			String possibleEmail = account.name.toLowerCase();
			if (emailPattern.matcher(possibleEmail).matches()
					&& !possibleEmails.contains(possibleEmail)) {
				possibleEmails.add(possibleEmail);
			}
		}

		return possibleEmails.toArray(new String[possibleEmails.size()]);
	}

	/**
	 * Open the application details screen of this application.
	 */
	public final void openApplicationDetailsScreen() {
		openApplicationDetailsScreen(getPackageName());
	}

	public final void openApplicationDetailsScreen(String packageName) {
		openApplicationDetailsScreen(getApplication(), packageName);
	}

	/**
	 * Open the application details screen for the current software configuration using the correct keys for the application package name.
	 */
	public final void openApplicationDetailsScreen(Context context, String packageName) {
		context.startActivity(getApplicationDetailsIntent(context, packageName));
	}

	public final Intent getApplicationDetailsIntent(Context context, String packageName) {
		Intent intent = new Intent();
		final int apiLevel = Build.VERSION.SDK_INT;
		// From API 9 the public settings action with a "package:<name>" URI is used. Older levels
		// address the settings activity directly and pass the name in an extra.
		if (apiLevel >= 9) {
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts(SCHEME, packageName, null);
			intent.setData(uri);
		} else {
			String nameKey = (apiLevel == 8) ? APP_PKG_NAME_22 : APP_PKG_NAME_21;
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName(APP_DETAILS_PACKAGE_NAME, APP_DETAILS_CLASS_NAME);
			intent.putExtra(nameKey, packageName);
		}

		// Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context.
		// An Activity context is left without flags.
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	/**
	 * Fields are package-private so that AppStore.getPathToApp can read them.
	 */
	public final static class CampaignData {

		final String name;
		final String content;
		final String source;
		final String medium;

		/**
		 * @param name - (utm_campaign) - the name of the campaign.
		 * @param content - (utm_content) - Used for A/B testing and content-targeted ads to differentiate ads or links that point to the same URL.
		 * @param source - (utm_source) - Referral
		 * @param medium - (utm_medium) - The medium of this referral, examples: email,cpc,banner,button,link,clip,image,text, social [RSS]
		 */
		public CampaignData(String name, String content, String source, String medium) {
			this.name = name;
			this.content = content;
			this.source = source;
			this.medium = medium;
		}
	}

	public enum AppStore {
		/**
		 * Only GooglePlay has a beta URL and a store component; Amazon sets just baseUrl.
		 */
		GooglePlay("https://play.google.com/store/apps/details?id=", "https://play.google.com/apps/testing/",
			"com.android.vending", "com.google.android.finsky.activities.MainActivity"), Amazon(
			"http://www.amazon.com/gp/mas/dl/android?p=", null, null, null);

		private final String baseUrl;
		private final String betaUrl;
		private final String storePackageName;
		private final String storeActivityName;

		AppStore(String baseUrl, String betaUrl, String storePackageName, String storeActivityName) {
			this.baseUrl = baseUrl;
			this.storePackageName = storePackageName;
			this.storeActivityName = storeActivityName;
			this.betaUrl = betaUrl;
		}

		public static AppStore getStore() {
			// A case-insensitive match on the device maker; every other maker gets GooglePlay.
			if (Build.MANUFACTURER.toLowerCase().equals("amazon")) {
				return Amazon;
			}
			return GooglePlay;
		}

		public String getBetaLink(String packageName) {
			return betaUrl + packageName;
		}

		/**
		 * With campaign data, the UTM query is built and then encoded as a whole, so its '=' and
		 * '&' can't clash with the store URL. Example: source "app", medium "link", content "c",
		 * name "n" gives "utm_source=app&utm_medium=link&utm_content=c&utm_campaign=n", appended
		 * encoded after "&referrer=".
		 */
		public String getPathToApp(String packageName, CampaignData campaignData) {
			if (campaignData == null) {
				return baseUrl + packageName;
			}
			String trackingString = "utm_source=" + campaignData.source + "&utm_medium=" + campaignData.medium + "&utm_content="
					+ campaignData.content + "&utm_campaign=" + campaignData.name;
			String referrer = Uri.encode(trackingString);
			referrer = "&referrer=" + referrer;
			return baseUrl + packageName + referrer;
		}

		public ComponentName getComponentName() {
			// Returns null when either part is missing (Amazon), so the caller leaves the intent
			// unpinned.
			if (storePackageName != null && storeActivityName != null) {
				return new ComponentName(storePackageName, storeActivityName);
			}
			return null;
		}
	}

	/**
	 * url is final because the anonymous Processor below captures it.
	 */
	public void openExternalLinkInBrowser(Context context, final String url) {
		Uri uri = Uri.parse(url);
		Intent linkIntent = new Intent();
		linkIntent.setAction(Intent.ACTION_VIEW);
		linkIntent.setData(uri);
		try {
			if ((context == null) || (!(context instanceof Activity))) {
				sendCrashlyticsLog("openExternalLinkInBrowser with application:" + url);
				linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplication().startActivity(linkIntent);
			} else {
				sendCrashlyticsLog("openExternalLinkInBrowser with activity:" + url);
				context.startActivity(linkIntent);
			}
		}
		catch (Exception e) {
			sendCrashlyticsLog("openExternalLinkInBrowser:unable to open link:" + url);
			dispatchEvent(CantOpenExternalActivityListener.class, new Processor<CantOpenExternalActivityListener>() {

				@Override
				public void process(CantOpenExternalActivityListener listener) {
					listener.cantOpenExternalActivity(url);
				}
			});
		}
	}

	public void openApplicationInPlayStore(Context context, String packageName) {
		openApplicationInPlayStore(context, packageName, null);
	}

	public void openApplicationInPlayStore(Context context, String packageName, CampaignData campaignData) {
		// Taking either activity context or application context and properly launching
		// playstore according to it.
		if ((context == null) || (!(context instanceof Activity))) {
			openApplicationInPlayStore(packageName, getApplication(), campaignData, Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			// Flag 0 here means setFlags clears any flags on the intent when an Activity starts
			// it.
			openApplicationInPlayStore(packageName, context, campaignData, 0);
		}
	}

	private void openApplicationInPlayStore(String packageName, Context context, CampaignData campaignData, int flags) {
		Uri uri = Uri.parse(store.getPathToApp(packageName, campaignData));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		ComponentName name = store.getComponentName();
		if (name != null) {
			// Pins the intent to the store app; without a component any handler for the URL may
			// open it.
			intent.setComponent(name);
		}

		intent.setFlags(flags);

		// Try to open the play store using store page, if has troubles open using browser.
		try {
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException anfe) {
			// Could not Open app page via playstore
			sendException("Bad Store Link: " + uri.toString() + " activity: " + store.storePackageName + "/"
					+ store.storeActivityName, anfe, false);

			// The retry uses the same URI without a component, so any ACTION_VIEW handler for the
			// https store URL can take it.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);

			browserIntent.setFlags(flags);

			try {
				context.startActivity(browserIntent);
			}
			catch (ActivityNotFoundException browserException) {
				// Unable to open link via android native intent, only reported.
				sendException("Bad Store Link: " + uri.toString(), browserException, false);
			}
		}
	}
}
