/*
 * Scales children of a ConstraintLayout from sizes given on a fixed design canvas, turning them
 * into ConstraintLayout percentages. designCanvasWidth and designCanvasHeight are read once at
 * construction. Each child's design attributes are parsed by the inner LayoutParams. onViewAdded
 * converts those values into matchConstraintPercentWidth/Height, dimensionRatio or guidePercent
 * before ConstraintLayout sees the child. The generateLayoutParams overrides ensure children carry
 * the inner LayoutParams type, which onViewAdded casts to. A canvas dimension of 0 disables all
 * conversion on that axis.
 */
package com.renlatec.common.ui.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlatec.common.R;
import com.renlatec.common.util.log.MPRLog;

/**
 * A CustomVersion of ConstraintLayout which applies attributes defined at a different display size.
 * <p>
 * You can define the custom canvas size as: {@code mpr:designCanvasWidth} and {@code mpr:designCanvasHeight}.
 * After that, each child could define attributes to apply them at one of the canvas sizes.
 * e.g.:
 * {@code mpr:designWidth="25"}, means that this view width, at a canvas size of designCanvasWidth will have the width of 25.
 */
public class DesignSizeConstraintLayout extends ConstraintLayout {
	private static final String TAG = "DesignSizeConstraintLayout";

	/**
	 * Canvas sizes in design units. 0 means unset and turns off conversion for that axis, which
	 * also keeps designSizeToPercent from dividing by zero.
	 */
	private int mDesignCanvasWidth;
	private int mDesignCanvasHeight;

	private enum Axis {
		HORIZONTAL, VERTICAL
	}

	//region Constructors

	public DesignSizeConstraintLayout(Context context) {
		// No attributes are read here, so both canvas sizes stay 0 and every design attribute on
		// children is ignored.
		super(context);
	}

	public DesignSizeConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	public DesignSizeConstraintLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	//endregion

	//region Override

	@Override
	public ConstraintLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Parses the child's XML into the extended LayoutParams so the design attributes are
		// captured along with the standard constraint attributes.
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ConstraintLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
		return new LayoutParams(super.generateLayoutParams(lp));
	}

	@Override
	protected ConstraintLayout.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(super.generateDefaultLayoutParams());
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Rejecting any other type makes ViewGroup convert foreign params through
		// generateLayoutParams(ViewGroup.LayoutParams), so the cast in onViewAdded holds.
		return p instanceof LayoutParams && super.checkLayoutParams(p);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onViewAdded(View child) {
		// Assumes the params are the inner LayoutParams type, which the overrides above arrange.
		LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
		int guideBegin = layoutParams.mDesignGuideBegin;
		int guideEnd = layoutParams.mDesignGuideEnd;
		int designWidth = layoutParams.mDesignWidth;
		int designHeight = layoutParams.mDesignHeight;
		boolean designWidthAsRatio = layoutParams.mDesignWidthAsRatio;
		boolean designHeightAsRatio = layoutParams.mDesignHeightAsRatio;

		// Children with no design size or guide skip all conversion.
		if (designWidth != LayoutParams.NONE || designHeight != LayoutParams.NONE
				|| guideBegin != LayoutParams.NONE || guideEnd != LayoutParams.NONE) {

			if (guideBegin != LayoutParams.NONE && guideEnd != LayoutParams.NONE) {
				throw new IllegalArgumentException("You can't have both designGuideBegin and designGuideEnd");
			}

			if (designWidthAsRatio || designHeightAsRatio) {
				if (designWidth != LayoutParams.NONE && designHeight != LayoutParams.NONE) {
					// Both design values must be set. With designWidth 16 and designHeight 9 this
					// yields "16:9", and the ratio axis then skips the percent step below.
					layoutParams.dimensionRatio = designWidth + ":" + designHeight;
				} else {
					throw new IllegalArgumentException("To use design aspect ratio, you must define both designWidth and " +
							"designHeight");
				}
			}

			// Width
			if (mDesignCanvasWidth != 0) {
				// Width 0 is MATCH_CONSTRAINT, which the percent width needs to take effect. With
				// a canvas of 360 and designWidth 90, the percent width becomes 90 / 360 = 0.25.
				if (designWidth != LayoutParams.NONE) {
					layoutParams.width = 0;

					if (!designWidthAsRatio) {
						layoutParams.matchConstraintPercentWidth = designSizeToPercent(designWidth, Axis.HORIZONTAL);
					}
				}

				// Only a VERTICAL guideline has an x position, so only it takes a horizontal guide
				// percent. The same rule applies to HORIZONTAL guidelines on the height axis
				// below.
				if (guideBegin != LayoutParams.NONE && layoutParams.orientation == LayoutParams.VERTICAL) {
					layoutParams.guidePercent = designSizeToPercent(guideBegin, Axis.HORIZONTAL);
				}

				if (guideEnd != LayoutParams.NONE && layoutParams.orientation == LayoutParams.VERTICAL) {
					// A guide measured from the end is mirrored. With a canvas of 360 and guideEnd
					// 90, guidePercent = 1 - 0.25 = 0.75.
					layoutParams.guidePercent = 1f - designSizeToPercent(guideEnd, Axis.HORIZONTAL);
				}
			}

			// Height
			if (mDesignCanvasHeight != 0) {
				if (designHeight != LayoutParams.NONE) {
					// Same as the width branch: height 0 plus a percent, unless the height is
					// taken from the dimension ratio.
					layoutParams.height = 0;
					if (!designHeightAsRatio) {
						layoutParams.matchConstraintPercentHeight = designSizeToPercent(designHeight, Axis.VERTICAL);
					}
				}

				if (guideBegin != LayoutParams.NONE && layoutParams.orientation == LayoutParams.HORIZONTAL) {
					layoutParams.guidePercent = designSizeToPercent(guideBegin, Axis.VERTICAL);
				}

				if (guideEnd != LayoutParams.NONE && layoutParams.orientation == LayoutParams.HORIZONTAL) {
					layoutParams.guidePercent = 1f - designSizeToPercent(guideEnd, Axis.VERTICAL);
				}
			}

			// The params are changed before super.onViewAdded, so ConstraintLayout registers the
			// child with the converted values.
			child.setLayoutParams(layoutParams);
		}
		super.onViewAdded(child);
	}
	//endregion

	//region Implementation

	private void init(Context context, AttributeSet attrs) {
		if (!isInEditMode())
			MPRLog.d(TAG, "init() called with: context = [" + context + "], attrs = [" + attrs + "]");

		// Without attributes both canvas sizes stay 0 and all conversion is off.
		if (attrs == null)
			return;

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DesignSizeConstraintLayout);
		mDesignCanvasWidth = a.getInt(R.styleable.DesignSizeConstraintLayout_designCanvasWidth, 0);
		mDesignCanvasHeight = a.getInt(R.styleable.DesignSizeConstraintLayout_designCanvasHeight, 0);
		// Recycled immediately because only the two ints are needed.
		a.recycle();
	}

	/**
	 * Rescales the margins of every child that has a design margin, using the given parent pixel
	 * size. Margins without a design value keep their current pixels.
	 */
	private void updateViewMargins(int width, int height) {
		if (!isInEditMode())
			MPRLog.d(TAG, "updateViewMargins() called with: parentWidth = [" + width + "], parentHeight = [" + height + "]");

		int parentWidth = width;
		int parentHeight = height;

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();

			int l = layoutParams.leftMargin;
			int r = layoutParams.rightMargin;
			int t = layoutParams.topMargin;
			int b = layoutParams.bottomMargin;

			if (layoutParams.mDesignMarginLeft != LayoutParams.NONE ||
					layoutParams.mDesignMarginTop != LayoutParams.NONE ||
					layoutParams.mDesignMarginRight != LayoutParams.NONE ||
					layoutParams.mDesignMarginBottom != LayoutParams.NONE) {

				// Left and right scale with the width and need the width canvas. Top and bottom
				// need the height canvas.
				if (mDesignCanvasWidth != 0) {
					l = calculateNewMargin(l, layoutParams.mDesignMarginLeft, Axis.HORIZONTAL, parentWidth);
					r = calculateNewMargin(r, layoutParams.mDesignMarginRight, Axis.HORIZONTAL, parentWidth);
				}

				if (mDesignCanvasHeight != 0) {
					t = calculateNewMargin(t, layoutParams.mDesignMarginTop, Axis.VERTICAL, parentHeight);
					b = calculateNewMargin(b, layoutParams.mDesignMarginBottom, Axis.VERTICAL, parentHeight);
				}

				// setLayoutParams is called again so the view requests a new layout with the
				// changed margins.
				layoutParams.setMargins(l, t, r, b);
				child.setLayoutParams(layoutParams);
			}
		}
	}

	private int calculateNewMargin(int oldMargin, int designMargin, Axis axis, int parentSize) {
		// With a parent of 1080 px, a canvas of 360 and a design margin of 36, the margin is 1080
		// * 0.1 = 108 px. The cast truncates toward zero.
		return (designMargin != LayoutParams.NONE) ? (int) (parentSize * designSizeToPercent(designMargin, axis)) : oldMargin;
	}

	private float designSizeToPercent(int designSize, Axis axis) {
		// Callers only reach this when the matching canvas size is non-zero. The result is not
		// clamped, so a design size larger than the canvas gives a value above 1.
		float designPercent = (float) designSize / (axis == Axis.HORIZONTAL ? mDesignCanvasWidth : mDesignCanvasHeight);
		return designPercent;
	}

	//endregion

	/**
	 * Extension to ConstraintLayout.LayoutParams
	 */
	public class LayoutParams extends ConstraintLayout.LayoutParams {
		/**
		 * Designer guide begin
		 */
		public int mDesignGuideBegin = LayoutParams.NONE;
		/**
		 * Designer guide end
		 */
		public int mDesignGuideEnd = LayoutParams.NONE;

		/**
		 * Design Size
		 */
		public int mDesignWidth = LayoutParams.NONE;
		/**
		 * NONE (-1) marks an unset value, so a design value of -1 cannot be told apart from
		 * absent.
		 */
		public int mDesignHeight = LayoutParams.NONE;

		/**
		 * Design Margin
		 */
		public int mDesignMarginLeft = LayoutParams.NONE;
		public int mDesignMarginTop = LayoutParams.NONE;
		public int mDesignMarginRight = LayoutParams.NONE;
		public int mDesignMarginBottom = LayoutParams.NONE;

		/**
		 * Aspect Ratio
		 */
		public boolean mDesignWidthAsRatio = false;
		/**
		 * When either flag is set, onViewAdded requires both design width and height and builds a
		 * dimension ratio instead of percent sizes.
		 */
		public boolean mDesignHeightAsRatio = false;

		/**
		 * Special Value for no guidelines or no margins
		 */
		public static final int NONE = -1;


		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			if (attrs == null)
				return;

			TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.DesignSizeConstraintLayout_LayoutParams);
			// The -1 defaults equal NONE, so attributes missing from the XML stay unset.
			mDesignGuideBegin = a.getInt(R.styleable.DesignSizeConstraintLayout_LayoutParams_designGuideBegin, -1);
			mDesignGuideEnd = a.getInt(R.styleable.DesignSizeConstraintLayout_LayoutParams_designGuideEnd, -1);
			mDesignWidth = a.getInt(R.styleable.DesignSizeConstraintLayout_LayoutParams_designWidth, -1);
			mDesignHeight = a.getInt(R.styleable.DesignSizeConstraintLayout_LayoutParams_designHeight, -1);
			mDesignWidthAsRatio = a.getBoolean(R.styleable.DesignSizeConstraintLayout_LayoutParams_designWidthAsRatio, false);
			mDesignHeightAsRatio = a.getBoolean(R.styleable.DesignSizeConstraintLayout_LayoutParams_designHeightAsRatio, false);
			a.recycle();
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		/**
		 * Used when wrapping params from another layout type. Copying from a plain source leaves
		 * all design fields at NONE.
		 */
		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

}
