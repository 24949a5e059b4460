/*
 * Binds one stored account to its list item. extractViews caches the name label, the account icon
 * and the service icon from the inflated item layout. render then fills them from the model: it
 * always sets the nice name and the service icon, which is looked up from the account's service
 * key, and loads the account icon through the image manager only when the account has one.
 */
package com.renlatec.old.mypermissions.v4.ui._accountList;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.managers.PicassoManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;

public class AccountRenderer extends GenericRecylerAdapter.ItemRenderer<DB_Account> {

    /**
     * The constructor is private, and the account list passes only this class, not an instance, to
     * its adapter; every item is built from this one layout.
     */
    private AccountRenderer() {
        super(R.layout.v4__node__account);
    }

    public TextView accountName;
    public ImageView accountIcon;
    public ImageView serviceIcon;

    @Override
    protected void extractViews(View holder) {
        accountName = (TextView) holder.findViewById(R.id.AccountLabel);
        accountIcon = (ImageView) holder.findViewById(R.id.AccountIcon);
        serviceIcon = (ImageView) holder.findViewById(R.id.Icon_Service);
    }

    @Override
    protected void render(DB_Account model) {
        accountName.setText(model.getNiceName());
        // With no icon the load is skipped and the account icon view is not touched here.
        if (model.getIcon() != null) {
            getManager(PicassoManager.class).loadImage(model.getIcon(), accountIcon);
        }
        ServiceType serviceType = ServiceType.getServiceTypeByKey(model.getServiceKey());
        serviceIcon.setImageResource(serviceType.getServiceIcon());
    }
}
