/*
 * Settings screen for two WiFi protection options: auto-connecting the VPN on WiFi and a list of
 * trusted networks. Each switch writes its state to the view model, and most changes end with
 * onWifiProtectionSettingsChanged. On API 26 and up, turning trusted networks on first checks GPS
 * and then location permission. It goes through priming dialogs, the system GPS dialog or a
 * permission request, whose answers return through onDialogResult, onActivityResult and
 * onRequestPermissionsResult. Only when both are available does initTrustedNetworksList show the
 * list and start tracking the connected SSID. A refusal or cancel at these steps unchecks the
 * switch. Both switches are disabled unless subscribed, and the premium button calls
 * usePaidFeature(100), whose registered callback enables them.
 */
package com.aldefen.core.views.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.subscription.model.RenlaTecSubscriptionManager;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.util.IntentUtils;
import com.aldefen.core.R;
import com.aldefen.core.manageres.VpnPermissionsManager;
import com.aldefen.core.manageres.VpnWifiConnectivityManager;
import com.aldefen.core.utils.ColorUtils;
import com.aldefen.core.utils.VpnConstants;
import com.aldefen.core.viewhelper.VpnUiHelper;
import com.aldefen.core.views.activities.base.VpnBaseActivity;
import com.aldefen.core.views.adapters.VpnTrustedNetworksAdapter;
import com.aldefen.core.manageres.OpenVpnManager;

public class VpnWifiProtectionSettingsActivity extends VpnBaseActivity implements RenlaTecDialogListener {

	private SwitchCompat mAutoWifiSwitchBtn;
	private TextView mAutoWifiDesc;

	private SwitchCompat mTrustedNetworkSwitchBtn;
	private TextView mTrustedNetworkDesc;
	private TextView mConnectedNetworkTV;
	private TextView mConnectedNetworkTitleTV;
	private TextView mConnectedNetworkAddTV;
	private ImageView mConnectedNetworkAddIcon;
	private RecyclerView mRecyclerView;
	private ConstraintLayout mAddNetworkBtn;

	private VpnTrustedNetworksAdapter mTrustedNetworksAdapter;

	private View mTrustedNetworkContainer;

	/**
	 * Visible only to non-subscribers. A click calls usePaidFeature(100), which matches the
	 * callback registered in onCreate.
	 */
	private Button mPremiumBtn;

	/**
	 * This indicate which network is the user now connect to
	 */
	private String mConnectedNetworkSSID;
	/**
	 * This indicate which network the user want to remove
	 */
	private String mTrustedNetworkToRemove;

	@Override
	protected VpnConstants.VpnDoor getVpnDoor() {
		return VpnConstants.VpnDoor.SECURE_WIFI_LOCATION;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.aldefen_wifi_protection_settings_layout);

		initView();

		// initView has already run, so the views that updateSubscriptionUI touches exist. The
		// callback passes true instead of reading the subscription state again.
		setPaidFeature(100, args -> updateSubscriptionUI(true));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == OpenVpnManager.REQUEST_VPN_PERMISSIONS) {
			// in the result of asking for Auto Connect to Wifi (by VPN Service)
			if (resultCode == Activity.RESULT_OK) {
				mVpnViewModel.onWifiProtectionSettingsChanged(this);
			} else {
				// setChecked(false) fires the switch listener when the state changes, so false is
				// also written to the view model and the settings change is reported.
				mAutoWifiSwitchBtn.setChecked(false);
			}

		} else if (requestCode == VpnPermissionsManager.REQUEST_CODE_GPS) {
			// In the result of asking for turn on GPS
			if (resultCode == Activity.RESULT_OK) {
				onGPSLocationChanged(true);
			} else {
				// Unchecking runs the trusted switch listener, which saves false, disables the
				// trusted UI and reports the change.
				mTrustedNetworkSwitchBtn.setChecked(false);
			}

		} else if (requestCode == IntentUtils.REQUEST_OPEN_APP_SETTINGS) {
			// Coming back from app settings checks the switch again. If it was off, the listener
			// repeats the GPS and permission checks. If it was already on, setChecked makes no
			// change and nothing runs.
			mTrustedNetworkSwitchBtn.setChecked(true);
		}
	}


	@Override
	protected void initView() {
		super.initView();

		VpnUiHelper.getInstance().showToolbar(this, true, getString(R.string.aldefen_auto_wifi_settings_title), false);

		// Both init methods and the premium button lookup must come before updateSubscriptionUI,
		// which enables or disables their views.
		initAutoWifi();
		initTrustedNetwork();

		mPremiumBtn = findViewById(R.id.premiumBtn);
		mPremiumBtn.setOnClickListener(view -> usePaidFeature(100));

		updateSubscriptionUI(RenlaTecSubscriptionManager.instance().isSubscribed());

		observeOpenVpnConnectionStatus();

	}

	private void initAutoWifi() {
		mAutoWifiDesc = findViewById(R.id.autoWifiDesc);
		mAutoWifiSwitchBtn = findViewById(R.id.autoWifiSwitchBtn);
		// The listener also runs on programmatic setChecked, including from the LiveData observer
		// below. A state that differs from the switch's state is written back to the view model.
		// If that emits the same value again, setChecked sees no change and the chain stops.
		mAutoWifiSwitchBtn.setOnCheckedChangeListener((compoundButton, isChecked) -> {
			mVpnViewModel.updateAutoWifiConnectionStateAndNotifyObservers(isChecked);
			mVpnViewModel.onWifiProtectionSettingsChanged(this);
		});

		mVpnViewModel.getAutoWifiStateLiveData().observe(this,state -> {
			mAutoWifiSwitchBtn.setChecked(state);
		});
	}

	private void initTrustedNetwork() {
		mTrustedNetworkContainer = findViewById(R.id.trustedNetworkContainer);
		mTrustedNetworkDesc = findViewById(R.id.trustedNetworkDesc);
		mTrustedNetworkSwitchBtn = findViewById(R.id.trustedNetworkSwitchBtn);
		mTrustedNetworkSwitchBtn.setOnCheckedChangeListener((compoundButton, isChecked) -> {
			// The state is saved before disableEnableTrustedUI, which reads the switch's checked
			// state.
			mVpnViewModel.saveTrustedNetworkStateInMemory(isChecked);

			disableEnableTrustedUI();

			if (isChecked) {
				// From API 26 (O) the GPS and permission path decides whether the list opens.
				// Below that, the list opens at once.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					VpnPermissionsManager.getInstance().isGPSLocationEnable(this, this::onGPSLocationChanged);
				} else { // No need to get Location and Fine Permission
					initTrustedNetworksList();
				}
			} else {
				// Turning the option off only reports the change. The list container stays as it
				// was.
				mVpnViewModel.onWifiProtectionSettingsChanged(this);
			}
		});

		mConnectedNetworkTV = findViewById(R.id.network);
		mConnectedNetworkTitleTV = findViewById(R.id.connectedNetworkTitle);
		mConnectedNetworkAddTV = findViewById(R.id.add);
		mConnectedNetworkAddIcon = findViewById(R.id.icAdd);
		mAddNetworkBtn = findViewById(R.id.addNetworkBtn);
		mAddNetworkBtn.setOnClickListener(v -> {
			// mConnectedNetworkSSID is set by updateConnectedNetworkUI, so this adds the network
			// shown in the connected row. The button is hidden right after, until the next
			// visibility update.
			mVpnViewModel.addTrustedNetwork(mConnectedNetworkSSID);
			mAddNetworkBtn.setVisibility(View.GONE);
			mVpnViewModel.onWifiProtectionSettingsChanged(this);
		});

		boolean isTrustedNetworkAlreadyEnable = mVpnViewModel.getTrustedNetworkStateFromMemory();
		// When the saved state differs from the switch's current state, the listener above runs.
		// So a saved true repeats the location checks each time the screen opens.
		mTrustedNetworkSwitchBtn.setChecked(isTrustedNetworkAlreadyEnable);
	}

	/**
	 * Called with the GPS state by isGPSLocationEnable, and with true when the system GPS dialog
	 * returns RESULT_OK.
	 */
	private void onGPSLocationChanged(boolean isLocationEnabled) {
		boolean permissionIsEnabled = VpnPermissionsManager.getInstance().checkLocationPermission(this);

		// GPS off opens the dialog that turns GPS on, whose result is REQUEST_CODE_GPS. GPS on without
		// permission opens the permission request instead.
		if (isLocationEnabled && permissionIsEnabled) {
			// Do nothing. Everything is ready.
		} else if (!isLocationEnabled || !permissionIsEnabled) {
			// Example: GPS off uses this tag even if permission is also missing, and its button 0
			// turns on GPS. GPS on with permission missing switches to
			// "dialog_location_permissions", whose button 0 requests the LOCATION permission.
			String dialogTag = "dialog_gps_location_permissions";
			if (isLocationEnabled) {
				dialogTag = "dialog_location_permissions";
			}

			VpnUiHelper.getInstance().displayGPSLocationPermissionsPrimingDialog(this, dialogTag);
		}

		if (isLocationEnabled && permissionIsEnabled) {
			initTrustedNetworksList();
		}
	}

	private void updateSubscriptionUI(boolean isSubscribed) {
		// This changes only whether the controls respond, not their checked state.
		mAutoWifiSwitchBtn.setEnabled(isSubscribed);
		mAutoWifiDesc.setEnabled(isSubscribed);

		mTrustedNetworkSwitchBtn.setEnabled(isSubscribed);
		mTrustedNetworkDesc.setEnabled(isSubscribed);

		// The trusted-network row and list also depend on the switch, so they are recomputed
		// rather than set from isSubscribed alone.
		disableEnableTrustedUI();

		mPremiumBtn.setVisibility(isSubscribed ? View.GONE : View.VISIBLE);

	}

	private void updateAddNetworkBtnVisibility() {
		// Hidden when the current network is already trusted, since there is nothing left to add.
		if (mVpnViewModel.isCurrentlyConnectedToTrustedNetwork()) {
			mAddNetworkBtn.setVisibility(View.GONE);
		} else {
			mAddNetworkBtn.setVisibility(View.VISIBLE);
		}
	}

	private void initTrustedNetworksList() {
		// Starts two observers. The trusted-list one rebuilds the adapter on each emission, and
		// the connectivity one refreshes the connected network row.
		mTrustedNetworkContainer.setVisibility(View.VISIBLE);

		mRecyclerView = findViewById(R.id.trustedNetworkList);

		mVpnViewModel.getTrustedNetworksLiveData().observe(this, trustedNetworks -> {
			mTrustedNetworksAdapter = new VpnTrustedNetworksAdapter(this, trustedNetworks, ssid -> {
				// The SSID is kept until the remove dialog is answered, because onDialogResult
				// reads it.
				mTrustedNetworkToRemove = ssid;
				VpnUiHelper.getInstance().displayRemoveTrustedNetworkDialog(VpnWifiProtectionSettingsActivity.this, mTrustedNetworkToRemove);
			});

			mRecyclerView.setAdapter(mTrustedNetworksAdapter);
			mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

			// Apply the current enabled state to the list items.
			disableEnableTrustedUI();
		});

		mVpnViewModel.getWiFiConnectivityObservable().observe(this, isConnectedToNetwork -> updateConnectedNetworkUI());

		mVpnViewModel.onWifiProtectionSettingsChanged(this);
	}

	private void updateConnectedNetworkUI() {
		// The SSID can be empty. The text then keeps its previous value, but the row and its title
		// are hidden below.
		mConnectedNetworkSSID = VpnWifiConnectivityManager.getWifiSSID(this);

		if (!TextUtils.isEmpty(mConnectedNetworkSSID)) {
			mConnectedNetworkTV.setText(mConnectedNetworkSSID);
		}

		int visibility = View.GONE;
		if (!TextUtils.isEmpty(mConnectedNetworkSSID)) {
			visibility = View.VISIBLE;
		}
		findViewById(R.id.connectedNetwork).setVisibility(visibility);
		mConnectedNetworkTitleTV.setVisibility(visibility);

		updateAddNetworkBtnVisibility();
	}

	private void disableEnableTrustedUI() {
		boolean isSubscribed = RenlaTecSubscriptionManager.instance().isSubscribed();

		// Both conditions are needed. Subscribed with the switch off disables the controls, and so
		// does the switch on without a subscription.
		boolean enable = mTrustedNetworkSwitchBtn.isChecked() && isSubscribed;

		mConnectedNetworkTitleTV.setEnabled(enable);
		mConnectedNetworkTV.setEnabled(enable);
		mConnectedNetworkAddTV.setEnabled(enable);
		mAddNetworkBtn.setEnabled(enable);

		if (enable) {
			ColorUtils.removeColorFilter(mConnectedNetworkAddIcon);
			// The adapter stays null until the first trusted-list emission, and that observer
			// calls this method again after creating it.
			if (mTrustedNetworksAdapter != null) {
				mTrustedNetworksAdapter.enableView();
			}

		} else {
			ColorUtils.disableUI(this, mConnectedNetworkAddIcon);
			if (mTrustedNetworksAdapter != null) {
				mTrustedNetworksAdapter.disableView();
			}

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// The permissions manager handles every request code, but its result is used only for the
		// location request below.
		boolean permissionIsEnabled = VpnPermissionsManager.getInstance().handleRequestPermissionResult(this, requestCode);

		// Only REQUEST_CODE_LOCATION is acted on here. Other codes are passed to the permissions manager and
		// nothing more.
		if (requestCode == VpnPermissionsManager.REQUEST_CODE_LOCATION) {
			if (permissionIsEnabled) {
				initTrustedNetworksList();
			} else {
				// Unchecking runs the switch listener, so the off state is saved and reported.
				mTrustedNetworkSwitchBtn.setChecked(false);
			}
		}
	}

	@Override
	public void onDialogResult(String tag, int btnIndex, Bundle payload) {
		super.onDialogResult(tag, btnIndex, payload);

		// vpn_permissions_dialog is answered by VpnBaseActivity.
		if (tag.equals("dialog_remove_trusted_network")) {
			if (btnIndex == 0) {
				// Uses the SSID stored when the remove dialog was opened, then clears it.
				mVpnViewModel.removeTrustedNetwork(mTrustedNetworkToRemove);
				mTrustedNetworkToRemove = null;
				// Removing a network may make the current network untrusted again, so the add
				// button may need to come back.
				updateAddNetworkBtnVisibility();
				mVpnViewModel.onWifiProtectionSettingsChanged(this);
			}

		} else if (tag.equals("dialog_trusted_network_force_disconnect")) {
			if (btnIndex == 0) {
				mVpnViewModel.onTrustedNetworkForceDisconnectBtnClicked();
			}
		} else if (tag.equals("dialog_location_permissions")) {
			if (btnIndex == 0) {
				VpnPermissionsManager.getInstance().requestPermission(this, VpnPermissionsManager.Permission.LOCATION);
			}

		} else if (tag.equals("dialog_gps_location_permissions")) {
			if (btnIndex == 0) {
				VpnPermissionsManager.getInstance();
				VpnPermissionsManager.getInstance().turnOnGPSLocation(this);
			}
		} else if (tag.equals("dialog_permissions_settings")) {
			// Button 0 opens app settings. On return, onActivityResult checks the trusted switch
			// again. Any other button closes the screen.
			if (btnIndex == 0) {
				IntentUtils.openAppSettings(this);
			} else {
				finish();
			}
		}
	}

	@Override
	public void onDialogCancel(String tag, Bundle payload) {
		super.onDialogCancel(tag, payload);

		// Cancelling the VPN permission dialog turns auto WiFi off. Cancelling either location
		// priming dialog turns trusted networks off. Other tags reach only the base class.
		if (tag.equals("vpn_permissions_dialog")) {
			mAutoWifiSwitchBtn.setChecked(false);
		} else if (tag.equals("dialog_gps_location_permissions")
				|| tag.equals("dialog_location_permissions")) {
			mTrustedNetworkSwitchBtn.setChecked(false);
		}

	}
}
