package com.renlatec.logbook.managers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.logbook.model.LogbookEntry;
import com.renlatec.logbook.preferences.LogbookPrefs;
import com.renlatec.logbook.util.LogbookUtils;
import com.renlatec.securitycenter.models.App;
import com.renlatec.securitycenter.system.PackageManagerHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The logbook's entries, newest first, kept as one JSON array in LogbookPrefs.ENTRIES, with their
 * photo files.
 */
public class LogbookEntriesManager {

    private static final String TAG = "LogbookEntriesManager";

    private static LogbookEntriesManager sInstance;

    private final List<LogbookEntry> mEntries = new ArrayList<>();

    public static synchronized LogbookEntriesManager instance() {
        if (sInstance == null) {
            sInstance = new LogbookEntriesManager();
        }
        return sInstance;
    }

    /** The entries, newest first, as a snapshot: later changes to the logbook do not alter it. */
    public synchronized List<LogbookEntry> getEntries() {
        return new ArrayList<>(mEntries);
    }

    public synchronized void addEntry(LogbookEntry entry) {
        MPRLog.d(TAG, "addEntry() called with: entry = [" + entry + "]");
        List<LogbookEntry> entries = new ArrayList<>(mEntries);
        entries.add(0, entry);
        replaceEntries(entries);
    }

    /** Drops the entries (and their photos) older than LOGBOOK_MILLIS_TO_KEEP. */
    public synchronized void clearExpiredEntries() {
        long oldestKept = System.currentTimeMillis() - LogbookPrefs.instance().LOGBOOK_MILLIS_TO_KEEP.get();
        List<LogbookEntry> kept = new ArrayList<>();
        for (LogbookEntry entry : mEntries) {
            if (entry.lockAttemptInfo.timestamp >= oldestKept) {
                kept.add(entry);
            } else {
                deleteFiles(entry);
            }
        }
        if (kept.size() != mEntries.size()) {
            replaceEntries(kept);
        }
    }

    /** Fills each entry's app (name, icon) from its package name. Slow: call off the main thread. */
    public void updateAllEntriesAppPackageDetails() {
        List<LogbookEntry> entries;
        synchronized (this) {
            entries = new ArrayList<>(mEntries);
        }
        for (LogbookEntry entry : entries) {
            List<App> apps = PackageManagerHelper.instance().loadAppsFromPackageNames(
                    new String[]{entry.lockAttemptInfo.packageName}, false);
            entry.app = apps.get(0);
        }
    }

    /** Removes every entry and photo. */
    public synchronized void debugClearAll() {
        for (LogbookEntry entry : mEntries) {
            deleteFiles(entry);
        }
        replaceEntries(new ArrayList<>());
    }

    private void replaceEntries(List<LogbookEntry> entries) {
        // Entries already loaded keep their app details.
        mEntries.clear();
        mEntries.addAll(entries);
        LogbookPrefs.instance().ENTRIES.set(new Gson().toJson(entries));
    }

    private static void deleteFiles(LogbookEntry entry) {
        File photo = LogbookUtils.getFileForTimestamp(entry.lockAttemptInfo.timestamp, true);
        File thumb = LogbookUtils.getFileForTimestamp(entry.lockAttemptInfo.timestamp, false);
        photo.delete();
        thumb.delete();
    }

    private LogbookEntriesManager() {
        String json = LogbookPrefs.instance().ENTRIES.get();
        if (!json.isEmpty()) {
            List<LogbookEntry> stored = new Gson().fromJson(json, new TypeToken<List<LogbookEntry>>() {
            }.getType());
            if (stored != null) {
                mEntries.addAll(stored);
            }
        }
    }
}
