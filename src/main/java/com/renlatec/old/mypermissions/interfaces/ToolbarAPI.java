/*
 * Contract for drawing a toolbar from a theme, menu type and title, and for opening the overflow
 * menu and asking whether it is open.
 */
package com.renlatec.old.mypermissions.interfaces;

import com.renlatec.old.mypermissions.consts.AppTheme;
import com.renlatec.old.mypermissions.consts.MenuType;

public interface ToolbarAPI {

    void renderToolbar(AppTheme theme, MenuType menuType, String title);

    void openOverflowMenu();

    boolean isOverflowMenuOpen();
}
