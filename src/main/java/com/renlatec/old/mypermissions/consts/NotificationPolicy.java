/*
 * Holds, per notification policy, a label string resource and a set of millisecond intervals for
 * scanning, app notifications, login notifications and mandatory upgrades, each with a separate
 * value for debug use. Callers pick a policy and read its intervals through getters.
 * getScanInterval takes the debug choice from its argument, and getLoginNotificationInterval asks
 * DebugLevelManager whether this is a debug build. The other two instance getters always return
 * the non-debug value. Long.MAX_VALUE is the value the inline comments mark as never.
 */
package com.renlatec.old.mypermissions.consts;

import com.mypermissions.core.R;
import com.renlatec.common.util.DebugLevelManager;

public enum NotificationPolicy
{

    /**
     * Arguments follow the constructor order: label, then the scan, apps, login and upgrade
     * intervals, then the four debug counterparts in the same order.
     */
    Never(
          R.string.V4_NotificationPolicy_Never,

          86400000,             //once a day
          Long.MAX_VALUE,     //never
          Long.MAX_VALUE,    //never
          Long.MAX_VALUE,
          
          3600L * 1000,             //every hour
          Long.MAX_VALUE,
          Long.MAX_VALUE,
          Long.MAX_VALUE
            ),
    
    OnceADay(
            R.string.V4_NotificationPolicy_OncePerDay,

            3600000L,            //every hour
             
            86400000,            //once a day
            
            7 * 86400000L,     //every week
            3 * 86400000L,    // 3 days
            
            600000,            //every 10 minutes
            3600000,
            3600000,
            3600000
              ),

    
    OnceAWeek(
            R.string.V4_NotificationPolicy_OncePerWeek,
            
            3L * 3600000L,              //every 3 hours
    
            7 * 86400000L,           //every week
            
            7 * 86400000L,     //every week
            3 * 86400000L,     //3 days
            
            1800000,            //every 30 minutes
            3 * 3600000L,
            3600000,
            3600000
             ),
    
    
    /**
     * 3600000 / 3 is 1,200,000 ms, which is twenty minutes; an apps notification interval of 0 is
     * the value the comment calls immediate.
     */
    AsItHappens(
            R.string.V4_NotificationPolicy_AsItHappens,
            
            3600000 / 3,                   //every 20 minutes
            
            0L,                   //immediate
            
            7 * 86400000L,     //every week
            3 * 86400000L,       //3 days
            
            120000,                    //2 minutes
            0l,
            3600000,
            3600000
             );
    
    public final int labelId;
    
    private final long scanInterval;
    
    private final long appsNotificationInterval;
    private final long loginNotificationInterval;
	private final long upgradeMandatoryInterval;
    
    private final long debugScanInterval;
    
    private final long debugNotificationInterval;
	private final long debugLoginNotificationInterval;
	private final long debugUpgradeMandatoryInterval;
    
    
    private NotificationPolicy(int         labelResId,
            		
            		
            		               long scanInterval,
            		               long appsNotificationInterval,
            		               long loginNotificationInterval,
			                       long upgradeMandatoryInterval,

            		               long debugScanInterval,		
			                       
			                       long debugNotificationInterval,
			                       long debugLoginNotificationInterval,
			                       long debugUpgradeMandatoryInterval 
                                   
                               )
    {
        labelId      = labelResId;
        
        this.scanInterval  = scanInterval;
        
        this.appsNotificationInterval = appsNotificationInterval;
	    this.loginNotificationInterval = loginNotificationInterval;
		this.upgradeMandatoryInterval = upgradeMandatoryInterval;
        
        this.debugScanInterval  = debugScanInterval;
	    
	    this.debugNotificationInterval = debugNotificationInterval;
	    this.debugLoginNotificationInterval = debugLoginNotificationInterval;
		this.debugUpgradeMandatoryInterval = debugUpgradeMandatoryInterval;
        
     }
     
     /**
      * The debug flag comes from the caller, unlike getLoginNotificationInterval, which decides
      * from the build itself.
      */
     public long getScanInterval(boolean inDebugMode)
     {
         return inDebugMode ? debugScanInterval : scanInterval;
     }

     public long getNotificationInterval()
     {
         return appsNotificationInterval;
     }

	 /**
	  * For OnceADay this yields 604,800,000 ms (seven days) in a release build and 3,600,000 ms
	  * (one hour) in a debug build.
	  */
	 public long getLoginNotificationInterval()
	 {
		 return DebugLevelManager.instance().isDebugBuild() ? debugLoginNotificationInterval : loginNotificationInterval;
	 }

	public long getUpgradeMandatoryInterval()
	{
		return upgradeMandatoryInterval;
	}
	 /**
	  * 86400000L * 30 is 2,592,000,000 ms, which is thirty days. The L suffix keeps the product in
	  * long, because the result is larger than the int maximum of 2,147,483,647.
	  */
	 public static long getLatestAppsInterval()
     {
	 	return 86400000L * 30;
     }
     
     /**
      * Uses the same thirty-day span as getLatestAppsInterval but computes it separately, so
      * changing one does not change the other.
      */
     public static long getNewPermissionsInterval()
     {
         return 86400000L * 30;
     }

}
