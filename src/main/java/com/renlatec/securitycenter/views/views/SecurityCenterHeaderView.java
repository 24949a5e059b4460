/*
 * A header widget that inflates a layout into itself holding an upper text, a lower text and an
 * icon. Each setter picks one of three looks by setting the visibility of all three children and
 * then filling the visible ones. Because every setter touches every child's visibility, setters
 * can be called in any order, and the last call fully decides what is shown.
 */
package com.renlatec.securitycenter.views.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.renlatec.securitycenter.R;

public class SecurityCenterHeaderView extends FrameLayout {

  /**
   * These are public so the owning lock screen can reach the icon directly. They are filled by
   * init(), which every constructor calls.
   */
  public TextView mTvTop;
  public TextView mTvBottom;
  public ImageView mIvIcon;

  public SecurityCenterHeaderView(Context context) {
    super(context);
    init();
  }

  public SecurityCenterHeaderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public SecurityCenterHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public void setTopAndBottomText(CharSequence topText, CharSequence bottomText) {
    mIvIcon.setVisibility(GONE);
    mTvTop.setVisibility(VISIBLE);
    mTvBottom.setVisibility(VISIBLE);
    mTvTop.setText(topText);
    mTvBottom.setText(bottomText);
  }

  public void setTopTextOnly(CharSequence text) {
    mIvIcon.setVisibility(GONE);
    mTvTop.setVisibility(VISIBLE);
    mTvBottom.setVisibility(GONE);
    mTvTop.setText(text);
  }

  public void setTopTextAndIcon(CharSequence topText, @DrawableRes int iconRes) {
    mIvIcon.setVisibility(VISIBLE);
    mTvTop.setVisibility(VISIBLE);
    mTvBottom.setVisibility(GONE);
    mTvTop.setText(topText);
    mIvIcon.setImageResource(iconRes);
  }

  /**
   * The layout must be inflated into this view first, because findViewById only finds the children
   * once they are attached.
   */
  private void init() {
    inflate(getContext(), R.layout.securitycenter_header_view, this);
    mTvTop = findViewById(R.id.tvUpperTextTop);
    mTvBottom = findViewById(R.id.tvUpperTextBottom);
    mIvIcon = findViewById(R.id.ivUpperIcon);
  }
}
