/*
 * Renders a MenuBoolean side-menu row with an optional icon, a title and a checkbox. extractViews
 * caches the views and builds one touch listener, and render attaches it to both the checkbox and
 * the row, so taps go to the item's listener and the box changes only when the item is rendered
 * again.
 */
package com.renlatec.old.mypermissions.v4.ui.sideMenu;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.ui.menu.MenuBoolean;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;

public class RendererV4_MenuRadio extends GenericRecylerAdapter.ItemRenderer<MenuBoolean> {
    private ImageView icon;
    private TextView title;
    private CheckBox radioCheckbox;
    private View.OnTouchListener onTouchListener;

    public RendererV4_MenuRadio() {
        super(R.layout.v4_sm_renderer__side_menu_radio);
    }

    @Override
    protected void extractViews(View rootView) {
        icon = (ImageView) rootView.findViewById(R.id.icon);
        title = (TextView) rootView.findViewById(R.id.Title_Label);
        radioCheckbox = (CheckBox) rootView.findViewById(R.id.Ratio_CheckBox);

        onTouchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for ACTION_DOWN consumes the gesture so ACTION_UP reaches this
                // listener, and because the event is consumed the CheckBox never flips its own
                // state.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        break;

                    case MotionEvent.ACTION_UP:

                        MenuBoolean.OnCheckChangedListener clickListener = getItem().getOnCheckChangedListener();
                        if (clickListener == null)
                            return true;

                        // The requested value is the opposite of what is shown, e.g. a checked box
                        // reports false; with no listener the tap is swallowed and nothing
                        // changes.
                        boolean newValue = !radioCheckbox.isChecked();
                        clickListener.onCheckStateChanged(getItem(), newValue);
                        break;

                    default:
                        return false;
                }
                return true;
            }
        };
    }


    @Override
    protected void render(MenuBoolean item) {
        // An icon id of -1 means no icon, so the image view is taken out of the layout.
        if (item.getIcon() == -1) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageResource(item.getIcon());
        }

        if (item.getIconTintColorId() != 0) { // 0 means no tint
            icon.setColorFilter(icon.getResources().getColor(item.getIconTintColorId()));
        }

        title.setText(this.item.getTitle().resolveString());

        // The checked state comes from the item's state mapper, not from the checkbox.
        boolean isChecked = item.getState().map(item);
        radioCheckbox.setChecked(isChecked);

        radioCheckbox.setOnTouchListener(onTouchListener);

        getRootView().setOnTouchListener(onTouchListener);
    }
}
