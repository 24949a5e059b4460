/*
 * Shows a list of profiles as expandable cards in a RecyclerView, with an active switch, a snooze
 * countdown, edit and delete buttons and a row for each of the profile's apps. A full bind draws
 * the whole card, while string payloads passed to notifyItemChanged rebind only the part that
 * changed. A plan limit marks cards at or past that position as expired: they are dimmed, their
 * switch is disabled, they cannot expand, and a tap on them is reported to the listener.
 * startTimer begins a one-second loop that refreshes active cards so the countdown ticks, and
 * stopTimer ends it.
 */
package com.renlatec.myapplock.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.threading.UiHandler;
import com.renlatec.common.ui.themes.ThemeUtils;
import com.renlatec.common.ui.views.RenlaTecSwitchView;
import com.renlatec.common.util.TimeUtils;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myapplock.R;
import com.renlatec.myapplock.model.Profile;
import com.renlatec.securitycenter.models.App;

import java.util.List;
import java.util.Timer;

public class ProfilesListAdapter extends RecyclerView.Adapter<ProfilesListAdapter.ProfileViewHolder> {
	private static final String TAG = "ProfilesListAdapter";
	/**
	 * Delay in milliseconds for postDelayed, so active cards refresh once per second.
	 */
	private static final int TIMER_INTERVAL = 1000;
	/**
	 * Each payload is matched with equals in the payload onBindViewHolder, which then updates just
	 * that part of the card.
	 */
	private static final String PAYLOAD_UPDATE_DELETE_VISIBILITY = "UPDATE_DELETE_VISIBILITY";
	private static final String PAYLOAD_CARD_EXPAND = "CARD_EXPAND";
	private static final String PAYLOAD_COLLAPSE_ENDED = "COLLAPSE_ENDED";
	private static final String PAYLOAD_UPDATE_ACTIVE_STATE = "UPDATE_ACTIVE_STATE";
	private static final String PAYLOAD_GENERAL_UPDATE = "PAYLOAD_GENERAL_UPDATE";

	private List<Profile> mProfilesList;

	private Listener mListener;

	public void setListener(Listener listener) {
		mListener = listener;
	}

	public interface Listener {
		void onActiveSwitchChecked(int index, boolean isChecked);

		void onDeleteClicked(int adapterPosition);

		void onEditClicked(int adapterPosition);

		void onExpiredProfileClicked();
	}

	/**
	 * Any other value makes every position greater than or equal to it expired; for example, a
	 * limit of 2 with 4 profiles marks positions 2 and 3 as expired.
	 */
	private int mMaxProfilesForPlan = -1; // represents unlimited profiles

	private RecyclerView mRecyclerView;

	private long mAnimationDuration = 0;

	private Timer mTimer;

	/**
	 * It reposts itself before the null check, so the loop keeps running while no list is set. It
	 * rebinds only active profiles, and only their switch and snooze text.
	 */
	private Runnable mTimerUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			startTimer();

			if (mProfilesList == null) return;

			for (int i = 0; i < mProfilesList.size(); i++) {
				if (mProfilesList.get(i).isActive()) notifyItemChanged(i, PAYLOAD_UPDATE_ACTIVE_STATE);
			}
		}
	};
	public class ProfileViewHolder extends RecyclerView.ViewHolder {
		public View mRoot;
		public View mTop;
		public ImageView mBtnExpand;
		public View mBtnExpandClickable;
		public TextView mTvName;
		public TextView mTvSnooze;
		public RenlaTecSwitchView mActiveSwitch;
		public View mDivider;
		public LinearLayout mAppsLayout;
		public View mBottom;
		public View mBtnEdit;
		public View mBtnDelete;

		public ProfileViewHolder(View view) {
			super(view);
			mRoot = view;
			mBtnExpand = view.findViewById(R.id.btn_arrow);
			mBtnExpandClickable = view.findViewById(R.id.btn_arrow_clickable_area);
			mTvName = view.findViewById(R.id.tv_name);
			mTvSnooze = view.findViewById(R.id.tv_snooze_time);
			mActiveSwitch = view.findViewById(R.id.switch_active);
			mDivider = view.findViewById(R.id.divider);
			mBtnEdit = view.findViewById(R.id.btn_edit);
			mBtnDelete = view.findViewById(R.id.btn_delete);
			mAppsLayout = view.findViewById(R.id.apps_layout);
			mTop = view.findViewById(R.id.card_top);
			mBottom = view.findViewById(R.id.card_bottom);
		}
	}

	/**
	 * Only the card at position 0 is rebound; with an empty list that position does not exist, so
	 * the method returns early.
	 */
	public void updateDeleteVisibility() {
		if (mProfilesList == null || mProfilesList.size() == 0) return;

		notifyItemChanged(0, PAYLOAD_UPDATE_DELETE_VISIBILITY);
	}

	/**
	 * Stores the reference without calling any notify method, so the caller has to refresh the
	 * list.
	 */
	public void setProfilesList(List<Profile> apps) {
		mProfilesList = apps;
	}

	/**
	 * Fully rebinds the cards from the limit to the end so their expired state matches the new
	 * limit. For example, a limit of 3 with 5 cards rebinds positions 3 and 4. With -1 it starts
	 * at 1 instead.
	 */
	public void setMaxProfilesForPlan(int max) {
		MPRLog.d(TAG, "setMaxProfilesForPlan() called with: max = [" + max + "]");
		mMaxProfilesForPlan = max;

		int min = mMaxProfilesForPlan;
		if (mMaxProfilesForPlan == - 1) min = 1;
		for (int i = min; i < getItemCount(); i++) {
			notifyItemChanged(i, PAYLOAD_GENERAL_UPDATE);
		}
	}

	public void setAnimationDuration(long duration) {
		mAnimationDuration = duration;
	}

	public ProfilesListAdapter() {

	}

	/**
	 * A single call is enough to keep the loop going, because the runnable reposts itself;
	 * stopTimer removes the pending post.
	 */
	public void startTimer() {
		UiHandler.get().postDelayed(mTimerUpdateRunnable, TIMER_INTERVAL);
	}

	public void stopTimer() {
		UiHandler.get().removeCallbacks(mTimerUpdateRunnable);
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		mRecyclerView = recyclerView;
	}

	@Override
	public ProfileViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.applock_profile_list_card, viewGroup, false);
		return new ProfileViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ProfileViewHolder holder, int position, List<Object> payloads) {

		MPRLog.d(TAG, "onBindViewHolder() called with: holder = [" + holder + "], position = [" + position + "], payloads = [" + payloads + "]");
		// With no payloads, super forwards to the two-argument full bind. Several merged payloads
		// are each handled in list order, and a general update runs the full bind.
		if (payloads.isEmpty()) {
			super.onBindViewHolder(holder, position, payloads);
		} else {
			for (Object payload : payloads) {
				if (payload.equals(PAYLOAD_CARD_EXPAND)) expandProfile(holder, true, position);

				if (payload.equals(PAYLOAD_COLLAPSE_ENDED)) expandProfile(holder, false, position);

				if (payload.equals(PAYLOAD_UPDATE_DELETE_VISIBILITY)) updateDeleteButtonVisibility(holder);

				if (payload.equals(PAYLOAD_UPDATE_ACTIVE_STATE)) updateActiveState(holder, position);

				if (payload.equals(PAYLOAD_GENERAL_UPDATE)) onBindViewHolder(holder, position);
			}
		}
	}

	@Override
	public void onBindViewHolder(final ProfileViewHolder holder, final int position) {
		// The position is used directly as an index into mProfilesList.
		final Profile profile = mProfilesList.get(position);

		// Cards that are not expired get a null click listener, so a recycled holder does not keep
		// the expired handler.
		if (isExpired(position))
			holder.mRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) mListener.onExpiredProfileClicked();
				}
			});
		else
			holder.mRoot.setOnClickListener(null);

		// set name
		holder.mTvName.setText(profile.getProfileName());

		// set appearance
		int foreground = ThemeUtils.getThemedColorValue(holder.mRoot.getContext(),
				isExpired(position) ? R.attr.MPTheme_ForegroundColor_Lighter : R.attr.MPTheme_ForegroundColor);
		holder.mTvName.setTextColor(foreground);
		// The switch and snooze text are drawn by the same method the timer payload uses.
		updateActiveState(holder, position);

		// set expanded state
		if (isExpired(position)) {
			holder.mBtnExpand.setImageResource(R.drawable.applock_ic_expired);
			holder.mBtnExpand.setRotation(0);
		} else {
			holder.mBtnExpand.setImageResource(R.drawable.renlatec_arrow_open);
		}
		holder.mBtnExpandClickable.setTag(holder);
		if (isExpired(position))
			holder.mBtnExpandClickable.setClickable(false);
		else
			holder.mBtnExpandClickable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onExpandClick(holder);
				}
			});
		// A full bind shows the stored expand state without animation.
		expandProfile(holder, false, position);
		holder.mBtnEdit.setTag(holder);
		holder.mBtnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// The position is read from the holder when the click happens, not the bound
					// position, so it follows later moves. It can be RecyclerView.NO_POSITION
					// while a layout is pending.
					int adapterPosition = ((ProfileViewHolder) v.getTag()).getAdapterPosition();
					mListener.onEditClicked(adapterPosition);
				}
			}
		});

		holder.mBtnDelete.setTag(holder);
		holder.mBtnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					int adapterPosition = ((ProfileViewHolder) v.getTag()).getAdapterPosition();
					mListener.onDeleteClicked(adapterPosition);
				}
			}
		});
		updateDeleteButtonVisibility(holder);

		if (mProfilesList.size() == 1)
			holder.mBtnDelete.setVisibility(View.GONE);

		// App rows are removed and inflated again on every full bind.
		setupAppsList(holder.mAppsLayout, profile.getApps());
	}



	private void updateActiveState(ProfileViewHolder holder, int position) {
		final Profile profile = mProfilesList.get(position);

		// set active
		holder.mActiveSwitch.setOnCheckedChangeListener(null);
		holder.mActiveSwitch.setChecked(profile.shouldDisplayAsActive());
		holder.mActiveSwitch.setSpecialMode(profile.isSnoozed());

		if (isExpired(position)) {
			holder.mActiveSwitch.setEnabled(false);
			holder.mActiveSwitch.setClickable(false);
		} else {
			holder.mActiveSwitch.setEnabled(true);
			holder.mActiveSwitch.setTag(profile);
			holder.mActiveSwitch.setClickable(true);
			holder.mActiveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					compoundButton.setChecked(!b); // set it back manually, the listener reports the requested state

					// The index is looked up from the profile when the switch is toggled, so it
					// stays right if the list was reordered; indexOf gives -1 if the profile has
					// been removed.
					if (mListener != null) mListener.onActiveSwitchChecked(getItemIndex(profile), b);
				}
			});
		}

		if (!profile.isSnoozed()) {
			holder.mTvSnooze.setVisibility(View.GONE);
		} else {
			holder.mTvSnooze.setVisibility(View.VISIBLE);
			long remainingTime = profile.getSnoozeRemainingTime();
			String snoozeText;
			// When TimeUtils reports zero hours, the hour field is dropped from the pattern.
			if (TimeUtils.getDisplayHoursFromDuration(remainingTime) == 0) {
				snoozeText = TimeUtils.getDurationAsString("mm:ss", remainingTime);
			} else {
				snoozeText = TimeUtils.getDurationAsString("hh:mm:ss", remainingTime);
			}

			holder.mTvSnooze.setText(snoozeText);
		}
	}

	private void updateDeleteButtonVisibility(ProfileViewHolder holder) {
		MPRLog.d(TAG, "updateDeleteButtonVisibility() called with: holder = [" + holder + "]");
		// The button is shown only if there is more than one profile and the plan limit is not 1.
		boolean visible = mProfilesList.size() > 1 && mMaxProfilesForPlan != 1;
		MPRLog.d(TAG, "ProfilesListAdapter: updateDeleteButtonVisibility: visible:" + visible);
		holder.mBtnDelete.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Uses the position being bound; it runs from full and payload binds only.
	 */
	private void expandProfile(ProfileViewHolder holder, boolean withAnimation, int position) {
		// Expired profiles have their expanded flag cleared, so they stay collapsed even after the
		// limit rises again.
		Profile profile = mProfilesList.get(position);
		boolean expired = isExpired(position);
		if (expired) profile.setExpanded(false);
		boolean expanded = profile.isExpanded();

		// 270 degrees marks the expanded arrow; the collapsed and expired icons sit at 0.
		float newRotation = expanded && !expired ? 270 : 0;
		holder.mBtnExpand.setRotation(newRotation);

		// While collapsing, the bottom stays visible until the animation ends. The end then sends
		// COLLAPSE_ENDED, which calls back here without animation and sets the bottom to GONE.
		if (expanded) {
			holder.mBottom.setVisibility(View.VISIBLE);
			holder.mDivider.setVisibility(View.VISIBLE);
			if (withAnimation) animateExpand(holder);
		} else {
			// we need to set visibilities after the collapse animation is done
			if (withAnimation)
				animateCollapse(holder, position);
			else
				holder.mBottom.setVisibility(View.GONE);

			holder.mDivider.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The fill flags keep the first and last frames applied; one Animation instance drives both
	 * the bottom and the divider.
	 */
	private void animateExpand(ProfileViewHolder holder) {
		Animation expandAnimation = AnimationUtils.loadAnimation(holder.mBottom.getContext(), R.anim.renlatec_list_expand);
		expandAnimation.setFillBefore(true);
		expandAnimation.setFillEnabled(true);
		expandAnimation.setFillAfter(true);
		holder.mBottom.startAnimation(expandAnimation);
		holder.mDivider.startAnimation(expandAnimation);
	}

	private void animateCollapse(ProfileViewHolder holder, final int position) {
		Animation collapseAnimation = AnimationUtils.loadAnimation(holder.mBottom.getContext(), R.anim.renlatec_list_collapse);
		collapseAnimation.setFillAfter(true);
		collapseAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The position captured when the collapse started is rebound, even if the card has
				// moved by then.
				notifyItemChanged(position, PAYLOAD_COLLAPSE_ENDED);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		holder.mBottom.startAnimation(collapseAnimation);
		holder.mDivider.startAnimation(collapseAnimation);
	}

	private boolean isExpired(int position) {
		// With a limit of 2, positions 0 and 1 return false and position 2 returns true.
		if (mMaxProfilesForPlan == -1) return false;
		return position >= mMaxProfilesForPlan;
	}

	@Override
	public int getItemCount() {
		return mProfilesList == null ? 0 : mProfilesList.size();
	}

	private int getItemIndex(Object profileObject) {
		// indexOf finds the profile by equals and returns -1 when there is no match.
		return mProfilesList.indexOf(profileObject);
	}

	private void setupAppsList(LinearLayout linearLayout, List<App> appsList) {
		linearLayout.removeAllViews();
		for (App app : appsList) {
			// The row is inflated with no parent, so no layout params come from a parent; they are
			// set explicitly before addView.
			View convertView = LayoutInflater.from(linearLayout.getContext()).inflate(R.layout.applock_app_list_row, null, false);
			ImageView appIcon = convertView.findViewById(R.id.iv_app_icon);
			appIcon.setImageDrawable(app.getAppIcon());
			TextView appName = convertView.findViewById(R.id.tv_app_name);
			appName.setText(app.getAppName());
			// The lock switch from the shared row layout is hidden, because these rows only list
			// the apps.
			convertView.findViewById(R.id.switch_lock).setVisibility(View.GONE);
			View divider = convertView.findViewById(R.id.divider);
			// The divider is hidden only on the row that indexOf finds at the last index.
			if (appsList.indexOf(app) == (appsList.size() - 1))
				divider.setVisibility(View.GONE);
			else
				divider.setVisibility(View.VISIBLE);

			convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			linearLayout.addView(convertView);
		}
	}

	private void onExpandClick(ProfileViewHolder holder) {
		int position = holder.getAdapterPosition();
		// A click can arrive while the holder has no adapter position, for example during removal,
		// so it is ignored.
		if (position == RecyclerView.NO_POSITION) return;
		Profile profile = mProfilesList.get(position);
		// Toggling the flag on the model lets a later full bind show the same state; the payload
		// then runs the animated expandProfile.
		profile.setExpanded(!profile.isExpanded());
		notifyItemChanged(position, PAYLOAD_CARD_EXPAND);
	}

}
