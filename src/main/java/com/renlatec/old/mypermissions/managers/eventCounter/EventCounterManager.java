/*
 * Keeps two persistent counters, for app detail opens and for views of the VPN feature, each a
 * CountedEvent backed by an analytics integer preference that starts at 0. init must run before
 * any other method, because it builds both counters from the preferences manager.
 */
package com.renlatec.old.mypermissions.managers.eventCounter;

import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.ui.BaseManager;

public class EventCounterManager extends BaseManager 
{
  private CountedEvent appDetailOpens;
  private CountedEvent expressVPNFeatureViewed;
  
  @Override
  protected void init() 
  {
    V4_PreferencesManager prefs = getManager(V4_PreferencesManager.class);
    appDetailOpens = new CountedEvent(prefs, "appDetailOpens");
    expressVPNFeatureViewed = new CountedEvent(prefs, "expressVPNFeatureViewed");
  }
  
  public void appDetailsOpened()
  {
    // view() reads the stored count and writes back that count plus one, so the first call moves
    // it from 0 to 1.
    appDetailOpens.view();
    logInfo("appDetailsOpened");
  }
  
  public int appDetailsOpenedCount()
  {
    logInfo("appDetailsOpenedCount:"+appDetailOpens.count());
    
    return appDetailOpens.count();
  }

  public void expressVPNFeatureViewed() 
  {
    expressVPNFeatureViewed.view();
    logInfo("expressVPNFeatureViewed");
  }

  public int expressVPNFeatureCount() 
  {
    logInfo("expressVPNFeatureCount:"+expressVPNFeatureViewed.count());
    
    return expressVPNFeatureViewed.count();  
  }
}
