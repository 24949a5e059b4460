/*
 * Deprecated Room converter that stores a list of CustomFields as one Gson JSON string, with enum
 * tags written by name, and parses it back.
 */
package com.renlatec.myvault.roomDB.TypeConverters;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

@Deprecated
public class CustomFieldsConverter {
    @TypeConverter
    public static ArrayList<CustomFields> stringToArray(String data) {
        Gson gson = new Gson();

        Type listType = new TypeToken<ArrayList<CustomFields>>() {}.getType();

        // A null or empty column value makes Gson return null rather than an empty list.
        return gson.fromJson(data, listType);
    }

    @TypeConverter
    public static String arrayToString(ArrayList<CustomFields> strings) {
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<CustomFields>>() {}.getType();

        return gson.toJson(strings,listType);
    }

}
