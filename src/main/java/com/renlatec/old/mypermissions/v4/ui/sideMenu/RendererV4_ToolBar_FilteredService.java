/*
 * Drives the toolbar filter menu item: it shows the filtered service's icon with a badge, opens
 * the service filter screen when tapped, and is visible only when more than one service is in use.
 * The constructor inflates a custom action view into the menu item found by the base class.
 * updateMenuItem refreshes that view on the fragment's UI handler, reading the filter from
 * V4_RuntimeManager and the used services asynchronously from V4_StorageManager. Taps are ignored
 * while the base class's enable flag is false.
 */
package com.renlatec.old.mypermissions.v4.ui.sideMenu;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.AnimationListenerImpl;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.ui.BaseFragment;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;
import com.renlatec.old.mypermissions.v4.ui.servicesFilter.FragmentV4_ServiceFilter;

public final class RendererV4_ToolBar_FilteredService extends RendererV4_ToolBar_MenuItem {

    private final ImageView serviceFilter;
    private final ImageView notificationIcon;
    /**
     * The fade-in animation is loaded on first need and then reused for every refresh.
     */
    private Animation animation;

    public RendererV4_ToolBar_FilteredService(final BaseFragment fragment, Menu menu) {
        super(fragment, menu, R.id.MenuItem_Filter);

        LayoutInflater inflator = fragment.getActivity().getLayoutInflater();
        // The view is inflated without a parent because the menu item takes it as its action view.
        View layout = inflator.inflate(R.layout.v4_renderer__toolbar_filtered_service, null);

        this.serviceFilter = (ImageView) layout.findViewById(R.id.serviceIcon);
        this.notificationIcon = (ImageView) layout.findViewById(R.id.notification);

        // Set the view defined in the XML resource file.
        item.setActionView(layout);

        // Handle click event.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!enable)
                    return;

                showFilterServiceScreen(fragment);
            }
        });

        // Update view.
        updateMenuItem();

        // Hidden until the used services are known.
        item.setVisible(false);
    }

    private void showFilterServiceScreen(BaseFragment fragment) {

        // A new filter screen is created on each tap and placed in the overlay container.
        FragmentV4_ServiceFilter fragmentV4_serviceFilter = new FragmentV4_ServiceFilter();
        fragment.getActivityFragmentController().replaceFragment(fragmentV4_serviceFilter, R.id.overlay_container, true, null);
    }

    @Override
    public void updateMenuItem() {
        if (this.item == null)
            return;

        if (this.fragment == null)
            return;

        // This work is posted to the UI handler, so it runs after the constructor's
        // setVisible(false), and the asynchronous service count then decides the final visibility.
        this.fragment.getUI_Handler().post(new Runnable() {
            @Override
            public void run() {
                final V4_RuntimeManager appManager = fragment.getManager(V4_RuntimeManager.class);
                // The result is posted back to the UI handler before visibility is changed; e.g.
                // one used service hides the item and two show it.
                fragment.getManager(V4_StorageManager.class).getUsedServices(new Processor<ServiceType[]>() {
                    @Override
                    public void process(final ServiceType[] services) {
                        fragment.getUI_Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                item.setVisible(services.length > 1);
                            }
                        });
                    }
                });

                // With no filter service the icon is cleared and the badge hidden, and the early
                // return skips the animation.
                ServiceType serviceType = appManager.getFilterService();
                if (serviceType == null) {
                    // Remove drawable.
                    serviceFilter.setImageDrawable(null);
                    notificationIcon.setVisibility(ImageView.INVISIBLE);
                    return;
                }

                serviceFilter.setImageResource(serviceType.getServiceIcon());

                loadAnimationIfNeeded();
                // animation stays null while the fragment has no activity, and then the icon is
                // set without fading.
                if (animation != null)
                    serviceFilter.startAnimation(animation);

                notificationIcon.setVisibility(ImageView.VISIBLE);

                serviceFilter.invalidate();
            }
        });
    }

    private void loadAnimationIfNeeded() {
        if (animation != null)
            return;

        if (fragment.getActivity() == null)
            return;

        animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.v4_fade_in);
        // The duration is set to 200 ms whatever the resource declares.
        animation.setDuration(200);

        animation.setAnimationListener(new AnimationListenerImpl() {
            // The icon is made invisible when the fade starts and visible again when it ends.
            @Override
            public void onAnimationStart(Animation animation) {
                serviceFilter.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                serviceFilter.setVisibility(View.VISIBLE);
            }
        });
    }
}
