/*
 * Supplies the list of extra manager classes for a flavor; this implementation returns a new,
 * empty ArrayList on every call.
 */
package com.renlatec.old.mypermissions.managers.flavors;

import com.renlatec.old.mypermissions.core.FlavorManager;
import com.renlatec.old.mypermissions.ui.BaseManager;

import java.util.ArrayList;
import java.util.List;

public class FlavorManagerImpl implements FlavorManager 
{
  @Override
  public List<Class<? extends BaseManager>> getFlavorManagers() 
  {
    List<Class<? extends BaseManager>> vector = new ArrayList<Class<? extends BaseManager>>();
    
    return vector;
  }

}
