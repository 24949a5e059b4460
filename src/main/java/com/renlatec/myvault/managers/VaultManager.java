/*
 * Shared helper for vault screens that detects field edits and decrypts vault files into temp or
 * named files. It deletes shared temp files after a short delay and forwards loader requests to
 * the VaultUIManager taken at construction. It also checks a 24-hour visit interval and sends item
 * counts to analytics.
 */
package com.renlatec.myvault.managers;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.analytics.model.Event;
import com.renlatec.common.analytics.model.Property;
import com.renlatec.common.threading.UiHandler;
import com.renlatec.common.util.TimeUtils;
import com.renlatec.myvault.cipher.managers.VaultCipherManager;
import com.renlatec.myvault.models.Loader;
import com.renlatec.myvault.models.VaultField;
import com.renlatec.myvault.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * EmailReminderPopupLogic.init runs once per process, from VaultSetup.setup.
 */
public class VaultManager {
    private static VaultManager mInstance;

    // UI
    private VaultUIManager mVaultUIManager;

    private VaultManager() {
        mVaultUIManager = VaultUIManager.getInstance();
    }

    public static VaultManager getInstance() {
        if (mInstance == null) {
            synchronized (VaultManager.class) {
                if (mInstance == null) {
                    mInstance = new VaultManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Compares position by position with compareTo, so equal fields in a different order count as
     * a change; two empty lists return false and a null list throws.
     */
    public boolean userChangedOriginalItem(final ArrayList<VaultField> originalAttrList, final ArrayList<VaultField> updatedAttrList) {
        if (originalAttrList.size() != updatedAttrList.size())
            return true;

        for (int i = 0; i < originalAttrList.size(); i++) {
            if (originalAttrList.get(i).compareTo(updatedAttrList.get(i)) != 0)
                return true;
        }

        return false;
    }

    /**
     * The hidden temp file is created through FileUtils from the context, and the decrypted
     * content is written into it.
     */
    public File createDecryptHiddenFile(final Context context, final String encryptFilesPath, final String cipherMode) throws Exception {
        /**
         * create a hidden temp file and decrypt the encrypted file into it
         */
        File tempHiddenFile = FileUtils.createNewTempHiddenFile(context);
        // If decryption throws, the hidden file created above is deleted before rethrowing.
        try {
            VaultCipherManager.getInstance().decryptFile(encryptFilesPath, tempHiddenFile.getPath(), cipherMode);
        } catch (Exception e) {
            tempHiddenFile.delete();
            throw e;
        }

        return tempHiddenFile;
    }

    /**
     * FilesPath is the target directory; PhotosManager passes the app pictures directory here.
     */
    public File createDecryptUnHiddenFile(final String encryptFilesPath, final String FilesPath, final String fileName, final String cipherMode) throws Exception {

        /**
         * create a file in the given directory and decrypt the encrypted file into it
         */

        File tempUnHiddenFile = FileUtils.createDecryptFile(FilesPath, fileName);
        VaultCipherManager.getInstance().decryptFile(encryptFilesPath, tempUnHiddenFile.getPath(), cipherMode);


        return tempUnHiddenFile;
    }

    /**
     * delete current temp Files after delay for share
     */
    public void deleteFileAfterShare(final File tempFile) throws SecurityException {
        // delay delete for share action
        UiHandler.get().postDelayed(() -> {
            // The null check runs when the delayed task fires, 500 ms after posting on the UI
            // handler, not when this method is called.
            if (tempFile != null) {
                FileUtils.deleteFileFromStorage(tempFile.getPath());
            }
        }, 500L);
    }

    /***** VaultUIManager *****/

    public MutableLiveData<Loader> observeLoader(VaultUIManager.Component component) {
        // Each component has its own loader LiveData inside VaultUIManager.
        return mVaultUIManager.getLoaderLiveData(component);
    }

    public void requestLoader(VaultUIManager.Component component, String msg) {
        mVaultUIManager.requestLoader(component, msg);
    }

    public void updateCurrentItem(VaultUIManager.Component component, int currentItem, int totalItems) {
        mVaultUIManager.updateCurrentItem(component, currentItem, totalItems);
    }

    public void requestHideLoader(VaultUIManager.Component component) {
        mVaultUIManager.requestHideLoader(component);
    }

    /**
     * check if 24 hour has passed from last visit
     */
    public boolean checkIfLastVisitTimeHasPassed(long lastVisitTimeInMilliseconds) {
        // The deadline is the last visit plus 86,400,000 ms, so a visit at time T yields true once
        // TimeUtils reports T + 24 h as passed.
        if (TimeUtils.checkIfTimeHasPassed(lastVisitTimeInMilliseconds + TimeUtils.convertHoursToMilliseconds(24L)))
            return true;
        else
            return false;
    }

    public void reportAmountOfItems(Event eventType, int amount) {
        Bundle bundle = new Bundle();
        // The count travels under the key "amount" in the event bundle.
        bundle.putInt("amount", amount);
        AnalyticsManager.getInstance().logEvent(eventType, bundle);
    }

    public void reportAmountOfItems(Property property, int amount) {
        // Properties take string values, so the count is sent as its decimal text.
        AnalyticsManager.getInstance().setProperty(property, String.valueOf(amount));
    }
}
