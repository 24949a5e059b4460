package com.renlatec.old.mypermissions.managers.eventCounter;

import com.renlatec.old.mypermissions.managers.PreferencesManager;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;

/**
 * Count Event - Creates a new shared preference to count the number of time a certain event has occurred
 */
public class CountedEvent 
{
  private PreferencesManager.IntegerPreference event;
  
  public CountedEvent(V4_PreferencesManager preferences, String event)
  {
    // Stored under "key_<event>_Counter" with default 0, so each event name owns exactly one
    // persisted counter.
    this.event = preferences.new IntegerPreference("key_"+event+"_Counter", 0, V4_PreferencesManager.PreferencesType.Analytics);
  }
  
  public void view()
  {
    // Reads the stored value and writes it back plus one, e.g. 3 becomes 4.
    event.set(count() + 1);
  }
  
  public int count()
  {
    return event.get();
  }
}
