package com.renlatec.common.arch.lists;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

//RenlaTec ListModel is a list that knows its changes
public class ListModel<T> {
    public List<T> data;
    /**
     * A concurrent queue lets changes be added on one thread and polled on another. The data list
     * has no such guarantee.
     */
    public Queue<ListChange> listChanges = new ConcurrentLinkedQueue<>();

    @Override
    public String toString() {
        return data + " " + listChanges;
    }
}
