package com.renlatec.common.locale.viewModel;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.renlatec.common.R;
import com.renlatec.common.locale.manager.RenlaTecLocaleManager;
import com.renlatec.common.locale.util.RenlaTecLocaleUtils;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.ui.model.RenlaTecSettingsManager;
import com.renlatec.common.ui.model.RadioItemModel;
import com.renlatec.common.util.log.MPRLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * RenlaTecLocaleViewModel holds the UI-related data for the language selection screen.
 * It retrieves all the localized languages that the app supports, as well as updates the
 * current language the user wants to use in the app.
 */
public class RenlaTecLocaleViewModel extends ViewModel {

    private static final String TAG = "RenlaTecLocaleViewModel";

    /**
     * Builds one radio item per entry of renlatecLocaleLanguageMap, using the map key as the id
     * and the map value as the title.
     */
    public List<RadioItemModel> getLanguageList() {
        List<RadioItemModel> languages = new ArrayList<>();
        Map<String, String> languageMap = RenlaTecLocaleUtils.renlatecLocaleLanguageMap;
        for (Map.Entry<String, String> languageEntry : languageMap.entrySet()) {
            String localeKey = languageEntry.getKey();
            String localeName = languageEntry.getValue();
            languages.add(new RadioItemModel(localeKey, new StringModel(localeName)));
        }
        // Sorted by title ignoring case, so the order does not depend on the map's iteration
        // order.
        Collections.sort(languages, (firstLanguage, secondLanguage) -> firstLanguage.getTitle().getWrappedString().compareToIgnoreCase(secondLanguage.getTitle().getWrappedString()));

        RadioItemModel deviceLanguageWrapper = new RadioItemModel("device_system", new StringModel(R.string.renlatec_device_system_language));
        // Inserted at index 0 after sorting, so it always stays first whatever its title.
        languages.add(0, deviceLanguageWrapper);

        // The device entry stays in the list but is disabled when the manager reports no device
        // system language.
        if (!(RenlaTecLocaleManager.getInstance().checkIfDeviceSystemLanguageExist())) {
            deviceLanguageWrapper.setEnabled(false);
        }

        return languages;
    }

    public String getCurrentLanguageID() {
        String currentSelectedLanguageKey = RenlaTecLocaleManager.getInstance().getLocaleKey();
        MPRLog.d(TAG, "RenlaTecLocaleViewModel: getCurrentLanguageID(): the current language id is " + currentSelectedLanguageKey);

        return currentSelectedLanguageKey;
    }

    public void onSelectionChanged(final Context context, final Object selection) {
        MPRLog.d(TAG, "RenlaTecLocaleViewModel: onSelectionChanged(): updating the resources configuration file");
        // String.valueOf turns a null selection into the key "null" instead of throwing.
        String currentSelectedLanguageKey = String.valueOf(selection);
        RenlaTecLocaleManager.getInstance().setLocale(context, currentSelectedLanguageKey);

        // Runs after the locale is set, with the same key.
        RenlaTecSettingsManager.INSTANCE.onLocaleChanged(currentSelectedLanguageKey);
    }
}
