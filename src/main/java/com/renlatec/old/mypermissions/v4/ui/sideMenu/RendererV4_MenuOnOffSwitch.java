/*
 * Renders a MenuBoolean as an on/off switch row with an optional tinted icon. extractViews creates
 * the click listener once per view, and it reads getItem() at click time, so it follows whichever
 * item the recycled row is bound to. It passes the switch's checked state to the item's listener,
 * which in FragmentV4_Settings saves the preference.
 */
package com.renlatec.old.mypermissions.v4.ui.sideMenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.ui.menu.MenuBoolean;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;
import com.renlatec.old.mypermissions.v4.customViews.SwitchView;

public class RendererV4_MenuOnOffSwitch extends GenericRecylerAdapter.ItemRenderer<MenuBoolean>
{
    private ImageView icon;
    private View.OnClickListener onClickListener;
    SwitchView switchView;
    TextView title;

    protected RendererV4_MenuOnOffSwitch()
    {
        super(R.layout.v4_sm_renderer__side_menu_on_off);
    }

    @Override
    protected void extractViews(final View itemView)
    {
        this.icon = (ImageView) itemView.findViewById(R.id.icon);
        this.title = (TextView) itemView.findViewById(R.id.Title_Label);
        this.switchView = (SwitchView) itemView.findViewById(R.id.SwitchOnOff);

        this.onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes the switch's current isChecked value as the new state.
                getItem().getOnCheckChangedListener().onCheckStateChanged(getItem(), switchView.isChecked());
            }
        };
    }

    @Override
    protected void render(MenuBoolean menuBoolean)
    {
        // An icon id of -1 hides the icon; any other value is used as an image resource.
        if(menuBoolean.getIcon() == -1)
            icon.setVisibility(View.GONE);
        else
        {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(menuBoolean.getIcon());
        }

        if(menuBoolean.getIconTintColorId() != -1)
            icon.setColorFilter(getColor(menuBoolean.getIconTintColorId()));

        title.setText(getItem().getTitle().resolveString());
        // The state function is called with null, so it must not read its input; a null Boolean
        // result would throw when unboxed.
        switchView.setChecked(menuBoolean.getState().map(null));
        switchView.setOnClickListener(onClickListener);
    }
}
