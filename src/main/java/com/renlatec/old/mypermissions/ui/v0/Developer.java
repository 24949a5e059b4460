/*
 * Fixed list of server targets, each pairing a display label with a base URL prefix;
 * RendererV0_Developer shows only the label in a list row.
 */
package com.renlatec.old.mypermissions.ui.v0;

public enum Developer {
    Custom("Custom", "http://xxx.xxx.xxx.xxx:11225"),
    ToAdamOffice("Dev A Office", "http://192.168.1.161:11225"),
    ToLenaOffice("Dev B Office", "http://192.168.1.240:11225"),
    ToAdamHome("Dev A Home", "http://10.0.0.10:11225"),
    ToLenaHome("Dev B Home", "http://10.0.0.10:11225"),
    ToLenaTrain("Dev B Train", "http://172.20.10.2:11225"),
    ToEllaOffice("Dev C Office", "http://192.168.1.120:11225"),
    ToEllaHome("Dev C Home", "http://10.0.0.2:11225"),
    ToLenaTveria("Dev B Tveria", "http://10.10.1.44:11225");

    final String label;
    /**
     * Holds scheme, host and port only; some constants share an identical prefix, so the prefix
     * alone does not identify a constant.
     */
    final String urlPrefix;

    Developer(String label, String urlPrefix) {
        this.label = label;
        this.urlPrefix = urlPrefix;
    }
}
