/*
 * Maps the DPI_Folder string resource onto the constant whose label equals it, checking constants
 * in declaration order. If no label matches, the result is DEFAULT, not UNKNOWN.
 */
package com.renlatec.old.mypermissions.consts;

import android.content.Context;

import com.mypermissions.core.R;

public enum DPIFolder {
    XXXHDPI("xxxhdpi")
    , XXHDPI("xxhdpi")
    , XHDPI("xhdpi")
    , HDPI("hdpi")
    , MDPI("mdpi")
    , LDPI("ldpi")
    , DEFAULT("default")
    , UNKNOWN("");

    private final String expectedLabel;

    DPIFolder(String label){
        expectedLabel = label;
    }

    public static final DPIFolder getFolderType(Context context){
        String folderLabel = context.getString(R.string.DPI_Folder);
        for(DPIFolder folder: DPIFolder.values()){
            if(folder.expectedLabel.equals(folderLabel)){
                return folder;
            }
        }
        return DPIFolder.DEFAULT;
    }
}
