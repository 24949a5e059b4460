/*
 * Runs a first scan of the device's Android services from a shield progress view and animates the
 * screen between a pre-scan state and a scanning state. onViewCreated wires the views and builds
 * the terms fragment, onActivityCreated attaches it, and a tap on the shield starts
 * ScriptManager.scanServices. Taps are ignored until DataLoader reports data loaded this session;
 * onDataLoaded then swaps the loading label for the start label. The isScanning flag is shared by
 * the tap handler, back handling and the scan callbacks. Success reaches OnDeviceScannedListener
 * no sooner than ten seconds after the start, and an error restores the pre-scan state and shows a
 * network error dialog.
 */
package com.renlatec.old.mypermissions.v4.ui.scanDevice;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.AnimationListenerImpl;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.mypermissions.core.utils.Log;
import com.renlatec.old.mypermissions.consts.ApplicationType;
import com.renlatec.old.mypermissions.consts.NetworkError;
import com.renlatec.old.mypermissions.managers.DataLoader;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.managers.dialogManager.V4_DialogsManager;
import com.renlatec.old.mypermissions.managers.scriptExecuter.BridgeListenerImpl;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.ui.BaseDialogFragment;
import com.renlatec.old.mypermissions.ui.BaseFragment;
import com.renlatec.old.mypermissions.utils.ProgressAnimator;
import com.renlatec.old.mypermissions.v4.customViews.imageProgress.V4_ShieldProgressOld;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.ui.drawerRoot.DrawerAPI;

public class FragmentV4_ScanDevice extends BaseFragment implements View.OnClickListener, DataLoader.OnDataLoadedListener{
	private V4_ShieldProgressOld shieldProgress;
	/**
	 * Set by onClick and cleared only by the scan error callback; it blocks repeated taps, makes
	 * back go to the home screen, and lets onScanCompleted ignore a scan that has already failed.
	 */
	private boolean isScanning;
	private View startScan;
	private TextView loadingLabel;
	private TextView topLabel;
	private ProgressAnimator animator;
	private FragmentV4_TermsAndPrivacy termsAndPrivacyFragment;
	/**
	 * Wall-clock milliseconds at scan start, used to hold back the completion event until ten
	 * seconds have passed.
	 */
	private long startedScan;
	private View freeTrialLayout;

	/**
	 * Event sent through dispatchEvent once a device scan completes; FragmentV4_ScanDeviceAnim
	 * dispatches the same event.
	 */
	public interface OnDeviceScannedListener{
		void onDeviceScanCompleted();
	}

	public static FragmentV4_ScanDevice newInstance() {
		return newInstance(true);
	}

	/**
	 * When isProvider is false the terms-action key is never stored, so the getInt lookup in
	 * onViewCreated falls back to Bundle's default of 0.
	 */
	public static FragmentV4_ScanDevice newInstance(boolean isProvider) {
		FragmentV4_ScanDevice fragment = new FragmentV4_ScanDevice();
		Bundle args = new Bundle();
		if(isProvider) args.putInt("Key_TermsActionResId", R.string.V4_ScanYourDevice_SCAN_NOW);
		fragment.setArguments(args);
		return fragment;
	}

	public FragmentV4_ScanDevice() {
		super(R.layout.v4_fragment__scan_device_with_trial,"/v4/PM/ScanNow");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The animator exists before any view does; onViewCreated later hands it the shield view
		// to drive.
		animator = new ProgressAnimator();
		addListener(animator);
	}

	@Override       
	protected void onViewCreated(View view) {
		super.onViewCreated(view);
		logDebug("onViewCreated");
		shieldProgress = (V4_ShieldProgressOld) view.findViewById(R.id.ShieldProgress);
		startScan = rootView.findViewById(R.id.Label_StartScan);
		startScan.setVisibility(View.INVISIBLE);
		topLabel = (TextView) view.findViewById(R.id.ScanDeviceLabel2);
		freeTrialLayout = view.findViewById(R.id.FreeTrial_Layout);
		freeTrialLayout.setVisibility(View.INVISIBLE);
		loadingLabel = (TextView) view.findViewById(R.id.Label_Loading);
		int days = getManager(V4_RuntimeManager.class).getNumberOfFreeDays();
		TextView freeTrialLabel = (TextView) view.findViewById(R.id.EnjoyTrialLabel);
		freeTrialLabel.setText(getStringAsHtml(R.string.V4_FirstScan_EnjoyTrial, days));
		shieldProgress.setOnClickListener(this);
		animator.setProgressable(shieldProgress);
		// If data was already loaded earlier in the session, the start label is shown at once with
		// no fade, but only while no scan is running.
		if(getManager(DataLoader.class).hasLoadDataInSession()){
			loadingLabel.setVisibility(View.INVISIBLE);
			startScan.setVisibility(isScanning ? View.INVISIBLE : View.VISIBLE);
		}
		// The terms fragment is only created here and attached in onActivityCreated;
		// changeStateToScanning animates its root view, so that view must exist before the first
		// tap.
		termsAndPrivacyFragment = FragmentV4_TermsAndPrivacy.newInstance(getArguments().getInt("Key_TermsActionResId"), true, R.id.RootFrame);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getChildFragmentController().replaceFragment(termsAndPrivacyFragment, R.id.Fragment_TermsAndPrivacy, false, null);
		// The drawer is locked here and again on every resume, so it stays locked when the
		// fragment returns to the foreground.
		dispatchEvent(DrawerAPI.class, new Processor<DrawerAPI>() {
			@Override
			public void process(DrawerAPI api) {
				api.lockDrawer();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Log.d(TAG,"clicked scan");
		// Tapping does nothing until session data is loaded or while a scan is already running.
		if(!getManager(DataLoader.class).hasLoadDataInSession()) return;
		if(isScanning) return;
		isScanning = true;
		animator.animate(300, 300, 0, 3000, 1);
		// The shield animation loops until the error callback turns repetition off.
		animator.repeat(true);
		changeStateToScanning();
		// This only has an effect if the loading label is still visible.
		hideLoadingLabelShowScanNow();
		scanAndroidService();
	}

	@Override
	public void onResume() {
		super.onResume();
		dispatchEvent(DrawerAPI.class, new Processor<DrawerAPI>() {
			@Override
			public void process(DrawerAPI api) {
				api.lockDrawer();
			}
		});
	}

	@Override
	protected boolean onBackPressed() {
		// During a scan, back sends the user to the home screen rather than leaving this screen.
		// The press is reported as handled only while scanning.
		if(isScanning){
			Intent startMain = new Intent();
			startMain.setAction("android.intent.action.MAIN");
			startMain.addCategory("android.intent.category.HOME");
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
		}
		return isScanning;
	}

	private void scanAndroidService() {
		Log.d(TAG,"scanAndroidService() called with: " + "");
		startedScan = System.currentTimeMillis();
		getManager(ScriptManager.class).scanServices(new BridgeListenerImpl(){
			@Override
			public void onAccountScanned(DB_Account account) {
				super.onAccountScanned(account);
				logInfo("Android first scan completed");
			}

			@Override
			public void onScanCompleted() {
				// Completion is ignored when isScanning was already cleared by the error path.
				if(!isScanning) return;
				// Before notifying listeners, it filters by Android, refreshes the protection
				// level and schedules the online scan.
				getManager(V4_RuntimeManager.class).setFilterBy(ServiceType.Android);
				getManager(V4_RuntimeManager.class).updateProtectionLevel();
				getManager(ScriptManager.class).scheduleOnlineScan();
				// report completion no earlier than ten seconds after the scan started
				long t = 1000 * 10 - (System.currentTimeMillis() - startedScan);
				// For example, a scan that took 3,200 ms gives t = 10000 − 3200 = 6800 ms of
				// delay. A scan that took 12 s gives a negative t, which is clamped to 1 ms so the
				// event fires almost at once.
				if(t <= 0) t = 1;

				// The completion event is delivered on the UI thread after t milliseconds.
				postOnUI(new Runnable() {
					@Override
					public void run() {
						dispatchEvent(OnDeviceScannedListener.class, new Processor<OnDeviceScannedListener>() {
							@Override
							public void process(OnDeviceScannedListener listener) {
								listener.onDeviceScanCompleted();
							}
						});
					}
				}, t);
			}

			@Override
			public void onError(final Throwable throwable) {
				super.onError(throwable);
				logError("Android first scan error", throwable);
				animator.repeat(false);
				animator.animate(300, 300, 300, 3000, 1);
				postOnUI(new Runnable() {
					@Override
					public void run() {
						changeStateToPreScanning();
						final V4_DialogsManager dialogsManager = getManager(V4_DialogsManager.class);
						dialogsManager.showNetworkErrorDialog(NetworkError.getErrorFromException(throwable), new BaseDialogFragment.OnDialogButtonClickListener() {
							@Override
							public void onDialogButtonClicked(int dialogId, int buttonId) {
								// The developer button opens the environments dialog, and cancel
								// and positive do nothing. Any other button retries by simulating
								// a tap on the shield one second later.
								if(buttonId == R.id.ButtonDialog_Dev){
									dialogsManager.openEnvironmentsDialog();
								}
								else if(buttonId == R.id.ButtonDialog_Cancel){
								}
								else if(buttonId==DialogInterface.BUTTON_POSITIVE){
								}
								else{
									postOnUI(new Runnable() {
										@Override
										public void run() {
											onClick(shieldProgress);
										}
									}, 1000);
								}
							}
						});
					}
				},300);
				// Cleared right away on the callback's thread, before the delayed dialog runs, so
				// the retry tap passes onClick's guard.
				isScanning = false;
			}
		},new ScriptManager.DB_AccountUniqueId(ServiceType.Android, ""));
	}

	@Override
	public void onDataLoaded() {
		logDebug("OnDataLoaded");
		hideLoadingLabelShowScanNow();
	}

	/**
	 * Fades the loading label out over 200 ms and then fades the start label in over 200 ms. It
	 * returns early when the loading label is no longer visible, so a second call does not replay
	 * the sequence.
	 */
	private void hideLoadingLabelShowScanNow() {
		if (loadingLabel.getVisibility() != View.VISIBLE) return;
		setAnimationToView(loadingLabel, R.anim.v4_fade_out, 200, new AnimationListenerImpl() {
			@Override
			public void onAnimationEnd(Animation animation) {
				loadingLabel.setVisibility(View.INVISIBLE);
				setAnimationToView(startScan, R.anim.v4_fade_in, 200, new AnimationListenerImpl() {
					@Override
					public void onAnimationEnd(Animation animation) {
						super.onAnimationEnd(animation);
						startScan.setVisibility(View.VISIBLE);
					}	
				});
			}
		});
	}

	/**
	 * Starts three animations in parallel. The start label fades out; the top label shrinks, takes
	 * the two-line scanning text and grows back; the terms view shrinks away, and after that the
	 * free-trial layout fades in only when the application type enables it.
	 */
	private void changeStateToScanning(){
		setAnimationToView(startScan, R.anim.v4_fade_out, 500, new AnimationListenerImpl() {
			@Override
			public void onAnimationEnd(Animation animation) {
				startScan.setVisibility(View.INVISIBLE);
			}
		});
		setAnimationToView(topLabel, R.anim.v4_scale_out_center_xy__vertically, 250, new AnimationListenerImpl() {
			@Override
			public void onAnimationEnd(Animation animation) {
				topLabel.setVisibility(View.INVISIBLE);
				// The scanning text joins two string resources with a newline.
				topLabel.setText(getString(R.string.V4_ScanningYourDevice_Label1)+"\n"+getString(R.string.V4_ScanningYourDevice_Label2));
				setAnimationToView(topLabel, R.anim.v4_scale_in_center_xy__vertically, 250, new AnimationListenerImpl() {
					@Override
					public void onAnimationStart(Animation animation) {
						topLabel.setVisibility(View.VISIBLE);
					}
				});
			}
		});
		setAnimationToView(termsAndPrivacyFragment.getRootView(), R.anim.v4_scale_out_center_xy__vertically, 250, new AnimationListenerImpl() {
			@Override
			public void onAnimationEnd(Animation animation) {
				termsAndPrivacyFragment.getRootView().setVisibility(View.INVISIBLE);
				if(ApplicationType.getType().showFreeTrial){
					setAnimationToView(freeTrialLayout, R.anim.v4_fade_in, 250, new AnimationListenerImpl() {
						@Override
						public void onAnimationStart(Animation animation) {
							freeTrialLayout.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		});
	}

	/**
	 * Reverses changeStateToScanning. The start label fades back in and the top label returns to
	 * the pre-scan text. The free-trial layout fades out before the terms view scales back in.
	 */
	private void changeStateToPreScanning(){
		setAnimationToView(startScan, R.anim.v4_fade_in, 500, new AnimationListenerImpl() {
			@Override
			public void onAnimationEnd(Animation animation) {
				startScan.setVisibility(View.VISIBLE);
			}
		});
		setAnimationToView(topLabel, R.anim.v4_scale_out_center_xy__vertically, 250, new AnimationListenerImpl() {
			@Override
			public void onAnimationEnd(Animation animation) {
				topLabel.setVisibility(View.INVISIBLE);
				topLabel.setText(R.string.V4_PreScanYourDevice_Label2);
				setAnimationToView(topLabel, R.anim.v4_scale_in_center_xy__vertically, 250, new AnimationListenerImpl() {
					@Override
					public void onAnimationStart(Animation animation) {
						topLabel.setVisibility(View.VISIBLE);
					}
				});
			}
		});
		setAnimationToView(freeTrialLayout, R.anim.v4_fade_out, 250, new AnimationListenerImpl() {
			@Override
			public void onAnimationEnd(Animation animation) {
				freeTrialLayout.setVisibility(View.INVISIBLE);
				setAnimationToView(termsAndPrivacyFragment.getRootView(), R.anim.v4_scale_in_center_xy__vertically, 250, new AnimationListenerImpl() {
					@Override
					public void onAnimationStart(Animation animation) {
						termsAndPrivacyFragment.getRootView().setVisibility(View.VISIBLE);
					}
				});
			}
		});
	}

}
