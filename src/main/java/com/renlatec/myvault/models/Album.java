package com.renlatec.myvault.models;

/**
 * A phone album: a MediaStore bucket, by its bucket id and display name.
 */
public class Album {

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
