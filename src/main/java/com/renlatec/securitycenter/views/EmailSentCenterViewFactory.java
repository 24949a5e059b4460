/*
 * Builds the content view for the email-sent dialog: it inflates a layout and makes that layout's
 * extra-content area open a fixed FAQ web page in the browser when tapped.
 */
package com.renlatec.securitycenter.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.renlatec.common.ui.ViewFactory;
import com.renlatec.common.util.IntentUtils;
import com.renlatec.securitycenter.R;

public class EmailSentCenterViewFactory implements ViewFactory {
    @Override
    public View createView(final Context context, Bundle args) {
        // The view is inflated without a parent, so the caller that hosts it attaches it.
        View view = LayoutInflater.from(context).inflate(R.layout.email_sent_dialog_center, null);
        view.findViewById(R.id.extra_content).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentUtils.openBrowser(context, "https://vendor.example/faq");
                    }
                }
        );
        return view;
    }
}
