/*
 * Shows a payment warning whose subtitle gives the hours left until an expiration time. A caller
 * sets the time through setExpirationTime before onActivityCreated runs. onViewCreated captures
 * the two text views, and onActivityCreated then fills them.
 */
package com.renlatec.old.mypermissions.v4.ui.paymentWarning;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.consts.AppTheme;
import com.renlatec.old.mypermissions.consts.MenuType;
import com.renlatec.old.mypermissions.core.MPBaseFragment;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FragmentV4_PaymentWarning extends MPBaseFragment {


   /**
    * Null until a caller sets it; onActivityCreated uses the current time in that case.
    */
   private Date expirationTime;

   public FragmentV4_PaymentWarning() {
       super(R.layout.v4_fragment_paymentmethod, AppTheme.Permissions, MenuType.Hamburger, R.string.V4_Text__AppName_Real, "/v4/PM/AppsList");
   }

   private TextView title;
   private TextView subtitle1;

   @Override
   protected void onViewCreated(View view) {
       super.onViewCreated(view);
       // Kept in fields because the text is only set later, in onActivityCreated.
       title = (TextView) view.findViewById(R.id.title);
       subtitle1 = (TextView) view.findViewById(R.id.subtitle1);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
       super.onActivityCreated(savedInstanceState);

       title.setText(R.string.V4_PaymentWarning_Title);
       if (expirationTime == null)
           expirationTime = new Date();

       // Remaining milliseconds are cut to whole hours. 90 minutes left gives 1, a time already
       // passed gives a negative number, and the null fallback gives 0.
       long hours = TimeUnit.MILLISECONDS.toHours(expirationTime.getTime() - System.currentTimeMillis());
       subtitle1.setText(getString(R.string.V4_PaymentWarning_Subtitle1, hours));
   }


   public void setExpirationTime(Date expirationTime) {
       this.expirationTime = expirationTime;
   }
}
