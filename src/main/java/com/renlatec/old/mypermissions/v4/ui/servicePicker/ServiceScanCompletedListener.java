package com.renlatec.old.mypermissions.v4.ui.servicePicker;

import com.renlatec.old.mypermissions.managers.services.ServiceType;

/** Listener when a service scan is completed
 * */
public interface ServiceScanCompletedListener
   {
   /**
    * Called once the account is scanned and the runtime filter is set.
    */
   void onServiceScanCompleted(ServiceType service);
   }
