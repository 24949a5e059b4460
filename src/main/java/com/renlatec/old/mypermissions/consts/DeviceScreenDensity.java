/*
 * Maps a display scale factor to a density bucket by exact float equality. For example, 1.5f gives
 * HDPI, while 2.625f matches no constant and gives Unknown.
 */
package com.renlatec.old.mypermissions.consts;

public enum DeviceScreenDensity {
    Unknown(-1f)
    , LDPI(0.75f)
    , MDPI(1f)
    , HDPI(1.5f)
    , XHDPI(2f)
    , XXHDPI(3f)
    , XXXHDPI(4f);

    private float density;

    DeviceScreenDensity(float density){
        this.density = density;
    }

    public static final DeviceScreenDensity getValueByDensity(float density){
        for(DeviceScreenDensity density1: DeviceScreenDensity.values()){
            if(density1.density == density){
                return density1;
            }
        }

        return DeviceScreenDensity.Unknown;
    }
}
