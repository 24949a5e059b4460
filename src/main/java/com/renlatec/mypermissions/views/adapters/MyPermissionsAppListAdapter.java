/*
 * Binds a list of DB_App entries to expandable cards, each showing the app name, service and app
 * icons, a risk icon and, in a collapsible bottom section, its permissions grouped by category.
 * The expanded state is kept per app id in mAppCardsExpandedStates rather than per position, so it
 * stays with the app when views are recycled. A tap on the arrow area toggles that state and asks
 * for a partial rebind with the CARD_EXPAND payload, which animates the change. When a collapse
 * animation finishes, it asks for another partial rebind with COLLAPSE_ENDED, which hides the
 * bottom section. The disconnect button reports the tapped app through the Listener.
 */
package com.renlatec.mypermissions.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mypermissions.core.R;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.old.mypermissions.consts.PermissionsCategoryType;
import com.renlatec.old.mypermissions.core.MyPermissionsApplicationHelper;
import com.renlatec.old.mypermissions.managers.PermissionsManager;
import com.renlatec.old.mypermissions.managers.PicassoManager;
import com.renlatec.old.mypermissions.ui.MiniCy;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;

import java.util.HashMap;
import java.util.List;

public class MyPermissionsAppListAdapter extends RecyclerView.Adapter<MyPermissionsAppListAdapter.AppViewHolder> {
    /**
     * Payload strings passed to notifyItemChanged so that the payload form of onBindViewHolder
     * only updates the expansion instead of rebinding the whole card.
     */
    private static final String PAYLOAD_CARD_EXPAND = "CARD_EXPAND";
    private static final String PAYLOAD_COLLAPSE_ENDED = "COLLAPSE_ENDED";

    private static final String TAG = "MyPermissionsAppListAdapter";
    private List<DB_App> mAppList;
    private PermissionsManager mPermissionsManager;
    private PicassoManager mPicassoManager;
    /**
     * Keyed by app id; an id with no entry counts as collapsed and gets a false entry the first
     * time it is looked up.
     */
    private HashMap<String, Boolean> mAppCardsExpandedStates = new HashMap<>();
    private Listener mListener;

    public MyPermissionsAppListAdapter() {
        // Both managers are fetched once from the application-wide MiniCy instance and reused for
        // every bound card.
        MiniCy mBL_Manager = MyPermissionsApplicationHelper.getInstance().getBL_Manager();
        mPermissionsManager = mBL_Manager.getManager(PermissionsManager.class);
        mPicassoManager = mBL_Manager.getManager(PicassoManager.class);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Set the app list to display
     * @param apps The apps list
     */
    public void setAppList(List<DB_App> apps) {
        // Only the reference is swapped; no notify call is made here.
        mAppList = apps;
    }

    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.permissions_app_card, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position, @NonNull List<Object> payloads) {
        MPRLog.d(TAG, "onBindViewHolder() called with: holder = [" + holder + "], position = [" + position + "], payloads = [" + payloads + "]");

        // With no payloads, the base implementation falls through to the two-argument
        // onBindViewHolder for a full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        }
        else {
            // Each payload is applied in turn: CARD_EXPAND animates toward the stored state, while
            // COLLAPSE_ENDED applies the state without animation, which hides the bottom once a
            // collapse animation has run.
            for (Object payload : payloads) {
                if (payload.equals(PAYLOAD_CARD_EXPAND)) {
                    expand(holder, true, position);
                }

                if (payload.equals(PAYLOAD_COLLAPSE_ENDED)) {
                    expand(holder, false, position);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        // Set the view
        DB_App app = mAppList.get(position);

        // Title
        holder.mTvName.setText(app.getName());

        // Expand
        expand(holder, false, position);

        // Service icon
        holder.mServiceIcon.setImageResource(app.getService().getMaskIcon());

        // App icon
        mPicassoManager.loadImage(app.getIcon(), holder.mAppIcon);

        // Risk level
        holder.mRiskLevel.setImageResource(app.getRiskLevel().riskIcon);

        // Set permissions list
        setupPermissionsList(holder.mPermissionsLayout, app);
    }

    /**
     * Applies the stored state of the app at this position to the arrow rotation and to the bottom
     * visibility. When expanded, the bottom is shown at once and may play the expand animation.
     * When collapsed, it either plays the collapse animation, leaving the bottom visible until the
     * COLLAPSE_ENDED rebind hides it, or hides it at once when not animating.
     */
    private void expand(AppViewHolder holder, boolean animate, int position) {
        // The app is resolved from the position passed in.
        DB_App app = mAppList.get(position);
        String appId = app.getAppId();
        boolean expanded = getAppExpandedState(appId);
        // 270 degrees marks an expanded card and 0 a collapsed one.
        float rotation = expanded ? 270 : 0;
        // Rotate the arrow
        holder.mBtnExpand.setRotation(rotation);

        if (expanded) {
            holder.mBottom.setVisibility(View.VISIBLE);

            if (animate) {
                animateExpand(holder);
            }

        }
        else {
            if (animate) {
                animateCollapse(holder, position);
            }
            else {
                holder.mBottom.setVisibility(View.GONE);
            }
        }
    }

    private void animateExpand(AppViewHolder holder) {
        Animation animation = AnimationUtils.loadAnimation(holder.mBottom.getContext(), R.anim.renlatec_list_expand);
        // Fill before and after keep the first and last frames applied outside the running time,
        // so the section does not jump before the start or after the end.
        animation.setFillBefore(true);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        holder.mBottom.startAnimation(animation);
    }

    private void animateCollapse(AppViewHolder holder, final int position) {
        Animation animation = AnimationUtils.loadAnimation(holder.mBottom.getContext(), R.anim.renlatec_list_collapse);
        // Fill after holds the collapsed look until the COLLAPSE_ENDED rebind sets the view to
        // GONE.
        animation.setFillAfter(true);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Uses the position captured when the animation started. The rebind calls expand
                // without animation, which sets the bottom to GONE if the app is still collapsed,
                // or leaves it visible if the app was expanded again in the meantime.
                notifyItemChanged(position, PAYLOAD_COLLAPSE_ENDED);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        holder.mBottom.startAnimation(animation);
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty, so the adapter can be attached before
        // setAppList.
        return mAppList == null ? 0 : mAppList.size();
    }

    /**
     * Rebuilds the permissions section for one app, adding one row per category key. The old rows
     * are removed first because the holder may have been bound to another app. HashMap key order
     * is unspecified, so the on-screen category order is not fixed.
     */
    private void setupPermissionsList(LinearLayout permissionsLayout, DB_App app) {
        // Clear the existing rows
        permissionsLayout.removeAllViews();
        HashMap<String, String[]> permissionsToTypesMapping = app.getPermissions();
        PermissionsManager.PermissionsTranslations translations = mPermissionsManager.getTranslations();

        for (String permissionsCategory : permissionsToTypesMapping.keySet()) {
            LayoutInflater inflater = LayoutInflater.from(permissionsLayout.getContext());
            // The row is inflated without a parent, so its layout params are set explicitly below
            // before it is added.
            View categoryRow = inflater.inflate(R.layout.permissions_app_card_category_row, null, false);

            // First, get the category
            PermissionsCategoryType categoryType = PermissionsCategoryType.getGroupType(permissionsCategory);
            TextView mTvCategory = categoryRow.findViewById(R.id.tvCategory);
            mTvCategory.setText(categoryType.categoryLabel);

            // Next create list of permission types
            String[] permissionsList = permissionsToTypesMapping.get(permissionsCategory);
            String permissionsText = "";

            // Builds one line per permission, with a newline between lines but none after the
            // last; two permissions translated to "Read" and "Write" give "- Read\n- Write".
            for (int i = 0; i < permissionsList.length; i++) {
                String permission = permissionsList[i];
                String translatedPermission = translations.getPermissionsTranslation(app.getService(), permission);
                permissionsText += "- " + translatedPermission;

                if (i < permissionsList.length - 1) {
                    permissionsText += "\n";
                }
            }

            TextView mTvPermissions  = categoryRow.findViewById(R.id.tvPermissions);
            mTvPermissions.setText(permissionsText);

            // Add the row
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            categoryRow.setLayoutParams(params);

            permissionsLayout.addView(categoryRow);
        }
    }

    private void onExpandClick(AppViewHolder holder) {
        // NO_POSITION means the holder is not currently bound to a row, so the tap is ignored.
        int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return;
        }
        DB_App app = mAppList.get(adapterPosition);
        // The state is toggled before the partial rebind so that expand reads the new value and
        // animates toward it.
        toggleAppExpandedState(app.getAppId());
        // Animate the views
        notifyItemChanged(adapterPosition, PAYLOAD_CARD_EXPAND);
    }

    /**
     * Returns false for an unknown id and records it, so later toggles start from a stored false.
     */
    private boolean getAppExpandedState(String appId) {
        Boolean state = mAppCardsExpandedStates.get(appId);

        if (state == null) {
            state = false;
            mAppCardsExpandedStates.put(appId, state);
        }

        return state;
    }

    private void toggleAppExpandedState(String appId) {
        boolean state = getAppExpandedState(appId);
        // An unseen id is first stored as false by the lookup, then flipped to true here.
        mAppCardsExpandedStates.put(appId, !state);
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        public View mRoot;
        public ImageView mBtnExpand;
        public View mBtnExpandClickable;
        public ImageView mServiceIcon;
        public ImageView mAppIcon;
        public ImageView mRiskLevel;
        public TextView mTvName;
        public LinearLayout mPermissionsLayout;
        public View mBtnDisconnect;
        public View mTop;
        public View mBottom;

        public AppViewHolder(View itemView) {
            super(itemView);
            mRoot = itemView;
            mBtnExpand = itemView.findViewById(R.id.btnArrow);
            mBtnExpandClickable = itemView.findViewById(R.id.btn_arrow_clickable_area);
            mAppIcon = itemView.findViewById(R.id.ivAppIcon);
            mServiceIcon = itemView.findViewById(R.id.ivServiceIcon);
            mRiskLevel = itemView.findViewById(R.id.ivRiskLevel);
            mTvName = itemView.findViewById(R.id.tvAppName);
            mBtnDisconnect = itemView.findViewById(R.id.btnDisconnect);
            mPermissionsLayout = itemView.findViewById(R.id.permissionsLayout);
            mTop = itemView.findViewById(R.id.card_top);
            mBottom = itemView.findViewById(R.id.card_bottom);
            // Set listeners
            mBtnExpandClickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder is passed rather than a position, so the current adapter position
                    // is read at click time.
                    onExpandClick(AppViewHolder.this);
                }
            });

            mBtnDisconnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The position is read at click time and skipped when the holder is
                        // detached; the click is dropped entirely when no listener is set.
                        int adapterPosition = getAdapterPosition();
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        mListener.onDisconnectClicked(mAppList.get(adapterPosition));
                    }
                }
            });
        }
    }

    /**
     * Provides methods to inform for events.
     */
    public interface Listener {
        /**
         * Receives the DB_App whose disconnect button was tapped.
         */
        public void onDisconnectClicked(DB_App app);
    }
}
