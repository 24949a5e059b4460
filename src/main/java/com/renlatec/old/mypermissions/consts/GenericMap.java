package com.renlatec.old.mypermissions.consts;

import java.util.HashMap;

/**
 * For usage on storing in/outstanding variables, keyed by their class.
 */
public class GenericMap<Type> extends HashMap<Class<? extends Type>, Type> {
    /**
     * The serialVersionUID is fixed, so serialized maps stay readable. Changing it makes earlier
     * serialized data unreadable.
     */
    private static final long serialVersionUID = -5969350882082122766L;
}
