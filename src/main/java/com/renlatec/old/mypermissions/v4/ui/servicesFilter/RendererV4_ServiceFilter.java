/*
 * Binds one grid cell of the service filter screen. A null item is drawn as the "clear filter"
 * cell, and any other item shows the service's icon and display name. A cell is highlighted in red
 * when its item is the runtime manager's current filter, and white otherwise. Each cell fades in
 * after a delay based on its grid position.
 */
package com.renlatec.old.mypermissions.v4.ui.servicesFilter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;

/**
 * A Renderer for {@link ServiceType}
 */
public class RendererV4_ServiceFilter extends GenericRecylerAdapter.ItemRenderer<ServiceType>
{
    /////////         Data Members        /////////
    private V4_RuntimeManager protectionManager;
    /**
     * Set in extractViews and reused on every render of this cell.
     */
    private ImageView serviceIcon;
    private TextView serviceName;

    /////////         Constructors        /////////
    private RendererV4_ServiceFilter(){
        // Private because the adapter is given this class, not an instance.
        super(R.layout.v4_sf_renderer__service_filter);
    }

    ///////// Instance Protocols  ///////////

    /////// Extends : ItemRenderer<ServiceType> ///////
    @Override
    protected void extractViews(View rootView) {
        this.serviceName = (TextView) rootView.findViewById(R.id.Label_ServiceName);
        this.serviceIcon = (ImageView) rootView.findViewById(R.id.Icon_Service);

        // Read on every render, so the highlight always reflects the filter held by the manager at
        // bind time.
        this.protectionManager = getManager(V4_RuntimeManager.class);
    }

    @Override
    protected void applyAnimation(View rootView){
        Animation translate = AnimationUtils.loadAnimation( getApplication(), R.anim.v4_fade_in);
        final int duration = 200;
        translate.setDuration(duration);
        // The delay is (column + row) * 50 ms, so cells on the same anti-diagonal start together.
        // For example, position 4 in 3 columns is column 1, row 1, which gives 2 * 50 = 100 ms.
        translate.setStartOffset((myPosition % FragmentV4_ServiceFilter.GridColumnsCount + myPosition / FragmentV4_ServiceFilter.GridColumnsCount ) * 50 );
        rootView.startAnimation(translate);
    }

    @Override
    protected void render(ServiceType serviceType) {
        // Null stands for the "clear filter" entry that FragmentV4_ServiceFilter puts at the front
        // of the list.
        if(serviceType == null){
            serviceIcon.setImageResource(R.drawable.v4_no_filtering);
            serviceName.setText(R.string.V4_Text__ClearFilter);
        }
        else {
            serviceIcon.setImageResource(serviceType.getServiceIcon());
            serviceName.setText(serviceType.getDisplayName());
        }

        // Compares by reference, so the cell is highlighted only if the manager holds this very
        // instance. The null cell would match only when no filter is set, but the fragment adds
        // that cell only while a filter is set.
        final boolean isFiltered = (protectionManager.getFilterService() == serviceType);
        getRootView().setSelected(isFiltered);

        // One color is applied to both the icon tint and the label, so the selected state looks
        // the same on both.
        final int tintColor = getColor(isFiltered ? R.color.V4_Red : R.color.V4_White);
        serviceIcon.setColorFilter(tintColor);
        serviceName.setTextColor(tintColor);
    }
}
