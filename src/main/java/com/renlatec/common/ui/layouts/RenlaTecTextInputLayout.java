/*
 * Extends Material's TextInputLayout with two hints chosen by content: hintEmpty while the field
 * is empty and hintNotEmpty once it has text. It adds an error mode that writes the error message
 * into the field itself. init inflates the layout that supplies the EditText, reads both hints and
 * records the normal text color. It then hooks a text watcher to updateHint and a touch listener
 * that leaves the error mode. errorState and normalTextColor are shared between setErrorState and
 * that touch listener.
 */
package com.renlatec.common.ui.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.textfield.TextInputLayout;
import com.renlatec.common.R;
import com.renlatec.common.ui.themes.ThemeUtils;

public class RenlaTecTextInputLayout extends TextInputLayout {

	private String hintEmpty = null;
	private String hintNotEmpty = null;
	private int normalTextColor;

	private String errorText = "";
	private boolean errorState = false;

	public RenlaTecTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr, int layoutId) {
		// Every shorter constructor funnels here. The three-argument form supplies the layout
		// resource that init inflates.
		super(new ContextThemeWrapper(context, defStyleAttr), attrs, defStyleAttr);
		init(getContext(), attrs, layoutId);
	}

	public RenlaTecTextInputLayout(Context context) {
		this(context, null);
	}

	public RenlaTecTextInputLayout(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.MPTheme_TextInputStyle);
	}

	public RenlaTecTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, R.layout.renlatec_text_input_layout);
	}

	public String getHintNotEmpty() {
		return hintNotEmpty;
	}

	public void setHintNotEmpty(String hintNotEmpty) {
		this.hintNotEmpty = hintNotEmpty;
		// Applies immediately if the field already has text.
		updateHint();
	}

	public String getHintEmpty() {
		return hintEmpty;
	}

	public void setHintEmpty(String hintEmpty) {
		this.hintEmpty = hintEmpty;
		updateHint();
	}

	@Override
	public void setHint(CharSequence hint) {
		super.setHint(hint);
		// After the given hint is stored, updateHint may replace it with hintEmpty or hintNotEmpty
		// whenever the matching one is set.
		updateHint();
	}

	public void preventAutoFocus() {
		try {
			ViewParent parent = this.getParent();
			if (parent != null) {
				// A parent that is not a View throws here, and that ClassCastException is logged
				// rather than propagated.
				View parentView = (View) parent;
				parentView.setFocusable(true);
				parentView.setFocusableInTouchMode(true);
			}
		} catch (ClassCastException ex) {
			Log.w("RenlaTec", "preventAutoFocus(): ClassCastException: " + ex.toString());
		}
	}

	public void setErrorState(boolean state, String errorMessage) {
		this.errorState = state;
		this.errorText = errorMessage;
		EditText editText = this.getEditText();
		if (state) {
			// The error message replaces the user's text in the field, and the hint is hidden so
			// it does not overlap. That earlier text is not kept, and leaving error mode empties
			// the field.
			editText.setText(errorMessage);
			editText.setTextColor(ThemeUtils.getThemedColorValue(getContext(), R.attr.MPTheme_HighlightColor_Negative));
			Drawable d = getResources().getDrawable(R.drawable.renlatec_ic_negative);
			// The drawable is given explicit bounds because setCompoundDrawablesRelative does not
			// size it. The size is the 20dp scalable dimension.
			int pixels = getResources().getDimensionPixelSize(R.dimen.renlatec_scalable_size_20dp);
			d.setBounds(0, 0, pixels, pixels);
			editText.setCompoundDrawablesRelative(null, null, d, null);
			this.setHintEnabled(false);
			this.setHintAnimationEnabled(false);
		} else {
			editText.setText("");
			// Restores the color captured in init before any error styling.
			editText.setTextColor(normalTextColor);
			editText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
			this.setHintEnabled(true);
			this.setHintAnimationEnabled(true);
		}
	}

	public boolean getErrorState() {
		return errorState;
	}

	private void init(final Context context, final AttributeSet attrs, int layoutId) {
		// The inflated layout must contain the EditText, because getEditText is dereferenced below
		// without a null check.
		inflate(getContext(), layoutId, this);

		final TypedArray values = context.getTheme()
				.obtainStyledAttributes(attrs, R.styleable.RenlaTec_TextInputLayout, 0, 0);
		try {
			hintEmpty = values.getString(R.styleable.RenlaTec_TextInputLayout_RenlaTec_hintEmpty);
			hintNotEmpty = values.getString(R.styleable.RenlaTec_TextInputLayout_RenlaTec_hintNotEmpty);
		} finally {
			values.recycle();
		}

		EditText editText = this.getEditText();
		// Captured here, while no error styling is applied, so setErrorState(false, ...) can
		// restore it.
		normalTextColor = editText.getCurrentTextColor();
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateHint();
			}
		});

		// While in error mode, a touch clears the message and re-requests focus. It consumes the
		// event, so that touch does not place the cursor.
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (errorState) {
					setErrorState(false, "");
					requestFocus();
					return true;
				}
				return false;
			}
		});

		// Runs once so the starting hint matches the initial text, then enters the normal,
		// non-error state.
		updateHint();
		setErrorState(false, "");
	}

	private void updateHint() {
		EditText editText = this.getEditText();
		if (editText == null)
			return;

		// Calls super.setHint to avoid re-entering the overridden setHint, which would call back
		// into this method. When the matching hint is null the current hint is left unchanged.
		if (editText.getText().toString().isEmpty() && hintEmpty != null) {
			super.setHint(hintEmpty);
		} else if (!editText.getText().toString().isEmpty() && hintNotEmpty != null) {
			super.setHint(hintNotEmpty);
		}
	}

	public String getText() {
		if(this.getEditText() != null) {
			// Leading and trailing spaces are stripped. Without an EditText the result is ""
			// rather than null.
			return this.getEditText().getText().toString().trim();
		}
		return "";
	}

	public void setText(String text) {
		if(this.getEditText() != null) {
			this.getEditText().setText(text);
		}
	}
}
