/*
 * Builds the inner view of a configurable alert dialog: optional title and content text, an X
 * button, a text input, a number picker, a checkbox and up to three styled buttons. Callers set
 * each option through setters that write into the arguments Bundle, and createInnerDialogView
 * reads them back when the view is built, so the configuration survives recreation. Each button
 * click gathers the current values of the input, picker and checkbox into a result Bundle and
 * passes it, with the button's zero-based index, to returnDialogResult.
 */
package com.renlatec.common.ui.dialogs;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.renlatec.common.R;
import com.renlatec.common.ui.layouts.RenlaTecTextInputLayout;
import com.renlatec.common.ui.themes.ThemeUtils;
import com.renlatec.common.ui.views.numberpicker.RenlaTecNumberPicker;
import com.renlatec.common.ui.views.numberpicker.RenlaTecNumberPickerLayout;

public class RenlaTecAlertDialogFragment extends RenlaTecBaseDialogFragment {

	private static final String TAG = "RenlaTecAlertDialogFragment";

	protected static final String ARG_TITLE_TEXT = "titleText";
	protected static final String ARG_CONTENT_TEXT = "contentText";
	protected static final String ARG_NUM_OF_BUTTONS = "numOfButtons";
	protected static final String ARG_BUTTON_LABELS = "buttonLabels";
	protected static final String ARG_BUTTON_STYLES = "buttonStyles";
	protected static final String ARG_BUTTON_WIDTH = "buttonWidth";
	protected static final String ARG_SHOW_TEXT_INPUT = "showTextInput";
	protected static final String ARG_TEXT_INPUT_HINT = "textInputHint";
	protected static final String ARG_SHOW_CHECKBOX = "showCheckbox";
	protected static final String ARG_CHECKBOX_TEXT = "checkboxText";
	protected static final String ARG_SHOW_NUMBERPICKER = "ARG_SHOW_NUMBERPICKER";
	protected static final String ARG_NUMBERPICKER_VALUE = "ARG_NUMBERPICKER_VALUE";
	protected static final String ARG_NUMBERPICKER_MIN = "ARG_NUMBERPICKER_MIN";
	protected static final String ARG_NUMBERPICKER_MAX = "ARG_NUMBERPICKER_MAX";

	public static final String EXTRA_TEXT_INPUT_RESULT = "EXTRA_TEXT_INPUT_RESULT";
	public static final String EXTRA_NUMBER_PICKER_RESULT = "EXTRA_NUMBER_PICKER_RESULT";
	public static final String EXTRA_CHECKBOX_RESULT = "EXTRA_CHECKBOX_RESULT";

	/**
	 * Null whenever the picker is hidden, which tells the click handler to leave the picker result
	 * out.
	 */
	protected RenlaTecNumberPicker mNumberPicker;
	protected RenlaTecTextInputLayout mTextInputLayout;
	/**
	 * Set only when the checkbox is shown; otherwise its result is left out of the button result.
	 */
	private AppCompatCheckBox mCheckBox;

	/**
	 * Setters only write into the arguments Bundle; they take effect when createInnerDialogView
	 * next runs, so they belong before the dialog is shown.
	 */
	public void setTitleText(String titleText) {
		getArguments().putString(ARG_TITLE_TEXT, titleText);
	}

	public void setContentText(String contentText) {
		getArguments().putString(ARG_CONTENT_TEXT, contentText);
	}

	public void setNumberOfButtons(int nrOfButtons) {
		getArguments().putInt(ARG_NUM_OF_BUTTONS, nrOfButtons);
	}

	public void setButtonLabels(String[] labels) {
		getArguments().putStringArray(ARG_BUTTON_LABELS, labels);
	}

	/**
	 * Each entry may be a style resource or a theme attribute; createButtonInFrame resolves it
	 * through ThemeUtils.
	 */
	public void setButtonStyles(int[] styleResources) {
		getArguments().putIntArray(ARG_BUTTON_STYLES, styleResources);
	}

	/**
	 * Width in pixels applied to every button; 0 keeps the buttons wrap_content.
	 */
	public void setButtonWidth(int width) {
		getArguments().putInt(ARG_BUTTON_WIDTH, width);
	}

	public void setShowTextInput(boolean showTextInput) {
		getArguments().putBoolean(ARG_SHOW_TEXT_INPUT, showTextInput);
	}

	public void setTextInputHint(String textInputHint) {
		getArguments().putString(ARG_TEXT_INPUT_HINT, textInputHint);
	}

	public void setShowNumberPicker(boolean showNumberPicker) {
		getArguments().putBoolean(ARG_SHOW_NUMBERPICKER, showNumberPicker);
	}

	public void setNumberPickerMin(int val) {
		getArguments().putInt(ARG_NUMBERPICKER_MIN, val);
	}

	public void setNumberPickerMax(int val) {
		getArguments().putInt(ARG_NUMBERPICKER_MAX, val);
	}

	public void setNumberPickerValue(int val) {
		getArguments().putInt(ARG_NUMBERPICKER_VALUE, val);
	}

	public void setShowCheckbox(boolean showCheckbox) {
		getArguments().putBoolean(ARG_SHOW_CHECKBOX, showCheckbox);
	}

	public void setCheckboxText(String checkboxText) {
		getArguments().putString(ARG_CHECKBOX_TEXT, checkboxText);
	}

	@Override
	protected View createInnerDialogView(LayoutInflater inflater, FrameLayout dialogFrame) {
		View innerDialogView = inflater.inflate(R.layout.renlatec_popup_alert_dialog, dialogFrame, false);

		Bundle args = getArguments();
		// The X button, solid background and keyboard options are read under literal keys with no
		// setter here; their defaults are shown, solid and no keyboard popup.
		boolean showXButton = args.getBoolean("showXButton", true);
		int numOfButtons = args.getInt(ARG_NUM_OF_BUTTONS, 0);
		String[] buttonLabels = args.getStringArray(ARG_BUTTON_LABELS);
		int[] buttonStyles = args.getIntArray(ARG_BUTTON_STYLES);
		String titleText = args.getString(ARG_TITLE_TEXT, "");
		String contentText = args.getString(ARG_CONTENT_TEXT, "");
		boolean showTextInput = args.getBoolean(ARG_SHOW_TEXT_INPUT, false);
		String textInputHint = args.getString(ARG_TEXT_INPUT_HINT, "");
		boolean showCheckbox = args.getBoolean(ARG_SHOW_CHECKBOX, false);
		String checkboxText = args.getString(ARG_CHECKBOX_TEXT, "");
		boolean dialogContentSolidBackground = args.getBoolean("dialogContentSolidBackground", true);
		boolean popupKeyboard = args.getBoolean("popupKeyboard", false);
		boolean showNumberPicker = args.getBoolean(ARG_SHOW_NUMBERPICKER, false);
		// With no setters called, min, max and value are all 0, so the picker offers only 0.
		int minNumberPicker = args.getInt(ARG_NUMBERPICKER_MIN, 0);
		int maxNumberPicker = args.getInt(ARG_NUMBERPICKER_MAX, 0);
		int positionNumberPicker = args.getInt(ARG_NUMBERPICKER_VALUE, 0);

		// A count of 0 is allowed and hides all three button frames; only negative counts are
		// rejected.
		if (numOfButtons < 0) {
			throw new IllegalArgumentException("Number of buttons must be above 0!");
		}

		// Labels and styles may be longer than the count but not shorter: with 2 buttons, 3 labels
		// pass and 1 label throws.
		if (numOfButtons > 0 && (buttonLabels == null || buttonStyles == null)) {
			throw new IllegalArgumentException("You must set button labels and button styles!");
		}

		if (numOfButtons > 0 && (buttonLabels.length < numOfButtons || buttonStyles.length < numOfButtons)) {
			throw new IllegalArgumentException(
					"The amount of button labels and button styles can't be below number of buttons!");
		}

		View xbutton = innerDialogView.findViewById(R.id.dialogXBtn);
		// The inner X button appears only when the X button is wanted and the content has a solid
		// background, and in that case btnMainX is hidden.
		if (showXButton && dialogContentSolidBackground) {
			btnMainX.setVisibility(View.GONE);
			xbutton.setVisibility(View.VISIBLE);
			xbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissAndNotifyListener();
				}
			});
		} else {
			xbutton.setVisibility(View.GONE);
		}

		TextView tvTitle = innerDialogView.findViewById(R.id.tv_alertdialog_title);
		TextView tvContent = innerDialogView.findViewById(R.id.tv_alertdialog_content);
		// An unset title or content hides its view instead of leaving blank space.
		if (titleText.isEmpty()) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(titleText);
		}
		if (contentText.isEmpty()) {
			tvContent.setVisibility(View.GONE);
		} else {
			tvContent.setText(contentText);
		}

		mTextInputLayout = innerDialogView.findViewById(R.id.text_input);

		if (showTextInput) {
			mTextInputLayout.setVisibility(View.VISIBLE);
			mTextInputLayout.setHint(textInputHint);
			// Auto focus is prevented unless popupKeyboard is set.
			if (!popupKeyboard) {
				mTextInputLayout.preventAutoFocus();
			}
		} else {
			mTextInputLayout.setVisibility(View.GONE);
		}

		RenlaTecNumberPickerLayout numberpickerLayout = innerDialogView.findViewById(R.id.number_picker_layout);
		if (showNumberPicker) {
			numberpickerLayout.setVisibility(View.VISIBLE);
			mNumberPicker = numberpickerLayout.getNumberPicker();
			mNumberPicker.setMinValue(minNumberPicker);
			mNumberPicker.setMaxValue(maxNumberPicker);
			mNumberPicker.setValue(positionNumberPicker);
		} else {
			numberpickerLayout.setVisibility(View.GONE);
			// Cleared so a rebuilt view without a picker doesn't report a value from an earlier
			// picker.
			mNumberPicker = null;
		}

		FrameLayout buttonFrame1 = innerDialogView.findViewById(R.id.buttonFrame1);
		FrameLayout buttonFrame2 = innerDialogView.findViewById(R.id.buttonFrame2);
		FrameLayout buttonFrame3 = innerDialogView.findViewById(R.id.buttonFrame3);

		int buttonWidth = args.getInt(ARG_BUTTON_WIDTH, 0);

		// Frames fill in order: with numOfButtons 2, frames 1 and 2 get buttons 0 and 1 and frame
		// 3 is hidden; counts above 3 still show only three buttons.
		if (numOfButtons > 0) {
			createButtonInFrame(buttonLabels[0], buttonStyles[0], 0, buttonFrame1, buttonWidth);
		} else {
			buttonFrame1.setVisibility(View.GONE);
		}

		if (numOfButtons > 1) {
			createButtonInFrame(buttonLabels[1], buttonStyles[1], 1, buttonFrame2, buttonWidth);
		} else {
			buttonFrame2.setVisibility(View.GONE);
		}

		if (numOfButtons > 2) {
			createButtonInFrame(buttonLabels[2], buttonStyles[2], 2, buttonFrame3, buttonWidth);
		} else {
			buttonFrame3.setVisibility(View.GONE);
		}

		LinearLayout llCheckbox = innerDialogView.findViewById(R.id.checkboxContainer);
		// The checkbox is shown only when it is requested and has text.
		if (showCheckbox && !checkboxText.isEmpty()) {
			llCheckbox.setVisibility(View.VISIBLE);
			TextView tvCheckbox = innerDialogView.findViewById(R.id.checkboxText);
			mCheckBox = innerDialogView.findViewById(R.id.checkbox);
			tvCheckbox.setText(checkboxText);
		} else {
			llCheckbox.setVisibility(View.GONE);
		}

		return innerDialogView;
	}

	protected void createButtonInFrame(String buttonLabel, int buttonStyle, final int buttonId, FrameLayout buttonFrame,
			int width) {
		int attrAsResource = ThemeUtils.resolveResourceOrAttribute(getContext(), buttonStyle);
		// Wrapping the context with the resolved style makes the new button take that style's
		// attributes, since no default style attribute is passed.
		ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), attrAsResource);
		AppCompatButton btn = new AppCompatButton(wrapper, null, 0);

		btn.setText(buttonLabel);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		// Width 0 means keep wrap_content; any other value, including a negative layout constant
		// such as MATCH_PARENT, replaces it.
		if (width != 0) {
			lp.width = width;
		}
		btn.setLayoutParams(lp);
		btn.setAllCaps(false);
		// The tag carries the zero-based index that the click handler reports as the button id.
		btn.setTag(new Integer(buttonId));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = (Integer) v.getTag();
				Bundle result = new Bundle();
				if (mNumberPicker != null) {
					result.putInt(EXTRA_NUMBER_PICKER_RESULT, mNumberPicker.getValue());
				}
				// The text result is always included, trimmed, even when the input is hidden; the
				// picker and checkbox results appear only when those views exist.
				result.putString(EXTRA_TEXT_INPUT_RESULT, mTextInputLayout.getEditText().getText().toString().trim());
				if (mCheckBox != null) {
					result.putBoolean(EXTRA_CHECKBOX_RESULT, mCheckBox.isChecked());
				}
				returnDialogResult(id, result);
			}
		});
		buttonFrame.addView(btn);
	}
}
