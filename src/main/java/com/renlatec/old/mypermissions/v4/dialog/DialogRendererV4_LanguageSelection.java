/*
 * Shows the supported languages in a list and switches the application locale to the one tapped.
 * extractViews wires a GenericRecylerAdapter over LocaleManager's supported-language array, with
 * RendererV4_LanguageSelection drawing each row, and listens for both row taps and the cancel
 * button. A row tap looks the language up again by position, applies it through LocaleManager and
 * dismisses the dialog. renderImpl has nothing to do because the adapter supplies all the content.
 */
package com.renlatec.old.mypermissions.v4.dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.managers.LocaleManager;
import com.renlatec.old.mypermissions.ui.BaseDialogRenderer;
import com.renlatec.old.mypermissions.ui.recycler.ArrayDataModel;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;

public class DialogRendererV4_LanguageSelection extends BaseDialogRenderer implements  GenericRecylerAdapter.OnRecyclerItemClickListener {

    private GenericRecylerAdapter<LocaleManager.LanguageLocale> adapter;

    protected DialogRendererV4_LanguageSelection() {
        // Passes the layout, this dialog's V4_DialogsIds ordinal and its /v4/PM/LanguageSelection
        // path.
        super(R.layout.v4_dialog__language_selection, V4_DialogsIds.LanguageSelection.ordinal(), "/v4/PM/LanguageSelection");
    }

    @Override
    protected void extractViews(View rootView) {
        setCancellable(true);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.Recycler_SupportedLanguages);

        //initialize the adapter with the generic class type <LanguageLocale> and the ViewHolder Renderer
        adapter = new GenericRecylerAdapter<LocaleManager.LanguageLocale>(dialogFragment, RendererV4_LanguageSelection.class);
        //set the data model to pass on the data that need to be rendered
        ArrayDataModel model = new ArrayDataModel<>(LocaleManager.LanguageLocale.class, getManager(LocaleManager.class).getSupportedLanguages());
        adapter.setDataModel(model);
        recyclerView.setLayoutManager(new LinearLayoutManager(dialogFragment.getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setItemClickedListener(this);

        rootView.findViewById(R.id.ButtonDialog_Cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is handled, and the base click handling is not invoked, so other
        // clicks routed here do nothing.
        if (v.getId() == R.id.ButtonDialog_Cancel) dismissDialog(v.getId());
    }

    @Override
    public void onItemClicked(RecyclerView.Adapter<?> adapter, View view, int position) {
        adapter.notifyDataSetChanged();
        // The position is mapped back through a second getSupportedLanguages() call, so that call
        // must return the languages in the same order the model was built with.
        LocaleManager.LanguageLocale selectedLanguage = getManager(LocaleManager.class).getSupportedLanguages()[position];
        getManager(LocaleManager.class).changeApplicationLocale(selectedLanguage);
        // The recycler's id is the dismiss id here, while the cancel button passes its own id.
        dismissDialog(R.id.Recycler_SupportedLanguages);
    }

    @Override
    protected void renderImpl(Bundle savedInstanceState) {

    }

    /**
     * Draws one language row using the notification-policy row layout, with the description line
     * hidden.
     */
    public static class RendererV4_LanguageSelection extends GenericRecylerAdapter.ItemRenderer<LocaleManager.LanguageLocale> {

        private TextView name;
        private CheckBox checkbox;
        private TextView description;

        protected RendererV4_LanguageSelection() {
            super(R.layout.v4_renderer__notification_policy);//same layout as the notification policy rows
        }

        @Override
        protected void extractViews(View rootView) {
            this.name = (TextView) rootView.findViewById(R.id.Label_Name);
            this.checkbox = (CheckBox) rootView.findViewById(R.id.Checkbox_Policy);
            this.description = (TextView) rootView.findViewById(R.id.Label_Description);
            description.setVisibility(View.GONE);
        }

        @Override
        protected void render(LocaleManager.LanguageLocale item) {
            //render the name
            this.name.setText(item.name);
            //render the checkbox
            LocaleManager.LanguageLocale currentLocale = getManager(LocaleManager.class).getCurrentLanguage();
            // The check mark and the bold style are reset first because row views are reused;
            // otherwise a recycled row could stay marked after the language changes.
            this.checkbox.setChecked(false);
            this.name.setTypeface(null, Typeface.NORMAL);
            // Matched by reference, so only the very object LocaleManager reports as current is
            // marked.
            if(currentLocale == item){
                this.name.setTypeface(null, Typeface.BOLD);
                this.checkbox.setChecked(true);
            }
        }
    }
}
