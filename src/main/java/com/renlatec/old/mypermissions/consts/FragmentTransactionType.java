/*
 * Names the kinds of fragment transaction, from adding to replacing.
 */
package com.renlatec.old.mypermissions.consts;

public enum FragmentTransactionType {
    ADD
    , REMOVE
    , ATTACH
    , DETACH
    , SHOW
    , HIDE
    , REPLACE
}
