package com.renlatec.old.mypermissions.consts;

import android.content.res.Configuration;

public enum  DeviceScreenSize {
    Undefined(Configuration.SCREENLAYOUT_SIZE_UNDEFINED)
    , Small(Configuration.SCREENLAYOUT_SIZE_SMALL)
    , Normal(Configuration.SCREENLAYOUT_SIZE_NORMAL)
    , Large(Configuration.SCREENLAYOUT_SIZE_LARGE)
    , XLarge(Configuration.SCREENLAYOUT_SIZE_XLARGE)
    , TV(-1); // it would share the value 4 with XLarge, so it gets an unreal value that is never matched.

    private int value;

    DeviceScreenSize(int value){
        this.value = value;
    }

    /**
     * Only the SCREENLAYOUT_SIZE_MASK bits are compared, so other screenLayout flags don't matter.
     * TV's -1 never equals a masked value, and an unmatched size returns Undefined.
     */
    public static final DeviceScreenSize getValueByScreenLayout(int screenSize){
        for( DeviceScreenSize size: DeviceScreenSize.values() ){
            if( (screenSize & Configuration.SCREENLAYOUT_SIZE_MASK) == size.value){
                return size;
            }
        }

        return DeviceScreenSize.Undefined;
    }
}
