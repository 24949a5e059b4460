/*
 * Shows a terms-of-use and privacy-policy sentence whose two link phrases open web pages, plus an
 * APK crowd-sourcing opt-in checkbox whose state lives in V4_PreferencesManager. Callers build it
 * through newInstance, which packs the sentence resource, the middle action resource, the
 * crowd-sourcing flag and the target container into the arguments Bundle. onViewCreated reads
 * those arguments back. getTermsAndPrivacyText formats the sentence with buildTermsString, finds
 * each link phrase with indexOf and puts a click, underline and white colour span on it. When that
 * method returns empty text, onViewCreated hides the terms label and its divider.
 */
package com.renlatec.old.mypermissions.v4.ui.scanDevice;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.ui.BaseFragment;
import com.renlatec.old.mypermissions.v4.ui.apkCrowdSourcing.FragmentV4_ApkCrowdSourcingExplained;
import com.renlatec.old.mypermissions.v4.ui.webView.FragmentV4_WebView;
import com.renlatec.old.mypermissions.v4.ui.webView.WebPages;

/**
 * Fragment for Terms Of Use and Privacy Policy.
 */
public class FragmentV4_TermsAndPrivacy extends BaseFragment {
    /**
     * Bundle keys written by newInstance and read by onViewCreated and getTermsAndPrivacyText;
     * both sides must use the same key, or the reads fall back to their defaults.
     */
    private static final String Key_ShowCrowdSourceToggle = "Key_ShowCrowdSourceToggle";
    private static final String Key_Container             = "Key_Container";
    private static final String Key_TermsStringResId      = "Key_TermsStringResId";
    private static final String Key_TermsActionResId      = "Key_TermsActionResId";

    public static FragmentV4_TermsAndPrivacy newInstance(int termsActionResId,
                                                         boolean showCrowdSourceToggle, int container) {
        // Passes -1 as the sentence resource, meaning none was given. getTermsAndPrivacyText then
        // formats the default V4_PreScanYourDevice_Label3 sentence through the two-argument
        // buildTermsString.
        return newInstance(-1, termsActionResId, showCrowdSourceToggle, container);
    }

    /**
     * A sentence id of -1 together with an action id of 0 makes the fragment show no terms text at
     * all. container is the view id that the web-page fragments replace when a link is tapped.
     */
    public static FragmentV4_TermsAndPrivacy newInstance(int termsStringResId, int termsActionResId, boolean showCrowdSourceToggle,
                                                         int container) {
        FragmentV4_TermsAndPrivacy fragment = new FragmentV4_TermsAndPrivacy();
        Bundle args = new Bundle();
        args.putInt(Key_TermsStringResId, termsStringResId);
        args.putBoolean(Key_ShowCrowdSourceToggle, showCrowdSourceToggle);
        args.putInt(Key_Container, container);
        args.putInt(Key_TermsActionResId, termsActionResId);
        fragment.setArguments(args);

        return fragment;
    }

    public FragmentV4_TermsAndPrivacy() {
        super(R.layout.v4_fragment__terms_and_privacy);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        final CheckBox apkCrowdSourcingCheckBox = (CheckBox) view.findViewById(R.id.ApkCrowdSourcing_CheckBox);
        // The checkbox starts from the stored opt-in value, and each click writes the new checked
        // state back, so the preference follows the last click.
        apkCrowdSourcingCheckBox.setChecked(getManager(V4_PreferencesManager.class).apkCrowdSourcingOptIn.get());
        apkCrowdSourcingCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean apkCrowdSourcingOptIn = apkCrowdSourcingCheckBox.isChecked();
                // The checked state fills the %s of the path template as on or off, and this runs
                // before the preference is written.
                sendView("/v4/PM/ApkCrowdSourcingState/%s", apkCrowdSourcingOptIn ? "on" : "off");
                getManager(V4_PreferencesManager.class).apkCrowdSourcingOptIn.set(apkCrowdSourcingOptIn);
            }
        });

        TextView apkCrowdSourcingLabel = (TextView) view.findViewById(R.id.Label_ApkCrowdSourcing);
        // LinkMovementMethod lets the ClickableSpan inside the label receive taps; without it the
        // link text would not react.
        apkCrowdSourcingLabel.setMovementMethod(LinkMovementMethod.getInstance());
        apkCrowdSourcingLabel.setText(getApkCrowdSourcingText());

        // TODO enable APK CrowdSourcing Layout:
        apkCrowdSourcingCheckBox.setVisibility(View.GONE);
        apkCrowdSourcingLabel.setVisibility(View.GONE);
        // END TODO

        TextView termsAndPrivacyLabel = (TextView) view.findViewById(R.id.Label_TermsAndPrivacy);
        termsAndPrivacyLabel.setMovementMethod(LinkMovementMethod.getInstance());

        // Built once and used both for setText and for the emptiness check further down.
        SpannableString termsAndPrivacyStr = getTermsAndPrivacyText();
        termsAndPrivacyLabel.setText(termsAndPrivacyStr);

        // Hide the x-sourcing and disclamer text if requested.
        if (!getArguments().getBoolean(Key_ShowCrowdSourceToggle)) {
            // The crowd-sourcing block and its divider are hidden unless the caller asked for the
            // toggle; getBoolean returns false for a missing key, so absent arguments also hide
            // them.
            view.findViewById(R.id.apps_crowdsource).setVisibility(View.GONE);
            view.findViewById(R.id.apps_crowdsource_div).setVisibility(View.GONE);
        }

        // Every early return in getTermsAndPrivacyText yields an empty SpannableString, which ends
        // up here and hides the terms label and the divider.
        if (TextUtils.isEmpty(termsAndPrivacyStr.toString())) {
            view.findViewById(R.id.Label_TermsAndPrivacy).setVisibility(View.GONE);
            view.findViewById(R.id.apps_crowdsource_div).setVisibility(View.GONE);
        }

    }

    /**
     * Lets a parent show or hide the whole fragment view; while getView() is null, before the view
     * exists or after it is destroyed, the call does nothing.
     */
    public void setVisibility(int visibility) {
        if (getView() != null) {
            getView().setVisibility(visibility);
        }
    }

    private SpannableString getApkCrowdSourcingText() {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // This link always opens the explainer in R.id.DialogFrame, while the terms links
                // use the container passed in the arguments.
                getActivityFragmentController().replaceFragment(new FragmentV4_ApkCrowdSourcingExplained(), R.id.DialogFrame, true, null);
            }
        };

        String linkText = getString(R.string.V4_ApkCrowdSourcing_LinkText);
        String checkBoxText = getString(R.string.V4_ApkCrowdSourcing_OptIn, linkText);
        int start = checkBoxText.indexOf(linkText);

        SpannableString spannableString = new SpannableString(checkBoxText);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range out of the
        // span.
        spannableString.setSpan(clickableSpan, start, start + linkText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new UnderlineSpan(),
                start,
                start + linkText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new ForegroundColorSpan(getColor(R.color.V4_White)),
                start,
                start + linkText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    private SpannableString getTermsAndPrivacyText() {
        // Falls back to R.id.DialogFrame when the key is absent; both newInstance overloads write
        // this key.
        final int container = getArguments().getInt(Key_Container, R.id.DialogFrame);

        ClickableSpan termsOfUseClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Each link replaces the chosen container with a FragmentV4_WebView for its page;
                // container is captured as a final local so the span can use it when tapped later.
                getActivityFragmentController().replaceFragment(new FragmentV4_WebView(WebPages.TermsOfUse), container, true, null);
            }
        };

        ClickableSpan privacyPolicyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                getActivityFragmentController().replaceFragment(new FragmentV4_WebView(WebPages.PrivacyPolicy), container, true, null);
            }
        };

        final int termsStringResId = getArguments().getInt(Key_TermsStringResId);
        final int termsActionResId = getArguments().getInt(Key_TermsActionResId);
        // A sentence id of -1 with an action id of 0 means neither was supplied, so empty text is
        // returned and onViewCreated hides the label.
        if (termsStringResId == -1 && termsActionResId == 0) {
            return new SpannableString("");
        }

        final String termsString;
        // A custom sentence resource is formatted with the action text; otherwise the default
        // sentence is formatted with the same action.
        if (termsStringResId != -1) {
            termsString = buildTermsString(getContext(), termsStringResId, termsActionResId);
        } else {
            termsString = buildTermsString(getContext(), termsActionResId);
        }
        if (TextUtils.isEmpty(termsString)) {
            return new SpannableString("");
        }

        // The link phrases come from the same resources that buildTermsString inserts into the
        // sentence, so searching for them locates the inserted copies.
        String termsOfUseLinkText = getString(R.string.V4_Text__TermsOfUse);
        if (TextUtils.isEmpty(termsOfUseLinkText)) {
            return new SpannableString("");
        }
        String privacyPolicyLinkText = getString(R.string.V4_Text__PrivacyPolicy);
        if (TextUtils.isEmpty(privacyPolicyLinkText)) {
            return new SpannableString("");
        }

        // The first occurrence of each phrase gets the spans. For example, in "Read Terms and
        // Privacy", termsOfUseStart is 5 (end 10) and privacyPolicyStart is 15 (end 22).
        int termsOfUseStart = termsString.indexOf(termsOfUseLinkText);
        int privacyPolicyStart = termsString.indexOf(privacyPolicyLinkText);

        SpannableString spannableString = new SpannableString(termsString);
        // Each link gets three spans over the same range: the click handler, an underline and the
        // V4_White colour.
        spannableString.setSpan(termsOfUseClickableSpan, termsOfUseStart, termsOfUseStart + termsOfUseLinkText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new UnderlineSpan(),
                termsOfUseStart,
                termsOfUseStart + termsOfUseLinkText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new ForegroundColorSpan(getColor(R.color.V4_White)),
                termsOfUseStart,
                termsOfUseStart + termsOfUseLinkText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyPolicyClickableSpan, privacyPolicyStart, privacyPolicyStart + privacyPolicyLinkText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new UnderlineSpan(),
                privacyPolicyStart,
                privacyPolicyStart + privacyPolicyLinkText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new ForegroundColorSpan(getColor(R.color.V4_White)),
                privacyPolicyStart,
                privacyPolicyStart + privacyPolicyLinkText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Generate the actual string containing the placeholders filled with string values.
     *
     * @param context  -  The context to be used for fetching resources.
     * @param actionId - The string resource value so use as mid part of the terms of usage string.
     * @return The built string containing the Terms of use portion, middle part and privacy policy portion.
     */
    private String buildTermsString(final Context context, final int actionId) {
        // Uses V4_PreScanYourDevice_Label3 as the sentence when the caller supplied none.
        return buildTermsString(context, R.string.V4_PreScanYourDevice_Label3, actionId);
    }

    /**
     * Generate the actual string containing the placeholders filled with string values.
     *
     * @param context             -  The context to be used for fetching resources.
     * @param termsTextResourceId - The string resource containing the placeholders that should be filled.
     * @param actionId            - The string resource value so use as mid part of the terms of usage string.
     * @return The built string containing the Terms of use portion, middle part and privacy policy portion.
     */
    private String buildTermsString(final Context context, final int termsTextResourceId, final int actionId) {
        // Formats the sentence with three arguments in this order: action text, terms-of-use
        // phrase, privacy-policy phrase. A sentence resource has to refer to them by these
        // positions.
        return context.getString(
                termsTextResourceId,
                context.getString(actionId),
                context.getString(R.string.V4_Text__TermsOfUse),
                context.getString(R.string.V4_Text__PrivacyPolicy));
    }
}
