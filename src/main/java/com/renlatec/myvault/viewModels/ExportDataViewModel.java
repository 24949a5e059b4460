/*
 * Exposes export-all-data actions and state to the UI. It holds no state of its own: every method
 * delegates to the instance returned by VaultExportAllDataManager.getInstance(), so all export
 * progress, loader state and failure flags live in that manager.
 */
package com.renlatec.myvault.viewModels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.renlatec.myvault.managers.VaultExportAllDataManager;
import com.renlatec.myvault.models.Loader;

public class ExportDataViewModel extends ViewModel {

    /**
     * Observers get the manager's LiveData directly; nothing is mapped, copied or cached in this
     * view-model.
     */
    public LiveData<Loader> getExportDataLoaderLiveData() {
        return VaultExportAllDataManager.getInstance().getProcessDetailsLiveData();
    }

    public void exportAllData() {
        VaultExportAllDataManager.getInstance().export();
    }

    public void stopExporting() {
        VaultExportAllDataManager.getInstance().stopExporting();
    }

    public void resetState() {
        VaultExportAllDataManager.getInstance().resetState();
    }

    public LiveData<Integer> getExportDataProgressLiveData() {
        return VaultExportAllDataManager.getInstance().getProgressLiveData();
    }

    /**
     * The failure checks are plain reads rather than LiveData, so they return whatever the manager
     * holds at the moment of the call.
     */
    public boolean failedToExportPhotos() {
        return VaultExportAllDataManager.getInstance().failedToExportPhotos();
    }

    public boolean failedToExportFiles() {
        return VaultExportAllDataManager.getInstance().failedToExportFiles();
    }
}
