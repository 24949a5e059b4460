/*
 * Pairs the path of an encrypted photo with the result of loading it: success, failure or removal.
 * Both fields stay null until their setters are called.
 */
package com.renlatec.myvault.models;

public class PhotoLoadingState {

    private String encryptPath;
    private State loadingState;

    public String getEncryptPath() {
        return encryptPath;
    }

    public void setEncryptPath(String encryptPath) {
        this.encryptPath = encryptPath;
    }

    public State getLoadingState() {
        return loadingState;
    }

    public void setLoadingState(State loadingState) {
        this.loadingState = loadingState;
    }

    public enum State{
        SUCCESS,
        FAILED,
        REMOVED
    }
}
