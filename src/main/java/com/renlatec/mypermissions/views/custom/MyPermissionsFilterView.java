/*
 * A FrameLayout that shows a row of equal-weight slots used to filter by service type. When
 * closed, only the last slot is filled: it shows the current selection, and a null selection shows
 * the "all" label. Tapping that slot opens the row. When open, the options fill the rightmost
 * slots, and tapping one records it, notifies the listener and closes the row. Every setter that
 * changes state calls render, which rebuilds all slots from scratch. Nothing is drawn until the
 * capacity is positive, and the capacity must be at least the number of options.
 */
package com.renlatec.mypermissions.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.managers.services.ServiceType;

public class MyPermissionsFilterView extends FrameLayout {

    private LinearLayout mFilterLayout;
    private boolean mIsOpen = false;
    /**
     * Number of slots to build; render draws nothing while this is zero or negative.
     */
    private int mCapacity = 0;
    private OnFilterClickListener mClickListener;

    private ServiceType[] mOptions = {};
    /**
     * Slots built by the last render, indexed by position; renderClosed reads the last entry.
     */
    private View[] mOptionViews = {};

    /**
     * Null stands for no specific type and is shown with the "all" string.
     */
    private ServiceType mCurrentSelection = null;

    private static final int ALL_RES_ID = R.string.mypermissions_filter_all;

    public MyPermissionsFilterView(Context context) {
        super(context);
        init();
    }

    public MyPermissionsFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyPermissionsFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public interface OnFilterClickListener {
        void onFilterClicked(ServiceType serviceType);
    }

    public void setClickListener(OnFilterClickListener listener) {
        mClickListener = listener;
    }

    public void setCapacity(int capacity) {
        // Skipping an unchanged value avoids rebuilding every slot.
        if (mCapacity == capacity) {
            return;
        }
        mCapacity = capacity;
        render();
    }

    public void setAvailableOptions(ServiceType[] options) {
        // There is no equality check here, so every call re-renders; render throws if the array is
        // longer than the capacity.
        mOptions = options;
        render();
    }

    public void setOpen(boolean show) {
        if (mIsOpen == show) {
            return;
        }
        mIsOpen = show;
        render();
    }

    public void setSelection(ServiceType serviceType) {
        // Compared by reference, so passing the same constant again does nothing.
        if (mCurrentSelection == serviceType) {
            return;
        }
        mCurrentSelection = serviceType;
        render();
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    private void init() {
        inflate(getContext(), R.layout.permissions_filter_view, this);
        mFilterLayout = findViewById(R.id.filterLayout);
    }

    private void render() {
        if (mCapacity <= 0 || mOptions.length < 0) {
            return;
        }

        // This surfaces from whichever setter triggered the render, e.g. setAvailableOptions with
        // 4 options while the capacity is 3.
        if (mCapacity < mOptions.length) {
            throw new IllegalArgumentException("Capacity must be equal or bigger than available options");
        }

        // Old slots and their click listeners are discarded; nothing is reused between renders.
        mFilterLayout.removeAllViews();
        mOptionViews = new View[mCapacity];

        // Create the right amount of item views
        for (int i = 0; i < mCapacity; i++) {
            // Inflated without a parent so the weighted LayoutParams set next take effect; weight
            // 1 makes all slots share the space equally.
            View newItemView = inflate(getContext(), R.layout.permissions_filter_item, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            lp.weight = 1f;
            newItemView.setLayoutParams(lp);
            // Both views start hidden, so slots that get no option still keep their space but show
            // nothing.
            newItemView.findViewById(R.id.ivItem).setVisibility(View.INVISIBLE);
            newItemView.findViewById(R.id.tvItem).setVisibility(View.INVISIBLE);
            if (mIsOpen) {
                renderOpened(newItemView, i);
            }
            mFilterLayout.addView(newItemView);
            mOptionViews[i] = newItemView;
        }
        // Done after the loop because renderClosed reads mOptionViews, which is only complete once
        // every slot is built.
        if (!mIsOpen) {
            renderClosed();
        }
    }

    private void renderClosed() {
        View currentView = mOptionViews[mCapacity - 1];
        setIcon(currentView, mCurrentSelection);
        currentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setOpen(true);
            }
        });
    }

    private void renderOpened(View itemView, int currentPosition) {
        // Options are right-aligned: with capacity 5 and 3 options the offset is 2, so positions 0
        // and 1 stay empty and positions 2 to 4 show options 0 to 2.
        int optionsOffset = mCapacity - mOptions.length;
        int index = currentPosition - optionsOffset;
        if (index < 0) {
            return;
        }
        ServiceType currentTypeOption = mOptions[index];
        setIcon(itemView, currentTypeOption);
        // The tag carries the type to the click handler, which reads it back from the clicked
        // view.
        itemView.setTag(currentTypeOption);
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ServiceType clickedServiceType = (ServiceType) view.getTag();
                // The selection is written directly instead of through setSelection, so the only
                // render is the one setOpen(false) triggers, and that render shows the new choice
                // in the last slot.
                mCurrentSelection = clickedServiceType;
                if (mClickListener != null) {
                    mClickListener.onFilterClicked(clickedServiceType);
                }
                setOpen(false);
            }
        });
    }

    private int getIconResForType(ServiceType type) {
        // Null maps to the "all" string resource; otherwise the type supplies its own resource id.
        return type == null ? ALL_RES_ID : type.getMaskIcon();
    }

    private boolean isIconResTexual(ServiceType type) {
        return type == null ? true : type.isIconTextual();
    }

    private void setIcon(View itemView, ServiceType option) {
        ImageView imageView = itemView.findViewById(R.id.ivItem);
        TextView textView = itemView.findViewById(R.id.tvItem);

        int resId = getIconResForType(option);
        // The same id is used as a string resource for text and as a drawable for images.
        // INVISIBLE rather than GONE keeps the unused view's space.
        if (isIconResTexual(option)) {
            textView.setVisibility(VISIBLE);
            textView.setText(resId);
            imageView.setVisibility(INVISIBLE);
        } else {
            imageView.setVisibility(VISIBLE);
            imageView.setImageResource(resId);
            textView.setVisibility(INVISIBLE);
        }
    }
}
