/*
 * Defines five permission categories, each carrying an icon, a label and a title string resource,
 * a short string key and a numeric id. Static lookups map a key or an id back to a category by
 * scanning values() in declaration order. An unmatched key or id falls back to PersonalInfo,
 * except in getGroupTypeID, which falls back to 0.
 */
package com.renlatec.old.mypermissions.consts;

import com.mypermissions.core.R;

public enum PermissionsCategoryType
{
    Post             (R.drawable.v4_ic_category__post,
                         R.string.V4_CategoryLabel_Post,
                         R.string.V4_CategoryLabel_Post,

                         "post",
                                           0),

    PicturesAndFiles (R.drawable.v4_ic_category__media,
                         R.string.V4_CategoryLabel_PicturesAndFiles,
                         R.string.V4_CategoryLabel_PicturesAndFiles,

                         "media",
                                           3),

    InboxAndContacts (R.drawable.v4_ic_category__inbox,
                         R.string.V4_CategoryLabel_InboxAndContacts,
                         R.string.V4_CategoryLabel_InboxAndContacts,

                         "inbox",
                                           2), 

    Location        (R.drawable.v4_ic_category__location,
                         R.string.V4_CategoryLabel_Location,
                         R.string.V4_CategoryLabel_Location,

                         "location",
                                           1),


    PersonalInfo     (R.drawable.v4_ic_category__info,
                         R.string.V4_CategoryLabel_PersonalInfo,
                         R.string.V4_CategoryLabel_PersonalInfo,

                         "info",
                                           4);

    public final int    iconId;
    public final int    categoryLabel;
    /**
     * Every constant passes the same resource for both label and title.
     */
    public final int    categoryTitle;
    public final String key;

    /**
     * Ids are distinct but do not follow declaration order (Post 0, Location 1, InboxAndContacts
     * 2, PicturesAndFiles 3, PersonalInfo 4), so ordinal() cannot stand in for them.
     */
    private final int bitId;

    PermissionsCategoryType(int iconResId, int labelResId, int titleResId, String categoryKey, int id)
    {
        iconId        = iconResId;
        categoryLabel = labelResId;
        categoryTitle = titleResId;
        key           = categoryKey;
        bitId         = id;
    }

    public static PermissionsCategoryType getGroupType(String forKey)
    {
        for(PermissionsCategoryType type : values())
        {
            // type.key is never null, so a null forKey matches nothing and yields PersonalInfo.
            if( type.key.equals(forKey) )
                return type;
        }

        return PersonalInfo;
    }

    public static PermissionsCategoryType getGroupType(int forId)
    {
        for(PermissionsCategoryType type : values())
        {
            if( type.bitId == forId )
                return type;
        }

        return PersonalInfo;
    }

    public static int getGroupTypeID(String forKey)
    {
        for(PermissionsCategoryType type : values())
        {
            if( type.key.equals(forKey) )
                return type.bitId;
        }

        // An unknown or null key returns 0, which is the same id that Post carries.
        return 0;
    }

    public int getBitId()
    {
        return bitId;
    }

}
