/*
 * Turns a flat list of apps into the rows of a two-section RecyclerView: apps locked in the
 * current session under one header, and all other apps under a second header. setAppsList,
 * setFilter and updateList all re-run one shared Filter, which matches names by prefix off the
 * main thread and publishes its result to updateFilteredList. That method sorts the matches,
 * counts the locked ones, inserts the headers at the right positions and uses DiffUtil to animate
 * the move from the old row list to the new one. Switch taps never change the row directly; they
 * are reverted and reported to the SelectionListener, and the row changes only when it is rebound.
 */
package com.renlatec.myapplock.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.resource.StringModel;
import com.renlatec.myapplock.R;
import com.renlatec.securitycenter.models.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to be used within a RecyclerView where items' sort order can change.
 */
public class AppsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable
{
	private static final String TAG = "AppsListAdapter";

	/**
	 * View types stored in each AdapterItem and returned by getItemViewType.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_HEADER = 1;

	/**
	 * Full, unfiltered list; setAppsList stores the caller's reference and the filter reads from
	 * it.
	 */
	private List<App> mAppsList = new ArrayList<>();
	/**
	 * Rows currently displayed, headers included; all counts, positions and bindings use this
	 * list.
	 */
	private List<AdapterItem<App>> mFilteredList = new ArrayList<>();

	/**
	 * Current search text; an empty value shows every app.
	 */
	private CharSequence mFilterConstraint = "";
	/**
	 * Single filter reused by updateList() so requests are handled in order on one worker.
	 */
	private Filter mFilter;
	private SelectionListener mSelectionListener;
	/**
	 * When false, rows hide the switch and report no selection changes.
	 */
	private boolean mShowLockSwitch = true;

	/**
	 * One display row: either an app with a null header title, or a header with a null value.
	 */
	private class AdapterItem<T>
	{
		public int type;
		public T value;
		public StringModel headerTitle;
		public int headerIcon;

		AdapterItem(int type, T value, StringModel headerTitle, int headerIcon)
		{
			this.type = type;
			this.value = value;
			this.headerTitle = headerTitle;
			this.headerIcon = headerIcon;
		}
	}

	/**
	 * Headers are single shared instances because areItemsTheSame compares headers by identity,
	 * which lets DiffUtil match a header across updates.
	 */
	private AdapterItem<App> HEADER_LOCKED = new AdapterItem<>(TYPE_HEADER, null, new StringModel(R.string.applock_header_apps_to_lock), R.drawable.ic_locked_apps);
	private AdapterItem<App> HEADER_OTHERS = new AdapterItem<>(TYPE_HEADER, null, new StringModel(R.string.applock_header_other_apps), R.drawable.ic_unclocked_apps);

	//----------------------------------------------------------------------------------------------------
	// Public methods
	//----------------------------------------------------------------------------------------------------

	public void setSelectionListener(SelectionListener listener)
	{
		mSelectionListener = listener;
	}

	public void showLockSwitch(boolean showLockSwitch)
	{
		mShowLockSwitch = showLockSwitch;
	}

	public void setAppsList(List<App> apps)
	{
		mAppsList = apps;
		updateList();
	}

	public void setFilter(CharSequence constraint)
	{
		mFilterConstraint = constraint;
		updateList();
	}

	//----------------------------------------------------------------------------------------------------
	// Base class overrides
	//----------------------------------------------------------------------------------------------------

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		if (viewType == TYPE_ITEM)
		{
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.applock_app_list_row, parent, false);
			return new AppViewHolder(itemView);
		}
		else if (viewType == TYPE_HEADER)
		{
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.applock_app_list_header, parent, false);
			return new HeaderViewHolder(itemView);
		}
		// An unknown view type yields no holder.
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		int type = getItemViewType(position);
		if (type == TYPE_ITEM)
		{
			bindAppRow(holder, position);
		}
		else if (type == TYPE_HEADER)
		{
			bindHeader(holder, position);
		}
	}

	private void bindAppRow(RecyclerView.ViewHolder holder, int position)
	{
		App app = mFilteredList.get(position).value;
		final AppViewHolder appHolder = (AppViewHolder) holder;

		appHolder.mIvIcon.setImageDrawable(app.getAppIcon());
		appHolder.mTvName.setText(app.getAppName());

		if (mShowLockSwitch)
		{
			appHolder.mLockedSwitch.setVisibility(View.VISIBLE);
			// Removes the previous listener before setChecked so rebinding a recycled row does not
			// report a change for another app.
			appHolder.mLockedSwitch.setOnCheckedChangeListener(null);
			appHolder.mLockedSwitch.setChecked(app.isLocked());
			appHolder.mLockedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Flips the switch back at once; the visible state changes only after the
					// listener updates the app and the row is rebound.
					buttonView.setChecked(!isChecked);
					if (mSelectionListener != null)
					{
						// Reads the holder's current position instead of the bound one, because
						// rows move when the list is re-sorted.
						int adapterPosition = appHolder.getAdapterPosition();
						// NO_POSITION means the row is being removed, so the tap is ignored.
						if (adapterPosition == RecyclerView.NO_POSITION)
						{
							return;
						}
						App item = mFilteredList.get(adapterPosition).value;
						mSelectionListener.onSelectionChange(item);
					}
				}
			});
		}
		else
		{
			appHolder.mLockedSwitch.setVisibility(View.GONE);
		}

		boolean showDivider = hasDivider(mFilteredList, position);
		appHolder.mDivider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
	}

	private boolean hasDivider(List<AdapterItem<App>> list, int position)
	{
		// A row gets a divider unless it is the last row or a header follows it; for [H, A, B, H,
		// C], A has one while B and C do not.
		boolean isLastElement = position == list.size() - 1;
		boolean isLastInSection = !isLastElement && list.get(position + 1).type == TYPE_HEADER;
		boolean hasDivider = !isLastElement && !isLastInSection;
		return hasDivider;
	}

	private void bindHeader(RecyclerView.ViewHolder holder, int position)
	{
		HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
		AdapterItem headerItem = mFilteredList.get(position);
		headerItem.headerTitle.applyTo(headerHolder.mTvTitle);
		headerHolder.mIvLocked.setImageResource(headerItem.headerIcon);
	}

	@Override
	public int getItemCount()
	{
		return mFilteredList.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		return mFilteredList.get(position).type;
	}

	public int getIndexForDisplayedApp(App app)
	{
		for (int i = 0; i < mFilteredList.size(); i++)
		{
			// Matches by reference, so an equal but separate App object is not found.
			if (mFilteredList.get(i).value == app)
			{
				return i;
			}
		}
		throw new IllegalArgumentException("No such app is displayed right now");
	}

	@Override
	public Filter getFilter()
	{
		// Builds a new Filter on every call; updateList caches one so requests run in order.
		Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				FilterResults oReturn = new FilterResults();

				// An empty or null constraint copies the whole list, so later sorting never
				// reorders mAppsList.
				if (constraint == null || constraint.length() == 0)
				{
					List<App> allApps = new ArrayList<>(mAppsList);
					oReturn.values = allApps;
					oReturn.count = allApps.size();
				}
				else
				{
					List<App> filteredDataList = new ArrayList<>();
					// The match is a case-insensitive prefix of the name: "ca" matches "Camera"
					// but not "Google Calendar".
					String filterString = constraint.toString().toLowerCase();

					for (App app : mAppsList)
					{
						String appName = app.getAppName().toLowerCase();
						if (appName.startsWith(filterString))
						{
							filteredDataList.add(app);
						}
					}
					oReturn.values = filteredDataList;
					oReturn.count = filteredDataList.size();
				}
				return oReturn;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				List<App> filteredData = (List<App>) results.values;
				updateFilteredList(filteredData);
			}
		};

		return filter;
	}

	//----------------------------------------------------------------------------------------------------
	// Private methods
	//----------------------------------------------------------------------------------------------------

	private void updateFilteredList(List<App> filteredData)
	{
		// Receives the list built by performFiltering, so mAppsList itself is not passed to the
		// sort.
		App.sortAppsForEditing(filteredData);

		// Add elements to updated list
		final List<AdapterItem<App>> listWithHeaders = new ArrayList<>();
		int selectedCount = 0;

		for (int position = 0; position < filteredData.size(); position++)
		{
			App app = filteredData.get(position);
			listWithHeaders.add(new AdapterItem<>(TYPE_ITEM, app, null, 0));
			// Counts the apps that go under the locked header; inserting the second header after
			// selectedCount rows relies on the sort placing these apps first.
			if (app.wasLockedInCurrentSession())
			{
				selectedCount++;
			}
		}

		// Add headers
		if (selectedCount == 0)
		{
			// With no locked apps there is only one header; an empty filter result therefore still
			// shows it alone.
			listWithHeaders.add(0, HEADER_OTHERS);
		}
		else
		{
			listWithHeaders.add(0, HEADER_LOCKED);
			// With 5 apps and 2 locked, the rows become [LOCKED, a, b, OTHERS, c, d, e], with
			// OTHERS at index 2 + 1 = 3.
			listWithHeaders.add(selectedCount + 1, HEADER_OTHERS);
		}

		// Animate change
		final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
			@Override
			public int getOldListSize()
			{
				return mFilteredList.size();
			}

			@Override
			public int getNewListSize()
			{
				return listWithHeaders.size();
			}

			@Override
			public boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
			{
				AdapterItem<App> oldItem = mFilteredList.get(oldItemPosition);
				AdapterItem<App> newItem = listWithHeaders.get(newItemPosition);
				if (oldItem.type == TYPE_HEADER || newItem.type == TYPE_HEADER)
				{
					// Headers match only the same shared instance, and a header never matches an
					// app.
					return oldItem == newItem;
				}
				else
				{
					return oldItem.value == newItem.value;
				}
			}

			@Override
			public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
			{
				AdapterItem<App> oldItem = mFilteredList.get(oldItemPosition);
				AdapterItem<App> newItem = listWithHeaders.get(newItemPosition);

				if (oldItem.type == TYPE_HEADER || newItem.type == TYPE_HEADER)
				{
					// Header content is fixed, and app rows count as unchanged only while their
					// divider visibility stays the same; selection changes are rebound separately
					// through the activity's payload update.
					return true;
				}

				boolean d1 = hasDivider(mFilteredList, oldItemPosition);
				boolean d2 = hasDivider(listWithHeaders, newItemPosition);

				return d1 == d2;
			}
		}, true);

		// The new list must be in place before dispatching, because the resulting bind calls read
		// mFilteredList, while calculateDiff above still needed the old list.
		mFilteredList = listWithHeaders;
		diffResult.dispatchUpdatesTo(this);
	}

	public void updateList()
	{
		// Creates the shared filter on first use.
		if (mFilter == null)
		{
			mFilter = getFilter();
		}
		mFilter.filter(mFilterConstraint);
	}

	//----------------------------------------------------------------------------------------------------
	// Classes and interfaces
	//----------------------------------------------------------------------------------------------------

	public class AppViewHolder extends RecyclerView.ViewHolder
	{
		public ImageView mIvIcon;
		public TextView mTvName;
		public SwitchCompat mLockedSwitch;
		public View mDivider;

		public AppViewHolder(View v)
		{
			super(v);
			mIvIcon = (ImageView) v.findViewById(R.id.iv_app_icon);
			mTvName = (TextView) v.findViewById(R.id.tv_app_name);
			mLockedSwitch = (SwitchCompat) v.findViewById(R.id.switch_lock);
			mDivider = v.findViewById(R.id.divider);
		}
	}

	public class HeaderViewHolder extends RecyclerView.ViewHolder
	{
		public TextView mTvTitle;
		public ImageView mIvLocked;

		public HeaderViewHolder(View v)
		{
			super(v);
			mTvTitle = (TextView) v.findViewById(R.id.tv_title);
			mIvLocked = (ImageView) v.findViewById(R.id.iv_locked);
		}
	}

	public interface SelectionListener
	{
		void onSelectionChange(App app);
	}
}
