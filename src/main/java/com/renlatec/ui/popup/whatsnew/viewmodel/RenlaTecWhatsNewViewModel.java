package com.renlatec.ui.popup.whatsnew.viewmodel;

import android.content.res.TypedArray;

import androidx.lifecycle.ViewModel;

import com.renlatec.R;
import com.renlatec.common.util.AppContext;
import com.renlatec.ui.popup.whatsnew.manager.RenlaTecWhatsNewPopupManager;
import com.renlatec.ui.popup.whatsnew.model.WhatsNewData;

import java.util.ArrayList;

/**
 * View model used to retrieve data displayed on RenlaTecWhatsNewPopup
 */
public class RenlaTecWhatsNewViewModel extends ViewModel {

    /**
     * Provide ArrayList<WhatsNewData> to display new in-app features
     * @return ArrayList<WhatsNewData> or null
     */
    public ArrayList<WhatsNewData> buildWhatsNewFeatures() {
        // Stays null only when a required array is missing. An empty titles array yields an empty
        // list.
        ArrayList<WhatsNewData> whatsNewFeatures = null;

        String[] titles = AppContext.get().getResources().getStringArray(R.array.renlatec_whats_new_popup_features_title);
        String[] contents = AppContext.get().getResources().getStringArray(R.array.renlatec_whats_new_popup_features_text);
        String[] links = AppContext.get().getResources().getStringArray(R.array.renlatec_whats_new_popup_features_link);
        String[] classes = AppContext.get().getResources().getStringArray(R.array.renlatec_whats_new_popup_features_class);
        TypedArray icons = AppContext.get().getResources().obtainTypedArray(R.array.renlatec_whats_new_popup_features_icons);

        if (null != titles && null != contents && null != icons) {
            whatsNewFeatures = new ArrayList<>();
            WhatsNewData data;
            String title;
            String content;
            String link;
            String className;
            int iconResID;

            // Titles drive the count. Contents must have at least as many entries, or contents[i]
            // throws.
            for (int i = 0; i < titles.length; i++) {
                title = titles[i];
                content = contents[i];

                // Link and class are paired: if either array is shorter than i + 1, both become ""
                // and the adapter hides the link. For example, with 3 titles and 2 links, the
                // third feature has no link.
                if (null != links && links.length > i && null != classes && classes.length > i) {
                    link = links[i];
                    className = classes[i];
                } else {
                    link = "";
                    className = "";
                }

                // Returns 0 when the icons array has no resource at i.
                iconResID = icons.getResourceId(i, 0);
                data = new WhatsNewData(title, content, link, className, iconResID);
                whatsNewFeatures.add(data);
            }
            icons.recycle();
        }

        return whatsNewFeatures;
    }

    /**
     * delegate call to manager to check if analytics permission should be displayed
     * @return  true if analytics permission should be displayed
     */
    public boolean displayAnalyticsPermission() {
        return RenlaTecWhatsNewPopupManager.getInstance().displayAnalyticsPermission();
    }

    /**
     * delegate call to manager to record analytics enabled value
     * @param analyticsEnabled new analytics enabled value
     */
    public void updateAnalytics(boolean analyticsEnabled) {
        RenlaTecWhatsNewPopupManager.getInstance().updateAnalytics(analyticsEnabled);
    }
}
