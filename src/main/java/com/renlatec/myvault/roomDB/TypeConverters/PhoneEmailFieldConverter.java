/*
 * Room converter that keeps a list of PhoneEmailField entries in one column as Gson JSON and
 * rebuilds the list on read. A null or empty stored string comes back as null.
 */
package com.renlatec.myvault.roomDB.TypeConverters;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PhoneEmailFieldConverter {
    @TypeConverter
    public static ArrayList<PhoneEmailField> stringToArray(String data) {
        Gson gson = new Gson();

        // The TypeToken preserves the element type through erasure, so each JSON object becomes a
        // PhoneEmailField.
        Type listType = new TypeToken<ArrayList<PhoneEmailField>>() {}.getType();

        return gson.fromJson(data, listType);
    }

    @TypeConverter
    public static String arrayToString(ArrayList<PhoneEmailField> strings) {
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<PhoneEmailField>>() {}.getType();

        return gson.toJson(strings,listType);
    }

}
