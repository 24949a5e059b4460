package com.renlatec.old.mypermissions.managers.services;

import android.os.Build;

import com.mypermissions.core.R;

/**
 * Each constant's arguments follow the column header below, in constructor parameter order.
 */
public enum ServiceType {
	
					/*			 key				Display Name		Service Icon								Service Mask Icon						isIconTextual	Notification Icon										Notification icon for android version < 21					Scan Icon*/
	Android		("android", 	"Android", 			R.drawable.v4_ic_service__android, 			R.drawable.v4_ic_service_mask__android,	false, 			R.drawable.v4_ic_notification_android, 					R.drawable.v4_ic_notification_login_expired__android, 		R.drawable.android),
	Facebook	("facebook", 	"Facebook", 		R.drawable.ic_service_picker_facebook, 		R.drawable.ic_filter_facebook, 			false, 			R.drawable.v4_ic_notification_facebook, 				R.drawable.v4_ic_notification_login_expired__facebook, 		R.drawable.facebook_icon),				 			
	Twitter		("twitter", 	"Twitter", 			R.drawable.ic_service_picker_twitter, 		R.drawable.ic_filter_twitter, 			false, 			R.drawable.v4_ic_notification_twitter, 					R.drawable.v4_ic_notification_login_expired__twitter, 		R.drawable.twitter_icon),				
	Google		("google", 		"Google", 			R.drawable.ic_service_picker_google, 		R.drawable.ic_filter_google, 			false,			R.drawable.v4_ic_notification_google_plus, 				R.drawable.v4_ic_notification_login_expired__google, 		R.drawable.google_plus_icon),		
	Yahoo		("yahoo", 		"Yahoo", 			R.drawable.ic_service_picker_yahoo, 		R.drawable.ic_filter_yahoo, 			false, 			R.drawable.v4_ic_notification_yahoo, 					R.drawable.v4_ic_notification_login_expired__yahoo, 		R.drawable.yahoo_icon), 	
	/**
	 * Shares every Yahoo icon except the pre-21 notification icon, so only key, name and that icon
	 * tell the two apart.
	 */
	YahooJapan	("yahoojapan", 	"Yahoo! Japan", 	R.drawable.ic_service_picker_yahoo, 		R.drawable.ic_filter_yahoo, 			false, 			R.drawable.v4_ic_notification_yahoo, 					R.drawable.v4_ic_notification_login_expired__yahoo_japan, 	R.drawable.yahoo_icon),
	Dropbox		("dropbox", 	"Dropbox", 			R.drawable.ic_service_picker_dropbox, 		R.drawable.ic_filter_dropbox, 			false, 			R.drawable.v4_ic_notification_dropbox, 					R.drawable.v4_ic_notification_login_expired__dropbox, 		R.drawable.dropbox),			
	Instagram	("instagram", 	"Instagram", 		R.drawable.ic_service_picker_instagram, 	R.drawable.ic_filter_instagram, 		false, 			R.drawable.v4_ic_notification_instagram, 				R.drawable.v4_ic_notification_login_expired__instagram, 	R.drawable.service_icon_instagram),				
	LinkedIn	("linkedin", 	"LinkedIn", 		R.drawable.ic_service_picker_linkedin, 		R.drawable.ic_filter_linkedin, 			false, 			R.drawable.v4_ic_notification_linkedin, 				R.drawable.v4_ic_notification_login_expired__linkedin, 		R.drawable.linkedin_icon);		
	
	
   /**
    * Matches the key exactly and case-sensitively. An unknown or null key throws
    * EnumConstantNotPresentException and never returns null.
    */
   public static ServiceType getServiceTypeByKey(String serviceKey) {
	   for (ServiceType serviceType : ServiceType.values()) 
	   {
		   if(serviceType.getKey().equals(serviceKey))
			   return serviceType;
	   }
	   
	   throw new EnumConstantNotPresentException(ServiceType.class, serviceKey);
   }
   

	private final String key;
	private final String displayName;
	private final int serviceIcon;
	private final int maskIcon;
	private final boolean isIconTextual;
	private final int serviceNotificationIcon;
	private final int serviceNotificationOldAndroidIcon;
	private final int scanAnimIcon;
	
	private ServiceType(String key, String displayName, int serviceIcon, int maskIcon, boolean isIconTextual, int serviceNotificationIcon, int serviceNotificationOldAndroidIcon, int scanAnimIcon)
	{
		this.key = key;
		this.displayName = displayName;
		this.serviceIcon = serviceIcon;
		this.maskIcon = maskIcon;
		this.isIconTextual = isIconTextual;
		this.serviceNotificationIcon = serviceNotificationIcon;	
		this.serviceNotificationOldAndroidIcon = serviceNotificationOldAndroidIcon;
		this.scanAnimIcon = scanAnimIcon;
	}
	
	public String getKey() {
		return key;
	}
	public String getDisplayName() {
		return displayName;
	}
	
	/**
	 * @return the service icon. if it is textual icon - the icon includes the service name 
	 */
	public int getServiceIcon() {
		return serviceIcon;
	}
	
	/**
	 * @return the service mask icon. if it is textual icon - the icon includes the service name 
	 */	
	public int getMaskIcon() {
		return maskIcon;
	}
	
	/**
	 * @return returns whether the service is textual icon - the icon includes the service name 
	 */	
	public boolean isIconTextual() {
		return isIconTextual;
	}
	
	/**
	 * @return the icon for the scan page animation
	 */	
	public int getScanAnimIcon() {
		return scanAnimIcon;
	}
	
	/**
	 * @return returns the notification ICON of the serice
	 */
	public int getServiceNotificationIcon() {

		//for android version < 21 we have different notification icons
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return serviceNotificationOldAndroidIcon;
		}
		else //version >= 21 use the newest icon
		{
			return serviceNotificationIcon;
		}
	}
	
	
	/**
	 * Builds a comma-separated list of single-quoted keys in declaration order, e.g.
	 * 'android','facebook',...,'linkedin'.
	 */
	public static String getAllServices() {
		StringBuilder builder = new StringBuilder("");
		for (ServiceType serviceType : ServiceType.values()) {
				builder.append("'" + serviceType.getKey() + "'").append(",");
		  }
		  
		// Drops the trailing comma. This works only because values() is never empty; an empty
		// builder would throw here.
		builder.deleteCharAt(builder.length()-1);
		return builder.toString();
	}

}
