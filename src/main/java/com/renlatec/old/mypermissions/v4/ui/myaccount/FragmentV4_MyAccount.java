/*
 * Account screen that fills in the activation date and subscription plan from PartnerManager and
 * routes the support button to it. The constructor fixes the layout, theme, back menu, title and
 * screen path.
 */
package com.renlatec.old.mypermissions.v4.ui.myaccount;

import android.view.View;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.consts.AppTheme;
import com.renlatec.old.mypermissions.consts.MenuType;
import com.renlatec.old.mypermissions.managers.partner.PartnerManager;
import com.renlatec.old.mypermissions.v4.base.FragmentV4_SubscribeRequestBase;

/**
 * Fragment that shows basic account information.
 */
public class FragmentV4_MyAccount extends FragmentV4_SubscribeRequestBase {

    public static FragmentV4_MyAccount newInstance() {
        return new FragmentV4_MyAccount();
    }

    public FragmentV4_MyAccount() {
        super(R.layout.v4_fragment__my_account, AppTheme.Permissions, MenuType.Back, R.string.V4_MenuItem_MyAccount, "/v4/PM/MyAccount");
    }

    @Override
    protected void onViewCreated(View rootView) {
        // The base class's view setup runs before the account fields are looked up and filled.
        super.onViewCreated(rootView);

        String purchaseDate = getManager(PartnerManager.class).getActivationDate();
        TextView purchaseDateField = (TextView) rootView.findViewById(R.id.purchase_date_text);
        // The date string is shown exactly as PartnerManager returns it, without any formatting
        // here.
        purchaseDateField.setText(purchaseDate);

        String subscriptionPlan = getManager(PartnerManager.class).getPlanString();
        TextView subscriptionPlanField = (TextView) rootView.findViewById(R.id.subscriptionPlan);

        // A null plan hides both the plan row and its divider instead of showing empty text.
        if (subscriptionPlan != null) {
            subscriptionPlanField.setText(subscriptionPlan);
        } else {
            rootView.findViewById(R.id.plan_div).setVisibility(View.GONE);
            rootView.findViewById(R.id.plan).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.customer_support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The manager is fetched on each click rather than held in a field.
                getManager(PartnerManager.class).performContactSupport();
            }
        });

    }

}
