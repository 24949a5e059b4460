/*
 * Renders one category row: icon, title and a collapsible text of translated permission names.
 * setApp must run before render; it stores the app, builds the list of new permissions and decides
 * whether highlighting applies. render uses the item's selection state to show or hide the text
 * and flip the arrow icon. A click toggles selection and animates the arrow. Rows fade in,
 * staggered by position.
 */
package com.renlatec.old.mypermissions.v4.ui.PermissionsList;

import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.AnimationListenerImpl;
import com.renlatec.old.mypermissions.consts.PermissionsCategoryType;
import com.renlatec.old.mypermissions.managers.PermissionsManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RendererV4_PermissionCategory extends GenericRecylerAdapter.ItemRenderer<PermissionCategory> implements View.OnClickListener {

    public TextView categoryName;
    public TextView permissionsTextView;
    public ImageView categoryIcon;
    public ImageView openStateIcon;
    private boolean highlightEditablePermissions;
    /**
     * Never null after setApp; render checks each permission against it to split new from
     * existing.
     */
    private List<String> deltaPermissions;
    private DB_App app;


    public RendererV4_PermissionCategory() {
        super(R.layout.v4_renderer__app_permission_list_in_category);
    }


    public void setApp(DB_App app){
        this.app=app;
        // Storage gives null when the app has no new permissions.
        deltaPermissions = app.getNewPermissions() == null ? new ArrayList<String>() : Arrays.asList(app.getNewPermissions());
        // Highlighting applies only to Android-service accounts whose package permissions the
        // permissions manager reports as editable.
        highlightEditablePermissions = ServiceType.Android == app.getAccount().getService()
                && getManager(PermissionsManager.class).canEditPermissionsForPackage(app.getAppId());

    }

    @Override
    protected void extractViews(View rootView) {
        categoryName = (TextView) rootView.findViewById(R.id.category_name);
        permissionsTextView = (TextView) rootView.findViewById(R.id.permissions);
        categoryIcon = (ImageView) rootView.findViewById(R.id.category_icon);
        openStateIcon = (ImageView) rootView.findViewById(R.id.Icon_OpenState);
        rootView.setOnClickListener(this);
    }

    @Override
    protected void applyAnimation(View rootView) {
        Animation animation = AnimationUtils.loadAnimation(getApplication(), R.anim.v4_fade_in);
        animation.setDuration(200);
        // Staggers the fade-in: the row at position 3 starts 150 ms after the first.
        animation.setStartOffset(myPosition * 50);
        rootView.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        // render hides the arrow when no permission could be translated, so such rows ignore
        // clicks.
        if(openStateIcon.getVisibility() != View.VISIBLE)
            return; //no permissions

        toggleSelection();
        if(isSelected())
            sendView("/v4/PM/PermissionsExpanded");

        // The arrow fades out, flips at the end of the fade, then fades back in, so the flip is
        // not seen mid-animation.
        setAnimationToView(openStateIcon, R.anim.v4_fade_out, 200, new AnimationListenerImpl(){
            @Override
            public void onAnimationEnd(Animation animation) {
                openStateIcon.setScaleY(isSelected()? -1 : 1);
                setAnimationToView(openStateIcon, R.anim.v4_fade_in, 200, null);
            }
        });
    }

    @Override
    protected void render(PermissionCategory value) {
        // A vertical scale of -1 mirrors the arrow to show the expanded state.
        permissionsTextView.setVisibility(isSelected()? View.VISIBLE : View.GONE);
        openStateIcon.setScaleY(isSelected()? -1 : 1);

        // Title and icon come from the group type looked up by the category's key, which may
        // differ from the category's own type.
        PermissionsCategoryType categoryType = PermissionsCategoryType.getGroupType(value.getType().key);
        categoryName.setText(categoryType.categoryTitle);
        categoryIcon.setImageDrawable(getApplication().getResources().getDrawable(categoryType.iconId));

        // Starts with a black title and a gray icon; one editable permission in the category turns
        // the icon black too.
        if (highlightEditablePermissions) {
            categoryName.setTextColor(getColor(android.R.color.black));
            categoryIcon.setColorFilter(getColor(R.color.V4_Gray));
            for (String permission : value.permissions) {
                if (ServiceType.Android == app.getAccount().getService()
                        && getManager(PermissionsManager.class).isEditablePermission(permission)) {
                    categoryName.setTextColor(getColor(android.R.color.black));
                    categoryIcon.setColorFilter(getColor(android.R.color.black));
                    break;
                }
            }
        }

        PermissionsManager.PermissionsTranslations translations = getManager(PermissionsManager.class).getTranslations();
        // Without translations, the permission text and arrow visibility keep whatever the row
        // showed before.
        if(translations == null)
            return;

        String deltaPermissionsListStr = "";
        String regularPermissionsListStr = "";

            for(String permission : value.getPermissions()) {
                String permissionStr = getTranslation(translations, permission);
                // Permissions with no translation are left out of both lists.
                if(permissionStr == null)
                    continue;
                // New permissions go into a separate, indented list. For example, with permissions
                // [A, B] and new [B], A lands in the regular list and B in the indented new list.
                if (!deltaPermissions.contains(permission))
                    regularPermissionsListStr += getColoredDot("\u2022 ") + permissionStr + "<br\\>";
                else
                    deltaPermissionsListStr += "&nbsp;&nbsp;" + getColoredDot("\u2022 ") + permissionStr + "<br\\>";
            }


        // The arrow shows only if at least one permission was translated.
        openStateIcon.setVisibility(regularPermissionsListStr.length() + deltaPermissionsListStr.length() == 0? View.GONE : View.VISIBLE);
        if(deltaPermissionsListStr.length() > 0) {
            // When new permissions exist, both lists are passed into the HTML format string;
            // otherwise only the regular list is shown.
            permissionsTextView.setText(getStringAsHtml(R.string.V4_NewPermissions_Html_Format, deltaPermissionsListStr, regularPermissionsListStr));
        }
        else {
            permissionsTextView.setText(Html.fromHtml(regularPermissionsListStr));
        }
    }

    private String getColoredDot(String dotStr){
        // Wraps the bullet in a font tag carrying the gray color value, so bullets differ from the
        // permission text.
        return "<font color=\"" + getColor(R.color.V4_Gray) + "\">" + dotStr +"</font>";

    }

    private String getTranslation(PermissionsManager.PermissionsTranslations translations, String permission){
        // Reads the app's service, so setApp must have run before any row is rendered.
        return translations.getPermissionsTranslation(app.getService(), permission);
    }

}
