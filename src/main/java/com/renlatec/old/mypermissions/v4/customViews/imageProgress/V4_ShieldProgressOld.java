/*
 * Draws a shield progress widget by hand on top of an inflated layout. The glow and green layers
 * come from image views, while the red fill and an optional service icon are painted in draw.
 * onMeasure takes the size and centring offsets of the hidden red layer image, then calls
 * setProgress. setProgress moves the indicator line and score label to the fill edge and writes
 * the score as a percentage. The ShieldSize enum, chosen by the shieldSize attribute, picks the
 * layer drawables and decodes the red bitmap that draw paints from.
 */
package com.renlatec.old.mypermissions.v4.customViews.imageProgress;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.utils.ProgressAnimator;

public class V4_ShieldProgressOld extends FrameLayout implements ProgressAnimator.Progressable {
	private ImageView bgImage;
	private ImageView fgImage;
	/**
	 * ShieldSize.set decodes this from the red drawable. draw crops it and scales it into the red
	 * layer's box.
	 */
	private Bitmap fgBitmap;
	/**
	 * Its white SRC_IN filter paints the service icon as a white shape that keeps the icon's
	 * alpha.
	 */
	private Paint paint;
	private ImageView glowImage;
	private ImageView indicatorImage;
	private View protectionScoreWrapper;
	private TextView protectionScoreValue;
	private Bitmap serviceIcon;

	/**
	 * Offsets of the red layer image inside its parent. Together with measuredWidth and
	 * measuredHeight they define the box that draw paints into.
	 */
	private int marginTop = 0;
	private int marginLeft;
	private int measuredHeight = -1;
	private int measuredWidth;
	private int max = 100;
	private int progress = 100;

	private Rect dst = new Rect();
	private Rect src = new Rect();


	public V4_ShieldProgressOld(final Context context) {
		super(context);
	}

	public V4_ShieldProgressOld(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public V4_ShieldProgressOld(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public V4_ShieldProgressOld(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			final Bundle bundle = (Bundle) state;
			progress = bundle.getInt("Progress");
			max = bundle.getInt("Max");
			state = bundle.getParcelable("instanceState");
		}
		super.onRestoreInstanceState(state);
	}

	public final void setService(final ServiceType service) {
		if (service == null) {
			serviceIcon = null;
		} else {
			serviceIcon = BitmapFactory.decodeResource(getResources(), service.getServiceIcon());
		}
		invalidate();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Bundle bundle = new Bundle();
		bundle.putParcelable("instanceState", super.onSaveInstanceState());
		bundle.putInt("Progress", this.progress);
		bundle.putInt("Max", this.max);
		return bundle;
	}

	private void init(final AttributeSet attrs) {
		final Theme theme = getContext().getTheme();
		final TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.V4_ShieldProgress, 0, 0);
		// The attribute value is used as a ShieldSize ordinal, so 0 means Small and 1 means Large.
		// Large is the default.
		final int imageSizeIndex = a.getInteger(R.styleable.V4_ShieldProgress_shieldSize, ShieldSize.Large.ordinal());
		final boolean showIndicator = a.getBoolean(R.styleable.V4_ShieldProgress_showIndicator, true);
		a.recycle();


		final ShieldSize imageSize = ShieldSize.values()[imageSizeIndex];
		paint = new Paint(Color.WHITE);
		final ColorFilter filter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		paint.setColorFilter(filter);

		inflate(getContext(), R.layout.v4_custom__risk_factor_shield, this);

		glowImage = (ImageView) findViewById(R.id.background);
		bgImage = (ImageView) findViewById(R.id.Layer1);

		fgImage = (ImageView) findViewById(R.id.Layer2);

		indicatorImage = (ImageView) findViewById(R.id.Indicator);
		protectionScoreWrapper = findViewById(R.id.ProtectionScoreWrapper);
		protectionScoreValue = (TextView) findViewById(R.id.ProtectionScoreValue);

		// INVISIBLE, unlike GONE, keeps the red layer measured and laid out, which onMeasure needs
		// for its box. draw paints the fill itself.
		fgImage.setVisibility(INVISIBLE);

		protectionScoreWrapper.setVisibility(showIndicator ? VISIBLE : GONE);
		indicatorImage.setVisibility(showIndicator ? VISIBLE : GONE);

		// Must run after inflation, because it fills the image views looked up above.
		imageSize.set(this);
		setWillNotDraw(false);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredHeight = fgImage.getMeasuredHeight();
		ViewGroup parent = (ViewGroup) fgImage.getParent();
		// Centres the box vertically: a 300 px parent around a 200 px image gives a top margin of
		// 50.
		marginTop = (parent.getMeasuredHeight() - measuredHeight) / 2;
		measuredWidth = fgImage.getMeasuredWidth();
		marginLeft = (parent.getMeasuredWidth() - measuredWidth) / 2;

		// Replays the stored progress so the indicator and label are placed for the new size.
		setProgress(0, progress, max);
	}

	@Override
	public void setProgress(final int secondaryProgress, final int progress, final int max) {
		this.progress = progress;
		this.max = max;

		// The share of max reached: 75 of 100 gives 0.75.
		final float fraction = this.progress * 1f / this.max;
		// With marginTop 50, height 200 and fraction 0.75, the fill edge is at 50 + 50 = 100, then
		// moved up by 2 dp.
		final int indicatorTop = this.marginTop + (int) ((1 - fraction) * this.measuredHeight) - Tools.dpToPx(getResources(), 2);

		// Shows a percentage of max, so 50 of 200 reads 25.
		protectionScoreValue.setText("" + ((int) (100 * fraction)));

		// This cast requires the indicator's layout params to be RelativeLayout params, which
		// means its parent must be a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicatorImage.getLayoutParams();
		params.topMargin = indicatorTop;
		// The line starts at the horizontal centre of the box.
		params.leftMargin = this.marginLeft + this.measuredWidth / 2;

		ViewGroup parent = (ViewGroup) indicatorImage.getParent();
		parent.updateViewLayout(indicatorImage, params);

		final int indicatorHeight = protectionScoreWrapper.getMeasuredHeight();

		params = (RelativeLayout.LayoutParams) protectionScoreWrapper.getLayoutParams();
		// Centres the label vertically on the line. The value is clamped at 0, so the label never
		// goes above its parent's top edge.
		params.topMargin = Math.max(indicatorTop - indicatorHeight / 2, 0);

		parent = (ViewGroup) protectionScoreWrapper.getParent();
		parent.updateViewLayout(protectionScoreWrapper, params);

		// Redraws so draw paints the red fill at the new level.
		invalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public void draw(final Canvas canvas) {
		// The share of the shield left unfilled, counted from the top.
		final float fraction = 1 - this.progress * 1f / this.max;
		// Children such as the green and glow layers are drawn first, so the red fill and the icon
		// are painted over them.
		super.draw(canvas);
		// Crops the lower part of the bitmap and scales it into the same share of the box. With
		// fraction 0.25, a 400 px bitmap and a 200 px box, bitmap rows 100 to 400 map to 50 to 200
		// below marginTop.
		src.set(0, (int) (fgBitmap.getHeight() * fraction), fgBitmap.getWidth(), fgBitmap.getHeight());
		dst.set(this.marginLeft, marginTop + (int) (fraction * this.measuredHeight), this.marginLeft + this.measuredWidth, marginTop + this.measuredHeight);
		canvas.drawBitmap(fgBitmap, src, dst, null);

		if (serviceIcon == null) {
			return;
		}
		// shrink the service icon until it fits inside the shield with a margin of at least 10px
		int xMargin = 10;
		int yMargin = 10;
		// Divides the icon size by 1 to 4 in turn. For a 300 px icon in a 200 px box, the
		// horizontal margin is -50 at divisor 1 and 25 at divisor 2.
		for (int i = 1; i < 5; i++) {
			src.set(0, 0, serviceIcon.getWidth(), serviceIcon.getHeight());
			xMargin = (this.measuredWidth - serviceIcon.getWidth() / i) / 2;
			yMargin = (this.measuredHeight - serviceIcon.getHeight() / i) / 2;

			if (xMargin >= 10 && yMargin >= 10) {
				break;
			}
		}

		// If no divisor fits, the margins are raised to 10, so the icon never comes closer than 10
		// px to the box edges.
		if (xMargin < 10) {
			xMargin = 10;
		}
		if (yMargin < 10) {
			yMargin = 10;
		}
		// The icon is stretched to fill this inset box, so the divisor only sets the margins, not
		// the drawn scale.
		dst.set(this.marginLeft + xMargin, marginTop + yMargin, this.marginLeft + this.measuredWidth - xMargin, marginTop + this.measuredHeight - yMargin);
		canvas.drawBitmap(serviceIcon, src, dst, paint);
	}


	@Override
	public void setMax(final int max) {
		this.max = max;
	}

	@Override
	public int getProgress() {
		return this.progress;
	}

	/**
	 * Each constant holds the glow, green and red drawables for one shield size. Declaration order
	 * gives the ordinal that the shieldSize attribute selects.
	 */
	enum ShieldSize {
		Small(R.drawable.v4_shield__small_outer_glow, R.drawable.v4_shield__small_green, R.drawable.v4_shield__small_red_),
		Large(R.drawable.v4_shield__large_outer_glow, R.drawable.v4_shield__large_green, R.drawable.v4_shield__large_red_);


		final int glowId;
		final int greenId;
		final int redId;

		ShieldSize(final int glowId, final int greenId, final int redId) {
			this.glowId = glowId;
			this.greenId = greenId;
			this.redId = redId;
		}

		/**
		 * Sets the three layer images and decodes the red drawable into fgBitmap, which draw reads
		 * without a null check.
		 */
		public void set(final V4_ShieldProgressOld pView) {
			pView.bgImage.setImageResource(greenId);
			pView.fgImage.setImageResource(redId);
			pView.fgBitmap = BitmapFactory.decodeResource(pView.getResources(), redId);
			pView.glowImage.setImageResource(glowId);
		}
	}


}
