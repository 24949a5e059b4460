/*
 * Shows one stored app's permissions, grouped into expandable categories in a recycler list. The
 * constructor stores the app's database id, an optional category and a flag for new permissions in
 * the arguments. onViewCreated reads these back, loads the app and builds the list. The list is
 * built once, either directly or when the permission translations resolve. Each row renderer gets
 * the loaded app through setupRenderer. Categories that hold new permissions (when the flag is
 * set) and the requested category are selected, which expands their rows.
 */
package com.renlatec.old.mypermissions.v4.ui.PermissionsList;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.consts.PermissionsCategoryType;
import com.renlatec.old.mypermissions.managers.PermissionsManager;
import com.renlatec.old.mypermissions.ui.BaseFragment;
import com.renlatec.old.mypermissions.ui.recycler.ArrayDataModel;
import com.renlatec.old.mypermissions.ui.recycler.DividerItemDecoration;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FragmentV4_PermissionsList extends BaseFragment implements IntentKeys {

    /**
     * Stays null until loaded from storage; the list is only built once this is set.
     */
    private DB_App app;
    private GenericRecylerAdapter<PermissionCategory> permissionsAdapter;
    private View noPermissionsLabel;
    private boolean openNewPermisisons;
    private PermissionsCategoryType categoryType;
    /**
     * Non-null once the list is built, which makes later renderPermissions calls do nothing.
     */
    private ArrayDataModel<PermissionCategory> dataModel;

    /**
     * Fragments need a public no-arg constructor so the system can recreate them; the arguments
     * bundle carries the state.
     */
    public FragmentV4_PermissionsList() {
        super(R.layout.v4_fragment__permissions_list, null);
    }

    public FragmentV4_PermissionsList(long appDbId, PermissionsCategoryType categoryType, boolean openNewPermissions) {
        this();

        Bundle bundle = new Bundle();
        bundle.putLong("Key_AppDBId", appDbId);
        // The category is stored by ordinal; leaving the key out means "no category" and is read
        // back as -1.
        if (categoryType != null)
            bundle.putInt("Key_PermissionsCategoryType", categoryType.ordinal());
        bundle.putBoolean("Key_OpenNewPermissions", openNewPermissions);
        setArguments(bundle);
    }

    @Override
    protected void onViewCreated(View rootView) {
        // Each renderer receives the app before rows are bound, because the data model is set only
        // after the app is known.
        permissionsAdapter = new GenericRecylerAdapter<PermissionCategory>(this, RendererV4_PermissionCategory.class) {
            @Override
            protected void setupRenderer(ItemRenderer<? extends PermissionCategory> renderer) {
                ((RendererV4_PermissionCategory)renderer).setApp(FragmentV4_PermissionsList.this.app);
            }
        };
        RecyclerView recycler = (RecyclerView) rootView.findViewById(R.id.RecyclerPermissionsList);
        recycler.setLayoutManager(new LinearLayoutManager(baseActivity, LinearLayoutManager.VERTICAL, false));
        recycler.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        recycler.setAdapter(permissionsAdapter);
        long appDbId = getArguments().getLong("Key_AppDBId");
        openNewPermisisons = getArguments().getBoolean("Key_OpenNewPermissions");

        // Rebuilds the enum from its ordinal, so the enum's declaration order must match between
        // saving and reading.
        int categoryOrdinal = getArguments().getInt("Key_PermissionsCategoryType", -1);
        if(categoryOrdinal != -1)
            categoryType = PermissionsCategoryType.values()[categoryOrdinal];


        Tools.MUST_NEVER_HAPPEN(appDbId, -1, "missing app db id to display");
        noPermissionsLabel = rootView.findViewById(R.id.NoPermissionsLabel);
        // Kept hidden until the list has been built and found empty.
        noPermissionsLabel.setVisibility(View.INVISIBLE);
        // If storage has no app for this id, nothing is rendered and the empty label stays hidden.
        DB_App app = getManager(V4_StorageManager.class).getAppBy(appDbId);
        if (app != null) {
            renderApp(app);
        }
        // When translations resolve, the list is built on the UI thread if it does not exist yet;
        // otherwise the guard makes this a no-op.
        getManager(PermissionsManager.class).resolveLanguageTranslation(new Processor<PermissionsManager.PermissionsTranslations>() {
            @Override
            public void process(PermissionsManager.PermissionsTranslations value) {
                postOnUI(new Runnable() {
                    @Override
                    public void run() {
                        renderPermissions();
                    }
                });
            }
        });

    }

    private void renderApp(DB_App app) {
        this.app = app;
        renderPermissions();
    }

    private void renderPermissions() {
        // Requires the app to be loaded and the list not yet built.
        if (this.app != null && dataModel == null) {
            HashMap<String, String[]> permissionsMap = this.app.getPermissions();
            List<PermissionCategory> categories = new ArrayList<>();
            // Categories follow enum declaration order, and only types with an entry under their
            // key in the app's permission map are added.
            for (PermissionsCategoryType type : PermissionsCategoryType.values()) {
                String[] permissions = permissionsMap.get(type.key);
                if (permissions != null) {
                    PermissionCategory newCategory = new PermissionCategory(type, permissions);
                    categories.add(newCategory);

                    // A category is flagged as soon as any of the app's new permissions appears
                    // among its permissions.
                    if (openNewPermisisons) {
                        for (String permission : this.app.getNewPermissions()) {
                            if (Arrays.asList(newCategory.getPermissions()).contains(permission)) {
                                newCategory.hasNewPermissions = true;
                                break;
                            }
                        }
                    }
                }
            }
            dataModel = new ArrayDataModel<>(PermissionCategory.class,
                    Tools.toArray(categories, PermissionCategory.class));
            permissionsAdapter.setDataModel(dataModel);
            // Selecting a category expands its row; the renderer shows the permission text only
            // for selected items.
            if (openNewPermisisons) {
                for (PermissionCategory permissionCategory : categories) {
                    if (permissionCategory.hasNewPermissions)
                        dataModel.select(permissionCategory);
                }
            }

            // The requested category is selected as well, so it can be expanded alongside
            // categories flagged for new permissions.
            if(categoryType != null) {
                for (PermissionCategory permissionCategory : categories) {
                    if(permissionCategory.type != categoryType) continue;
                    dataModel.select(permissionCategory);
                }
            }

            // Zero categories means the app's map had no entry for any known type.
            if (dataModel.getCount() == 0) {
                noPermissionsLabel.setVisibility(View.VISIBLE);
            }
        }
    }

}
