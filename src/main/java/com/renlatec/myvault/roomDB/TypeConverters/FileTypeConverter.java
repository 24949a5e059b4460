/*
 * Room converter that stores PhotoEntity.MediaType as its ordinal integer.
 */
package com.renlatec.myvault.roomDB.TypeConverters;

import androidx.room.TypeConverter;

import com.renlatec.myvault.roomDB.Entity.PhotoEntity;

public class FileTypeConverter {
    @TypeConverter
    public static PhotoEntity.MediaType toFieldType(int value) {
        // Any stored number other than IMAGE's ordinal, unknown values included, decodes to VIDEO.
        if(value == PhotoEntity.MediaType.IMAGE.ordinal()) return PhotoEntity.MediaType.IMAGE;
        else return PhotoEntity.MediaType.VIDEO;
    }

    @TypeConverter
    public static int toInteger(PhotoEntity.MediaType value) {
        return value.ordinal();
    }
}
