/*
 * Fragment base that stores a theme, a menu type and an optional title resource. Once its view
 * exists, it dispatches a ToolbarAPI event so the toolbar is drawn with them. All constructors
 * funnel into the five-argument one.
 */
package com.renlatec.old.mypermissions.core;

import android.view.View;

import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.old.mypermissions.consts.AppTheme;
import com.renlatec.old.mypermissions.consts.MenuType;
import com.renlatec.old.mypermissions.interfaces.ToolbarAPI;
import com.renlatec.old.mypermissions.ui.BaseFragment;

public abstract class MPBaseFragment extends BaseFragment {

    /**
     * -1 means no title resource. A String title goes to BaseFragment instead and is not used by
     * renderToolbar.
     */
    final int titleId;
    final AppTheme appTheme;
    final MenuType menuType;

    protected MPBaseFragment (int containerLayout, AppTheme theme, MenuType menuType)
    {
        this(containerLayout, theme, menuType, -1, null);
    }

    protected MPBaseFragment (int containerLayout, AppTheme theme, MenuType menuType, String title)
    {
        this(containerLayout, theme, menuType, -1, title);
    }

    protected MPBaseFragment (int containerLayout, AppTheme theme, MenuType menuType, int titleId)
    {
        this(containerLayout, theme, menuType, titleId, null);
    }

    protected MPBaseFragment (int containerLayout, AppTheme theme, MenuType menuType, int titleId, String title)
    {
        super(containerLayout, title);

        this.menuType = menuType;
        this.titleId = titleId;
        this.appTheme = theme;

    }

    @Override
    protected void onViewCreated(View rootView)
    {
        super.onViewCreated(rootView);

        renderToolbar();

    }

    public void renderToolbar ()
    {

        dispatchEvent(ToolbarAPI.class, new Processor<ToolbarAPI>() {
            public void process (ToolbarAPI service)
            {
                String title = null;

                // Without a resource id the toolbar gets a null title, even if a String title was
                // given to the constructor.
                if (titleId != -1)
                {
                    title = getString(titleId);
                }
                service.renderToolbar(appTheme, menuType, title);
            }
        });

    }

    @Override
    public boolean onBackPressed ()
    {
        // Returns false whatever the superclass returned.
        super.onBackPressed();

        return false;
    }

}
