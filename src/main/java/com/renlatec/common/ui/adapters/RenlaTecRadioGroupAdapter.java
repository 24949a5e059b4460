/*
 * Shows a list of RadioItemModel rows as a single-choice radio group in a RecyclerView. The
 * adapter keeps the selected id in mCurrentSelection and compares it with each item's id on every
 * bind. A row click stores the new id, rebinds every row so that only that row shows as selected,
 * and then reports the id through RadioGroupListener. When enabled, the selected row also shows an
 * extra clickable area whose clicks report the item itself, and the divider under the last row is
 * hidden unless asked for.
 */
package com.renlatec.common.ui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.R;
import com.renlatec.common.ui.model.RadioItemModel;
import com.renlatec.common.ui.themes.ThemeUtils;
import com.renlatec.common.util.log.MPRLog;

import java.util.List;

public class RenlaTecRadioGroupAdapter extends RecyclerView.Adapter<RenlaTecRadioGroupAdapter.ViewHolder> {

	private static final String TAG = "RenlaTecRadioGroupAdapter";
	/**
	 * Compared by equals with item ids; null, the initial value, matches no item, so nothing is
	 * selected until setCurrentSelection or a click.
	 */
	private Object mCurrentSelection;
	private List<RadioItemModel> mDataset;
	private boolean mShowExtraClickableArea;
	private boolean mShowDividerForLastItem;
	private RadioGroupListener mListener;

	public RenlaTecRadioGroupAdapter(List<RadioItemModel> dataset, RadioGroupListener listener) {
		MPRLog.d(TAG, "RenlaTecRadioGroupAdapter() called with: dataset = [" + dataset + "], listener = [" + listener + "]");
		mDataset = dataset;
		mListener = listener;
		mShowExtraClickableArea = false;
		mShowDividerForLastItem = false;
	}

	/**
	 * Changes the selection without calling the listener; only row clicks notify it.
	 */
	public void setCurrentSelection(Object selectionId) {
		MPRLog.d(TAG, "setCurrentSelection() called with: selectionId = [" + selectionId + "]");
		mCurrentSelection = selectionId;
		notifyDataSetChanged();

	}

	public void setShowExtraClickableArea(boolean value) {
		MPRLog.d(TAG, "setShowExtraClickableArea() called with: value = [" + value + "]");
		mShowExtraClickableArea = value;
		notifyDataSetChanged();
	}

	public void setShowDividerForLastItem(boolean value) {
		MPRLog.d(TAG, "setShowDividerForLastItem() called with: value = [" + value + "]");
		mShowDividerForLastItem = value;
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.renlatec_editable_radio_item, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Context ctx = holder.mRoot.getContext();
		final RadioItemModel element = mDataset.get(position);
		// Disabled rows are made unclickable through setEnabled(false); enabled rows get back the
		// text colors captured when the holder was made, because holders are reused for other
		// rows.
		if (!element.isEnabled()) {
			holder.mRoot.setEnabled(false);
			holder.mTvText.setTextColor(ThemeUtils.getThemedColorValue(ctx, R.attr.MPTheme_ForegroundColor_Lighter));
		} else {
			holder.mRoot.setEnabled(true);
			holder.mTvText.setTextColor(holder.mDefaultTextColors);
		}

		element.getTitle().applyTo(holder.mTvText);
		holder.mBtnRadio.setSelected(element.getId().equals(mCurrentSelection));
		// The listener is replaced on each bind because holders are recycled; clicking the row
		// that is already selected does nothing, so onSelectionChanged fires only on a real
		// change.
		holder.mRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!element.getId().equals(mCurrentSelection)) {
					mCurrentSelection = element.getId();
					// Rebinding all rows clears the old row's selected state before the listener
					// runs.
					notifyDataSetChanged();
					mListener.onSelectionChanged(mCurrentSelection);
				}

			}
		});
		// Set up only on the selected row; hiding it on every other row keeps a recycled holder
		// from showing a stale area.
		if (mShowExtraClickableArea && element.getId().equals(mCurrentSelection)) {
			holder.mExtraClickableArea.setVisibility(View.VISIBLE);
			holder.mExtraClickableArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onExtraAreaClick(element);
				}
			});
		} else {
			holder.mExtraClickableArea.setVisibility(View.GONE);
		}
		if (element.getDescription() != null) {
			holder.mTvDescription.setVisibility(View.VISIBLE);
			element.getDescription().applyTo(holder.mTvDescription);
		} else {
			holder.mTvDescription.setVisibility(View.GONE);
		}
		// With five items, position 4 hides its divider unless mShowDividerForLastItem is set;
		// positions 0 to 3 always show one.
		if (!mShowDividerForLastItem && position == getItemCount() - 1) {
			holder.mDivider.setVisibility(View.GONE);
		} else {
			holder.mDivider.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getItemCount() {
		return mDataset.size();
	}

	public interface RadioGroupListener {
		void onSelectionChanged(Object id);

		void onExtraAreaClick(RadioItemModel selected);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public View mRoot;
		public TextView mTvText;
		public ImageView mBtnRadio;
		public View mExtraClickableArea;
		public View mDivider;
		public TextView mTvDescription;
		private final ColorStateList mDefaultTextColors;

		public ViewHolder(View v) {
			super(v);
			mRoot = v.findViewById(R.id.radio_item_root);
			mTvText = v.findViewById(R.id.tv_text);
			// Read once from the freshly inflated layout, before any disabled color is applied, so
			// it holds the layout's own colors.
			mDefaultTextColors = mTvText.getTextColors();
			mBtnRadio = v.findViewById(R.id.radiobutton);
			mExtraClickableArea = v.findViewById(R.id.extra_clickable_area);
			mDivider = v.findViewById(R.id.divider);
			mTvDescription = v.findViewById(R.id.tv_description);
		}
	}
}
