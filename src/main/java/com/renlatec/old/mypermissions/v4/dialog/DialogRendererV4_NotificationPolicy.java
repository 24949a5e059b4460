/*
 * Lets the user pick a notification policy from a list of every NotificationPolicy value.
 * extractViews builds the adapter over NotificationPolicy.values(), with
 * RendererV4_NotificationPolicy drawing each row, and registers itself for row taps. A tap maps
 * the position back to the enum and stores it through V4_RuntimeManager. It then redraws the rows,
 * reports the choice as a screen path and closes the dialog with a back press. Each row takes its
 * check mark from the policy held in V4_PreferencesManager, not from the tap itself.
 */
package com.renlatec.old.mypermissions.v4.dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.consts.NotificationPolicy;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.ui.BaseDialogRenderer;
import com.renlatec.old.mypermissions.ui.recycler.ArrayDataModel;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;

/**
 * Dialog that prompts user to select the notification policy, using a recycler view.
 */
public class DialogRendererV4_NotificationPolicy extends BaseDialogRenderer implements IntentKeys, GenericRecylerAdapter.OnRecyclerItemClickListener {

    private GenericRecylerAdapter<NotificationPolicy> recyclerAdapter;

    public DialogRendererV4_NotificationPolicy() {
        super(R.layout.v4_dialog__notification_policy, V4_DialogsIds.NotificationPolicy.ordinal(),"/v4/PM/NotificationPolicySelection" );
    }

    @Override
    protected void extractViews(View rootView) {
        setCancellable(true);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.Recycler_NotificationPolicy);
        //initialize the adapter with the generic class type <NotificationPolicy> and the ViewHolder Renderer
        recyclerAdapter = new GenericRecylerAdapter<NotificationPolicy>(dialogFragment, RendererV4_NotificationPolicy.class);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplication(), LinearLayoutManager.VERTICAL, false));
        //set the data model to pass on the data that need to be rendered
        ArrayDataModel<NotificationPolicy> arrayRenderersModels = new ArrayDataModel<>(NotificationPolicy.class, NotificationPolicy.values());
        recyclerAdapter.setDataModel(arrayRenderersModels);
        recyclerView.setAdapter(recyclerAdapter);

        recyclerAdapter.setItemClickedListener(this);
        recyclerAdapter.notifyDataSetChanged();
    }


    @Override
    public void onItemClicked(RecyclerView.Adapter<?> adapter, final View view, int position) {
        adapter.notifyDataSetChanged();
        // The position maps straight into values(), matching the order the model was built from.
        NotificationPolicy newPolicy = NotificationPolicy.values()[position];
        getManager(V4_RuntimeManager.class).setNotificationPolicy(newPolicy);
        ((RendererV4_NotificationPolicy)view.getTag()).render();
        recyclerAdapter.notifyDataSetChanged();
        // The enum constant's name is appended, giving one distinct path per policy.
        sendView(String.format( "/v4/PM/NotificationPolicySelection/%s", newPolicy.name()));
        // Closes the dialog through the activity's back handling rather than through
        // dismissDialog.
        dialogFragment.getActivity().onBackPressed();
    }

    @Override
    protected void renderImpl(Bundle savedInstanceState) {
    }

    /**
     *  Single row Renderer Holder for the recyclerView
     */
    public final static class RendererV4_NotificationPolicy extends GenericRecylerAdapter.ItemRenderer<NotificationPolicy> {

        private TextView name;
        private CheckBox checkbox;
        private TextView description;

        public RendererV4_NotificationPolicy() {
            super(R.layout.v4_renderer__notification_policy);
        }

        @Override
        protected void extractViews(View rootView) {
            this.name = (TextView) rootView.findViewById(R.id.Label_Name);
            this.checkbox = (CheckBox) rootView.findViewById(R.id.Checkbox_Policy);
            this.description = (TextView) rootView.findViewById(R.id.Label_Description);
            description.setVisibility(View.GONE);
        }

        @Override
        protected void render(NotificationPolicy item) {
            // The current policy is read on every render, so rows pick up a new choice whenever
            // the adapter rebinds them.
            NotificationPolicy currentPolicy = getManager(V4_PreferencesManager.class).notificationsPolicy.get();
            //render the name
            this.name.setText(item.labelId);
            //render the checkbox
            this.checkbox.setChecked(false);
            // Style and check state are cleared before the current policy is marked, so reused row
            // views don't keep an old selection.
            this.name.setTypeface(null, Typeface.NORMAL);
            if(currentPolicy == item) {
                this.name.setTypeface(null, Typeface.BOLD);
                this.checkbox.setChecked(true);
            }
        }


    }
}
