/*
 * Deprecated Room converter that stores a FieldType as its ordinal, so reordering the enum changes
 * how stored numbers decode.
 */
package com.renlatec.myvault.roomDB.TypeConverters;

import androidx.room.TypeConverter;

@Deprecated
public class FieldTypeConverter {
    @TypeConverter
    public static CustomFields.FieldType toFieldType(int value) {
        // Only PHONE (1) and EMAIL (2) are decoded. 0, the ordinals of PASSWORD and WEB, and any
        // other number come back as DEFAULT.
        if(value == CustomFields.FieldType.PHONE.ordinal()) return CustomFields.FieldType.PHONE;
        else if(value == CustomFields.FieldType.EMAIL.ordinal()) return CustomFields.FieldType.EMAIL;
        else return CustomFields.FieldType.DEFAULT;
    }

    @TypeConverter
    public static int toInteger(CustomFields.FieldType value) {
        return value.ordinal();
    }
}
