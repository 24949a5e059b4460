/*
 * Shows a small floating view that the user can drag around the screen. A short tap on it opens a
 * dialog of debug menu entries. The touch listener moves the view and keeps it on screen during a
 * drag, and tells a tap from a drag when the finger is lifted. The dialog lists the nodes from
 * DebugUtils plus an appended language-change entry. Picking a group opens a second dialog of its
 * nodes, and picking the language entry swaps the language selection dialog into DialogFrame.
 * MenuItemsAdapter chooses a renderer by each node's exact class, so recycled rows are reused only
 * by rows of the same kind.
 */
package com.renlatec.old.mypermissions.ui.v0;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.old.mypermissions.ui.BaseActivity;
import com.renlatec.old.mypermissions.ui.BaseDialogFragment;
import com.renlatec.old.mypermissions.ui.BaseFragment;
import com.renlatec.old.mypermissions.ui.menu.BaseMenuNode;
import com.renlatec.old.mypermissions.ui.menu.MenuGroup;
import com.renlatec.old.mypermissions.ui.menu.MenuNode;
import com.renlatec.old.mypermissions.ui.menu.MenuSection;
import com.renlatec.old.mypermissions.ui.menu.MenuSeparator;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;
import com.renlatec.old.mypermissions.utils.Utils;
import com.renlatec.old.mypermissions.v4.dialog.DialogRendererV4_LanguageSelection;
import com.renlatec.old.mypermissions.v4.ui.sideMenu.RendererV4_MenuGroup;
import com.renlatec.old.mypermissions.v4.ui.sideMenu.RendererV4_MenuNode;
import com.renlatec.old.mypermissions.v4.ui.sideMenu.RendererV4_MenuSection;
import com.renlatec.old.mypermissions.v4.ui.sideMenu.RendererV4_MenuSeparator;

public class FragmentV0_DebugFloatingBug extends BaseFragment {

    /**
     * The click handler compares node ids against this value to recognise the appended language
     * entry among the debug nodes.
     */
    private static final int MENU_ITEM_LANG_CHANGE = 100;

    public FragmentV0_DebugFloatingBug() {
        super(R.layout.v0_fragment__debug_floating_bug);
    }

    @Override
    protected void onViewCreated(View v) {
        // The listener returns true for every event, which keeps the gesture on this view so MOVE
        // and UP follow DOWN here.
        v.setOnTouchListener(new View.OnTouchListener() {

            // These fields live in the anonymous listener and carry the DOWN state across the
            // events of one gesture; each DOWN overwrites them.
            PointF downPos = new PointF();
            long downTime = 0;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downTime = System.currentTimeMillis();
                        downPos.x = event.getRawX();
                        downPos.y = event.getRawY();
                        updateViewPos(view, event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        updateViewPos(view, event);
                        break;
                    case MotionEvent.ACTION_UP:
                        updateViewPos(view, event);
                        long interval = System.currentTimeMillis() - downTime;
                        float deltaX = Math.abs(downPos.x - event.getRawX());
                        float deltaY = Math.abs(downPos.y - event.getRawY());
                        // a short tap without dragging opens the debug menu
                        if (interval < 500 && deltaX < 10 && deltaY < 10) {
                            showDebugFragment();
                        }

                        break;

                }
                return true;
            }

            // Centres the view on the finger, then clamps it. Example with width 100 on a
            // 1080-wide screen: raw x 1060 gives 1010, and 1010+100 exceeds 1080, so x becomes
            // 980. The top limit is 30 dp, not 0, and the bottom limit is the screen height.
            private void updateViewPos(View view, MotionEvent event) {
                Point screenSize = Tools.getScreenSize(getApplicationContext());
                // Integer division: an odd width rounds the half-width down by one pixel.
                float x = event.getRawX() - view.getWidth() / 2;
                if (x < 0) {
                    x = 0;
                } else if (x + view.getWidth() > screenSize.x) {
                    x = screenSize.x - view.getWidth();
                }

                float min_y = Utils.dp2px(getResources(), 30);
                float y = event.getRawY() - view.getHeight() / 2;
                if (y < min_y) {
                    y = min_y;
                } else if (y + view.getHeight() > screenSize.y) {
                    y = screenSize.y - view.getHeight();
                }

                view.setX(x);
                view.setY(y);
            }
        });
        // The start position uses the same 30 dp as min_y, so the view begins inside the range
        // that updateViewPos allows.
        v.setX(Utils.dp2px(getResources(), 100));
        v.setY(Utils.dp2px(getResources(), 30));
    }

    private void showDebugFragment() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("Debug Menu");

        BaseMenuNode[] debugMenu = DebugUtils.getDebugMenuGroup((BaseActivity) getActivity());
        // The array has one extra slot at the end. The debug nodes keep their indices, so the
        // dialog's `which` indexes menuItems directly.
        final BaseMenuNode[] menuItems = new BaseMenuNode[debugMenu.length + 1];
        for (int i = 0; i < debugMenu.length; i++) {
            menuItems[i] = debugMenu[i];
        }

        // The language entry always takes the last index, after however many nodes DebugUtils
        // returned.
        menuItems[debugMenu.length] = new MenuNode(MENU_ITEM_LANG_CHANGE, R.drawable.v4_ic_menu__notification_policy, R.color.V4_Gray,
                getString(R.string.V4_MenuItem_ChangeLanguage));

        builder.setAdapter(new MenuItemsAdapter(getActivity(), menuItems), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Groups open a nested dialog. A plain node acts only if its id matches
                // MENU_ITEM_LANG_CHANGE; other nodes get no handling here.
                if (menuItems[which] instanceof MenuGroup) {
                    showSubMenu((MenuGroup) menuItems[which]);
                } else if (menuItems[which] instanceof MenuNode) {
                    if (menuItems[which].getId() == MENU_ITEM_LANG_CHANGE) {
                        getActivityFragmentController().replaceFragment(
                                new BaseDialogFragment(DialogRendererV4_LanguageSelection.class), R.id.DialogFrame, true, null);

                    }

                }
            }
        });
        builder.show();
    }

    /**
     * Every item is cast to MenuNode when it is rendered, so the group may contain only MenuNode
     * instances.
     */
    private void showSubMenu(final MenuGroup menuGroup) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(menuGroup.getTitle().resolveString());
        ArrayAdapter<BaseMenuNode> adapter = new ArrayAdapter<BaseMenuNode>(getActivity(), android.R.layout.select_dialog_singlechoice) {
            @SuppressWarnings("unchecked")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                RendererV4_MenuNode renderer = null;
                // A recycled row gives back its renderer through the view tag; a missing view or a
                // missing tag leads to a new renderer and a new view.
                if (convertView != null) {
                    renderer = (RendererV4_MenuNode) convertView.getTag();
                }

                if (convertView == null || renderer == null) {
                    renderer = new RendererV4_MenuNode();
                    renderer._createView(parent, LayoutInflater.from(getActivity()));
                }

                renderer.setPosition(position);
                final MenuNode item = (MenuNode) getItem(position);
                renderer.setItem(item);
                renderer.render();

                View convertedView = renderer.getRootView();
                return convertedView;
            }
        };
        // addAll keeps the group's order, so the click index below maps to the same node in
        // getItems().
        adapter.addAll(menuGroup.getItems());

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The selection goes to the group's own listener; this fragment does nothing more
                // with the choice.
                menuGroup.getListener().onMenuNodeSelected(menuGroup.getItems()[which]);
            }
        });
        builder.show();
    }

    /**
     * Makes ListView recycle rows by node kind, so a row built by one renderer class is never
     * handed to another kind of node.
     */
    private static class MenuItemsAdapter extends ArrayAdapter<BaseMenuNode> {
        private LayoutInflater inflater;

        public MenuItemsAdapter(Context context, BaseMenuNode[] items) {
            super(context, android.R.layout.select_dialog_singlechoice);
            this.inflater = LayoutInflater.from(context);
            this.addAll(items);
        }

        @Override
        public int getItemViewType(int position) {

            final BaseMenuNode item = getItem(position);

            // The comparison uses the exact class, so a subclass of any of these four types falls
            // through to -1.
            if (item.getClass() == MenuNode.class) {
                return 0;
            } else if (item.getClass() == MenuSection.class) {
                return 1;
            } else if (item.getClass() == MenuGroup.class) {
                return 2;
            } else if (item.getClass() == MenuSeparator.class) {
                return 3;
            }
            // Any other class gets -1, for which getRenderer returns null.
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BaseMenuNode item = getItem(position);
            View view = convertView;

            @SuppressWarnings("unchecked")
            GenericRecylerAdapter.ItemRenderer renderer;
            // A new row gets a renderer matching its view type, and that renderer inflates the
            // row. A recycled row's renderer is read back from the view's tag.
            if (view == null) {
                renderer = (GenericRecylerAdapter.ItemRenderer) getRenderer(position);
                renderer._createView(parent, inflater);
                view = renderer.getRootView();
            } else {
                renderer = (GenericRecylerAdapter.ItemRenderer) view.getTag();
            }

            // A null renderer skips binding and returns the view unbound.
            if (renderer != null) {
                renderer.setItem(item);
                renderer.setPosition(position);
                renderer.render();
            }

            return view;
        }

        private GenericRecylerAdapter.ItemRenderer<? extends BaseMenuNode> getRenderer(int position) {
            int type = getItemViewType(position);
            switch (type) {
                case 0:
                    return new RendererV4_MenuNode();
                case 1:
                    return new RendererV4_MenuSection();
                case 2:
                    return new RendererV4_MenuGroup();
                case 3:
                    return new RendererV4_MenuSeparator();
                default:
                    return null;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct non-negative types returned by getItemViewType,
            // which is four (0 to 3).
            return 4;
        }
    }

}
