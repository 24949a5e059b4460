package com.renlatec.securitycenter.models;

/**
 * One attempt to pass the lock screen: which package was locked, whether it succeeded and when.
 */
public class LockAttemptInfo {
    public String packageName;
    public boolean success;
    public long timestamp;
}
