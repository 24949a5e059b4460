/*
 * Inflates a fixed layout of a switch, a title and a description into this ConstraintLayout. It
 * fills the texts from the RenlaTec_title and RenlaTec_description XML attributes. Each
 * constructor runs initView, so the three views exist before any setter is called.
 */
package com.renlatec.common.ui.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlatec.common.R;

public class RenlaTecSwitchLayout extends ConstraintLayout {

	private SwitchCompat mSwitch;
	private TextView mTvTitle;
	private TextView mTvDescription;

	public RenlaTecSwitchLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public RenlaTecSwitchLayout(final Context context) {
		super(context);
		initView(context, null);
	}

	public RenlaTecSwitchLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	public SwitchCompat getSwitch() {
		return mSwitch;
	}

	/**
	 * Relies on initView having found tv_title in the inflated layout.
	 */
	public void setTitle(CharSequence title) {
		mTvTitle.setText(title);
	}

	public void setDescription(CharSequence desc) {
		mTvDescription.setText(desc);
		// An empty or null description collapses its view with GONE, so the title and switch are
		// laid out without a blank line.
		mTvDescription.setVisibility(desc == null || desc.length()==0? View.GONE : View.VISIBLE);
	}

	private void initView(final Context context, final AttributeSet attrs) {
		String title = "";
		String description = "";

		if(attrs != null) {
			final TypedArray values =
					context.getTheme().obtainStyledAttributes(attrs, R.styleable.RenlaTecSwitchLayout, 0, 0);

			try {
				// TypedArray.getString returns null when the attribute is absent, so title and
				// description may reach the setters as null.
				title = values.getString(R.styleable.RenlaTecSwitchLayout_RenlaTec_title);
				description = values.getString(R.styleable.RenlaTecSwitchLayout_RenlaTec_description);
			} finally {
				values.recycle();
			}
		}

		// Passing this as the root attaches the inflated children to this layout, so findViewById
		// on the result searches its own children.
		View rootView = inflate(context, R.layout.renlatec_switch_layout, this);
		mSwitch = (SwitchCompat)rootView.findViewById(R.id.btn_switch);
		mTvTitle = (TextView)rootView.findViewById(R.id.tv_title);
		mTvDescription = (TextView)rootView.findViewById(R.id.tv_description);

		setTitle(title);
		setDescription(description);
	}

}
