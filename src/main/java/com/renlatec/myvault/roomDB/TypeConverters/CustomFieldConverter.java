/*
 * Room type converter that stores a list of CustomField objects as one JSON text column using Gson
 * and rebuilds the list on read.
 */
package com.renlatec.myvault.roomDB.TypeConverters;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CustomFieldConverter {
    @TypeConverter
    public static ArrayList<CustomField> stringToArray(String data) {
        Gson gson = new Gson();

        // The anonymous TypeToken subclass keeps the generic element type that erasure would lose,
        // so Gson builds CustomField elements rather than maps.
        Type listType = new TypeToken<ArrayList<CustomField>>() {}.getType();

        return gson.fromJson(data, listType);
    }

    @TypeConverter
    public static String arrayToString(ArrayList<CustomField> strings) {
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<CustomField>>() {}.getType();

        return gson.toJson(strings,listType);
    }

}
