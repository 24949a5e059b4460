/*
 * Fetches service data from the server and stores the script URL, script version and feature flags
 * in preferences. It tracks load progress through dataLoadingState. init resolves the managers
 * that every other method uses, and it opens the environment picker when no environment can be
 * found. getServicesFromServer is the asynchronous path: on success or a 304 it notifies
 * OnDataLoadedListener listeners, and on other failures it shows a retry dialog.
 * checkForScriptUpdateSync blocks for at most 5 seconds for the same response, and it only updates
 * preferences.
 */
package com.renlatec.old.mypermissions.managers;

import android.util.Log;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.util.DebugLevelManager;
import com.renlatec.old.mypermissions.consts.Environments;
import com.renlatec.old.mypermissions.consts.NetworkError;
import com.renlatec.old.mypermissions.managers.dialogManager.V4_DialogsManager;
import com.renlatec.old.mypermissions.managers.httpManager.HttpRequest;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.ui.BaseDialogFragment;
import com.renlatec.old.mypermissions.ui.BaseManager;
import com.renlatec.old.mypermissions.ui.MiniCyImpl;
import com.renlatec.old.mypermissions.v4.managers.serverApi.ServerAPIManager;
import com.renlatec.old.mypermissions.v4.managers.serverApi.ServicesResponseListener;

public class DataLoader extends BaseManager{
	private V4_PreferencesManager preferencesManager;
	private PermissionsManager permissionsManager;
	private V4_DialogsManager dialogsManager;
	/**
	 * Declared volatile so that a state written inside a response callback is seen by
	 * hasLoadDataInSession and getServicesFromServer on other threads.
	 */
	private volatile ServerDataState dataLoadingState = ServerDataState.NotLoaded;
	private ServerAPIManager serverApiManager;

	public interface OnDataLoadedListener {
		void onDataLoaded();
	}

	enum ServerDataState {
		NotLoaded, Loading, Loaded
	}

	@Override
	protected void init() {
		dialogsManager = getManager(V4_DialogsManager.class);
		preferencesManager = getManager(V4_PreferencesManager.class);
		permissionsManager = getManager(PermissionsManager.class);
		serverApiManager = getManager(ServerAPIManager.class);


		// With no environment there is nothing to fetch from, so the picker opens and init stops
		// here.
		if (promptForEnvironment()) {
			dialogsManager.openEnvironmentsDialog();

			logDebug("No Environment");
			//todo - make sure it will spawn again on gcm/upgrade that is first page is loaded

			return;
		}


		if (preferencesManager.hasScriptsDataCached.get()) {
			logDebug("Data Already Cached");
			//todo - if data state is not loaded - spawn request for updated version?
		}
	}

	/**
	 * Returns true only when no environment is stored and none can be derived. Production builds
	 * use Production; other builds use the certificate's environment. A derived value is stored,
	 * so later calls return false early. Every call first resets dataLoadingState to NotLoaded.
	 */
	public boolean promptForEnvironment() {
		dataLoadingState = ServerDataState.NotLoaded;
		if (preferencesManager.currentEnvironment.get() != null) {
			return false;
		}

		MiniCyImpl.Environment environment;
		if (DebugLevelManager.instance().isProduction()) {
			environment = Environments.Production;
		} else {
			environment = getMiniCy().getCertificate().getEnvironment();
		}
		if (environment == null) {
			return true;
		} else {
			preferencesManager.currentEnvironment.set((Environments) environment);
			return false;
		}
	}

	/**
	 * Because this method and promptForEnvironment both reset the state to NotLoaded, the Loading
	 * check in getServicesFromServer does not stop a request started from here.
	 */
	public void loadData() {
		Log.d("scriptbug", "loadData");
		dataLoadingState = ServerDataState.NotLoaded;
		if (promptForEnvironment()) {
			logDebug("No Environment");
			return;
		}

		getServicesFromServer();
	}

	/**
	 * Blocks the caller until a response arrives or 5 seconds pass. On success it runs
	 * processResponse but leaves dataLoadingState alone and does not notify listeners.
	 */
	public void checkForScriptUpdateSync() {
		Log.d("scriptbug", "checkForScriptUpdateSync");

		final Object syncObj = new Object();
		final boolean[] done = new boolean[1];

		ServicesResponseListener servicesResponseListener = new ServicesResponseListener() {
			@Override
			public void onRequestCompleted(ServerServicesDataBean jsonObject) {
				logDebug("checkForScriptVersionSync onRequestCompleted");
				Log.d("scriptbug", "checkForScriptUpdateSync success");
				processResponse(jsonObject);

				Log.d("scriptbug", "checkForScriptVersionSync scriptNeedsUpdate: " + preferencesManager.scriptNeedsUpdate.get());

				synchronized (syncObj) {
					done[0] = true;
					syncObj.notify();
				}
				Log.d("scriptbug", "checkForScriptVersionSync.onRequestCompleted bridgeScriptUrl " + preferencesManager.bridgeScriptUrl.get() + " currentScriptVersion " + preferencesManager.currentScriptVersion.get());

			}

			@Override
			public void onError(HttpRequest jsonObject) {
				logError("checkForScriptVersionSync onError: " + jsonObject.getResponseCode());
				Log.d("scriptbug", "onError " + jsonObject.getResponseCode());
				synchronized (syncObj) {
					done[0] = true;
					syncObj.notify();
				}
			}
		};
		serverApiManager.fetchDataJsonFromServer(servicesResponseListener, false);


		Log.d("scriptbug", "checkForScriptVersionSync waiting");
		try {
			synchronized (syncObj) {
				// The done flag is checked under the same lock the callbacks use, so a response
				// that arrives before the wait starts is not missed.
				if (!done[0]) {
					syncObj.wait(5000);
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			logError("checkForScriptVersionSync timeout");

			Log.d("scriptbug", "timeout");
		}
		Log.d("scriptbug", "done");

	}

	/**
	 * True only after dispatchDataLoaded has run, and false again once any later reset sets the
	 * state to NotLoaded.
	 */
	public boolean hasLoadDataInSession() {
		logDebug("hasLoadDataInSession: " + dataLoadingState);

		return (dataLoadingState == ServerDataState.Loaded);
	}

	/**
	 * Does nothing outside debug builds; since it does not reset the state, it is skipped while a
	 * request is loading.
	 */
	public void debug_forceLoadData() {
		if (!isDebug()) {
			return;
		}

		getServicesFromServer();
	}

	/**
	 * Marks scriptNeedsUpdate when the stored URL or version is missing or differs from the
	 * response; for example, a stored version of "1" against a response of "2" sets it. It never
	 * clears the flag. It then overwrites the stored values, forces evpnEnabled on, and marks the
	 * data as cached.
	 */
	private void processResponse(ServicesResponseListener.ServerServicesDataBean jsonObject) {
		String currentBridgeUrl = preferencesManager.bridgeScriptUrl.get();
		String currentVersion = preferencesManager.currentScriptVersion.get();
		final String bridgeUrl = jsonObject.getBridgeUrl();
		final String version = jsonObject.getVersion();

		if (currentBridgeUrl == null  || currentVersion == null
				|| !currentBridgeUrl.equals(bridgeUrl)  || !currentVersion.equals(version)) {
			preferencesManager.scriptNeedsUpdate.set(true);

		}
		logDebug("processResponse scriptNeedsUpdate: " + preferencesManager.scriptNeedsUpdate.get());


		preferencesManager.bridgeScriptUrl.set(bridgeUrl);
		preferencesManager.currentScriptVersion.set(version);
		permissionsManager.processPermissionsUpdates(jsonObject);

		preferencesManager.userTrackerEnabled.set(jsonObject.isUserTrackerEnabled());
		preferencesManager.pfrEnabled.set(jsonObject.getFeatureFlags().getPFR().isEnabled());
		preferencesManager.evpnEnabled.set(true);

		preferencesManager.hasScriptsDataCached.set(true);
	}


	/**
	 * Skips the request while one is already Loading; otherwise it marks Loading before sending.
	 */
	private void getServicesFromServer() {
		logDebug("getServicesFromServer: " + dataLoadingState);
        if (dataLoadingState == ServerDataState.Loading) {
			return;
		}

		dataLoadingState = ServerDataState.Loading;
		ServicesResponseListener servicesResponseListener = new ServicesResponseListener() {
			@Override
			public void onRequestCompleted(ServerServicesDataBean jsonObject) {

				processResponse(jsonObject);

				// Clearing the stored bridge script happens after processResponse has saved the
				// new URL and version, and before the script parameters are updated.
				preferencesManager.bridgeScript.set(null);

				getManager(ScriptManager.class).updateScriptParams();
                dispatchDataLoaded();

				Log.d("scriptbug", "getServicesFromServer bridgeScriptUrl " + preferencesManager.bridgeScriptUrl.get() + " currentScriptVersion " + preferencesManager.currentScriptVersion.get());

            }

			// The Loaded state is set only after the listeners are dispatched.
			private void dispatchDataLoaded() {
				dispatchEvent(OnDataLoadedListener.class, true, new Processor<OnDataLoadedListener>() {
					@Override
					public void process(OnDataLoadedListener listener) {
						listener.onDataLoaded();
					}
				});

				dataLoadingState = ServerDataState.Loaded;
			}

			@Override
			public void onError(HttpRequest response) {
				logDebug("onError: " + response.getResponseCode());

				Log.d("scriptbug", "getServicesFromServer onError " + response.getResponseCode());
				int responseCode = response.getResponseCode();
				// A 304 counts as success: listeners run and the state becomes Loaded, but the
				// stored preferences are left unchanged.
				if (responseCode == 304) {
					dispatchDataLoaded();
					return;
				}
				// Only unknown network exceptions are reported. Responses without an exception are
				// reported with their status code, for example
				// "/V4/ApiError/ServerError/<name>/500".
				Throwable throwable = response.getException();
				if (throwable != null) {
					NetworkError error = NetworkError.getErrorFromException(throwable);
					if (error == NetworkError.Unknown) {
						sendView(String.format("/v4/Debug/NetworkError/%s/%s", response.getName(), throwable.getClass().getSimpleName()));
					}
				} else {
					sendView(String.format("/V4/ApiError/ServerError/%s/%s", response.getName(), ""+response.getResponseCode()));
				}
				// Resetting to NotLoaded lets a retry start a new request.
				dataLoadingState = ServerDataState.NotLoaded;
				//if there is a script we don't need to show the error.
				if (preferencesManager.bridgeScript.get() != null) {
					return;
				}

				NetworkError networkError = NetworkError.getErrorFromException(throwable);
				// When the dialog id equals ButtonDialog_Dev, the environments dialog opens; any
				// other click retries through loadData.
				BaseDialogFragment.OnDialogButtonClickListener clickListener = new BaseDialogFragment.OnDialogButtonClickListener() {
					@Override
					public void onDialogButtonClicked(int buttonId, int dialogId) {
						if (dialogId == R.id.ButtonDialog_Dev) {
							dialogsManager.openEnvironmentsDialog();
							return;
						}
						Log.d("scriptbug", "onError");

						loadData();
					}
				};

				dialogsManager.showNetworkErrorDialog(networkError, clickListener);
			}
		};

		serverApiManager.fetchDataJsonFromServer(servicesResponseListener, false);
	}
}
