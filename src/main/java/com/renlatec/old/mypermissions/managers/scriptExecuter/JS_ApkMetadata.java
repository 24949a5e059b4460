/*
 * Public mutable record of an installed APK's install source, version name, checksum, file size
 * and last update time.
 */
package com.renlatec.old.mypermissions.managers.scriptExecuter;

public final class JS_ApkMetadata {
    public String installSource;
    public String versionName;
    public String checksum;
    public long fileSize;
    public long lastUpdateTime;
    public JS_ApkMetadata(String installSource, String versionName, String checksumEncoded, long fileSize, long lastUpdateTime) {
        this.installSource = installSource;
        this.versionName = versionName;
        this.fileSize = fileSize;
        // The checksum is stored exactly as passed in checksumEncoded, with no decoding.
        this.checksum = checksumEncoded;
        this.lastUpdateTime = lastUpdateTime;
    }
}
