package com.renlatec.common.arch.lists;

//Describes what changed in ListModel
public class ListChange {

    public enum ChangeType {
        ALL, ITEM_CHANGED, ITEM_ADDED, ITEM_REMOVED, ITEM_MOVED
    }

    //constants that adaptors use to distinguish between full update and partial update
    public static final String PAYLOAD_GENERAL_UPDATE = "PAYLOAD_GENERAL_UPDATE";

    public ChangeType changeType;
    public int startPosition;
    public int endPosition;
    public Object payload;

    //to set in calculation process
    public ListChange() {
        this(ChangeType.ALL, 0, 0, null);
    }

    // use it when you know position that changed, index for removed, added, changed or move to
    public ListChange(ChangeType type, int position) {
        // endPosition stays 0, so only startPosition carries the index.
        this(type, position, 0, null);
    }

    // put in the same item to the position
    public ListChange(ChangeType type, int position, Object payload) {
        this(type, position, 0, payload);
    }

    // use it when you know range of positions that changed
    public ListChange(ChangeType type, int startPosition, int endPosition) {
        this(type, startPosition, endPosition, null);
    }

    // Full control over payload
    public ListChange(ChangeType type, int startPosition, int endPosition, Object payload) {
        this.changeType = type;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.payload = payload;
    }
}
