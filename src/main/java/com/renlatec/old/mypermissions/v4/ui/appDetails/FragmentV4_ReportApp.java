/*
 * Lets the user write a short report about one stored app and send it through the script manager.
 * The app is loaded in onCreate from the id in the arguments, and onViewCreated fills in the icon,
 * name, text box and, when the app lists alternatives, an embedded alternatives fragment. A text
 * watcher keeps the length counter and tint in step with the limits that the Send item also checks
 * before submitting. Keyboard changes hide the alternatives while typing, and onResume and onPause
 * switch the window's soft input mode.
 */
package com.renlatec.old.mypermissions.v4.ui.appDetails;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.OnKeyboardVisibilityListener;
import com.renlatec.common.mypermissions.core.utils.ViewTools;
import com.renlatec.old.mypermissions.consts.AppTheme;
import com.renlatec.old.mypermissions.consts.MenuType;
import com.renlatec.old.mypermissions.core.MPBaseFragment;
import com.renlatec.old.mypermissions.managers.PicassoManager;
import com.renlatec.old.mypermissions.managers.scriptExecuter.BridgeListenerImpl;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;
import com.renlatec.old.mypermissions.v4.ui.alternativeApps.FragmentV4_AlternativeAppsBase;
import com.renlatec.old.mypermissions.v4.ui.alternativeApps.FragmentV4_AlternativeAppsVertical;

public class FragmentV4_ReportApp extends MPBaseFragment implements OnKeyboardVisibilityListener
{
	/**
	 * Length limits shared by the Send check and the live counter, so both agree; length is
	 * counted in chars of the text.
	 */
	private static class ReportAppDefaults
	{
		int minSendTextLength = 5;
		int maxSendTextLength = 60;
	}

	private ImageView appIcon;

	private ReportAppDefaults reportAppDefaults = new ReportAppDefaults();

	private TextView textCounterLabel;
	private EditText editText;

	private DB_App app;

	private FragmentV4_AlternativeAppsBase alternativeAppsFragment;

	public FragmentV4_ReportApp()
	{
		super(R.layout.v4_fragment__report_app, AppTheme.Permissions, MenuType.Back,
				R.string.V4_Text__FlagApp, "/v4/PM/Report");
	}

	/**
	 * Stores the id in the arguments bundle, so it is still there if the system recreates the
	 * fragment through the no-argument constructor.
	 */
	public FragmentV4_ReportApp(long appDbId)
	{
		this();

		Bundle args = new Bundle();
		args.putLong("Key_AppDBId", appDbId);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Requires the arguments set by the id constructor; onViewCreated reads the app loaded
		// here, so this must run first.
		long appId = getArguments().getLong("Key_AppDBId");

		V4_StorageManager storageManager = getManager(V4_StorageManager.class);
		app = storageManager.getAppBy(appId);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.v4_menu__send, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.MenuItem_Send:
				// Bounds are inclusive: with the defaults, 4 chars is rejected as too short, 5
				// through 60 are sent, and 61 is rejected as too long.
				int textLength = editText.getText().toString().length();
				if (textLength < reportAppDefaults.minSendTextLength)
				{
					toast(Toast.LENGTH_LONG, R.string.V4_Toast__MinimumChars, reportAppDefaults.minSendTextLength);
					return true;
				}
				else if (textLength > reportAppDefaults.maxSendTextLength)
				{
					toast(Toast.LENGTH_LONG, R.string.V4_Toast__MaximumChars, reportAppDefaults.maxSendTextLength);
					return true;
				}

				ScriptManager scriptManager = getManager(ScriptManager.class);
				ScriptManager.ReportApp reportApp = new ScriptManager.ReportApp(app, editText.getEditableText().toString());
				// The send is not awaited: the callback only records a success or error view path,
				// while the toast and closing the screen happen right away.
				scriptManager.sendReportToServer(new BridgeListenerImpl()
				{
					@Override
					public void onReportCompleted(String error)
					{
						if (error == null)
							sendView("/v4/PM/Report/Success");
						else
							sendView(String.format("/v4/PM/Report/Error/%s", error));
					}
				}, reportApp);

				toast(Toast.LENGTH_LONG, R.string.V4_Toast__Submitted);

				baseActivity.onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onViewCreated(View container)
	{
		super.onViewCreated(container);

		appIcon = (ImageView) container.findViewById(R.id.Icon_App);
		getManager(PicassoManager.class).loadImage(app.getIcon(), appIcon);

		TextView appName = (TextView) container.findViewById(R.id.AppName);
		appName.setText(getStringAsHtml(R.string.V4_ReportApp_ReportAppNameTitle, app.getName()));

		textCounterLabel = (TextView) container.findViewById(R.id.Label_TextCounter);

		editText = (EditText) container.findViewById(R.id.EditText_Submit);
		editText.addTextChangedListener(reportTextWatcher);
		// Setting the text after attaching the watcher runs it once, so the counter starts at 0/60
		// with the out-of-range colour before any typing.
		editText.setText("");

		// Only apps with alternatives get the embedded fragment; otherwise the field stays null
		// and keyboard changes are ignored.
		if (app.getAlternativeApps().length > 0)
		{
			alternativeAppsFragment = new FragmentV4_AlternativeAppsVertical("ReportApp", app.getDbId());
			showAlternativeApps(true);
		}
	}

	private void showAlternativeApps(boolean show)
	{
		if (show)
			getActivityFragmentController().replaceFragment(alternativeAppsFragment,
					R.id.AlternativeAppsFragment, false, null);
		else
			getActivityFragmentController().removeFragment(alternativeAppsFragment, null);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Pans the window while this screen is shown; onPause sets resize mode back.
		baseActivity.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public void onPause()
	{
		hideKeyboard();
		removeKeyboardListener(this);
		baseActivity.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		super.onPause();
	}

	@Override
	public void onKeyboardVisibilityChanged(boolean isOpen)
	{
		// Hides the alternatives while the keyboard is open and shows them again when it closes,
		// by removing or replacing the fragment.
		if (alternativeAppsFragment != null)
			showAlternativeApps(!isOpen);
	}

	private TextWatcher reportTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
		{

		}

		@Override
		public void afterTextChanged(Editable editable)
		{
			int textLength = editable.toString().length();
			// Picks V4_Red when the length is within the inclusive limits and red otherwise; for
			// example 3 chars gives red and the label 3/60, while 10 chars gives V4_Red and 10/60.
			int color = textLength >= reportAppDefaults.minSendTextLength &&
					textLength <= reportAppDefaults.maxSendTextLength ? R.color.V4_Red : R.color.red;
			ViewTools.setBackgroundTintColor(editText, color);

			textCounterLabel.setText(textLength + "/" + reportAppDefaults.maxSendTextLength);
			textCounterLabel.setTextColor(getColor(color));
		}
	};
}
