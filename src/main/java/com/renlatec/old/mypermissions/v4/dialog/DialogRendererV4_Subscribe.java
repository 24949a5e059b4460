/*
 * Shows a subscription purchase prompt as a fragment, with its price text taken from the arguments
 * that newInstance stores. A caller builds it with newInstance and registers a Runnable with
 * setOnBuyNowHandler before the user taps OK. onViewCreated wires both buttons. Either button
 * removes the fragment and reports a view path, and OK then runs the registered handler.
 */
package com.renlatec.old.mypermissions.v4.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.consts.AppTheme;
import com.renlatec.old.mypermissions.consts.IntentKeys;
import com.renlatec.old.mypermissions.consts.MenuType;
import com.renlatec.old.mypermissions.core.MPBaseFragment;

public class DialogRendererV4_Subscribe extends MPBaseFragment implements IntentKeys
{
    private Runnable buyNowHandler;

    public DialogRendererV4_Subscribe()
    {
        // The last argument shares the path prefix that the button handlers extend with
        // "/Cancelled" and "/PurchaseClicked".
        super(R.layout.v4_dialog__subscribe, AppTheme.Permissions, MenuType.None, R.string.V4_ScreenTitle__AppDetails, "/v4/PM/PurchaseSubscription/Annual");
    }

    /**
     * The values go into a Bundle rather than fields, so onViewCreated can read them back through
     * getArguments.
     */
    public static DialogRendererV4_Subscribe newInstance(String price, String screen)
    {
        Bundle args = new Bundle();
        args.putString("Key_Price", price);
        args.putString("Key_Screen", screen);

        DialogRendererV4_Subscribe fragment = new DialogRendererV4_Subscribe();
        fragment.setArguments(args);
        return fragment;
    }

    //******************************************************************************************************************
    //*** Properties
    //******************************************************************************************************************
    public void setOnBuyNowHandler(Runnable buyNowHandler)
    {
        // This handler is optional: when it is left null, OK still closes the dialog and sends the
        // view but runs nothing else.
        this.buyNowHandler = buyNowHandler;
    }

    //******************************************************************************************************************
    //*** Overrides
    //******************************************************************************************************************
    @Override
    protected void onViewCreated(View rootView)
    {
        super.onViewCreated(rootView);

        View.OnClickListener clickListener = null; // still blocks bg clicks

        rootView.setOnClickListener(clickListener);
        TextView price = (TextView) rootView.findViewById(R.id.price);

        Bundle args = getArguments();
        String priceVal = args.getString("Key_Price");
        // TextUtils.isEmpty covers both a missing key (null) and "", so either case falls back to
        // "$10".
        if (TextUtils.isEmpty(priceVal))
        {
            priceVal = "$10";
        }

        // For example, a price of "$4.99" is set as "($4.99)".
        price.setText("(" + priceVal + ")");
		price.setVisibility(View.INVISIBLE);

        rootView.findViewById(R.id.ButtonDialog_Cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivityFragmentController().removeLastFragment();
                sendView("/v4/PM/PurchaseSubscription/Annual/Cancelled");
            }
        });

        rootView.findViewById(R.id.ButtonDialog_OK).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivityFragmentController().removeLastFragment();
                sendView("/v4/PM/PurchaseSubscription/Annual/PurchaseClicked", "Subscription", "Buy");
                // The handler runs only after removeLastFragment, when this dialog is already off
                // the fragment stack.
                if (buyNowHandler != null)
                {
                    buyNowHandler.run();
                }
            }
        });
    }

    /**
     * There is no super call, so the base class's toolbar rendering does not run for this
     * fragment.
     */
    @Override
    public void renderToolbar()
    {

    }
}
