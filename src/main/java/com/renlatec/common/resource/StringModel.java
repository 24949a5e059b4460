package com.renlatec.common.resource;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlatec.common.config.DynamicStrings;
import com.renlatec.common.util.AppContext;

/**
 * This is a representation of a String resource or raw string.
 * Used as a wrapper to simplify string loading based on string resource or raw String.
 */

public class StringModel {
    /**
     * 0 means "no resource"; loadString checks against 0, so a real resource id is never 0.
     */
    private int mStringRes = 0;
    private Object[] mStringArgs;
    private CharSequence mString;
    private DynamicStrings mDynamicStrings;
    private String mDynamicStringId;

    /**
     * Use when the string is loaded from dynamic strings.
     *
     * @param dynamicId
     */
    public StringModel(String dynamicId, DynamicStrings dynamicStrings) {
        mDynamicStringId = dynamicId;
        mDynamicStrings = dynamicStrings;
    }

    /**
     * Use when string resource id is available with no string arguments.
     *
     * @param stringRes
     */
    public StringModel(int stringRes) {
        // The (Object[]) null cast yields a null array, so loadString takes the plain getString
        // path.
        this(stringRes, (Object[]) null);
    }

    /**
     * Use when string resource is available and string arguments need to be formatted with the string.
     *
     * @param stringRes
     * @param stringArgs
     */
    public StringModel(int stringRes, Object... stringArgs) {
        mStringRes = stringRes;
        mStringArgs = stringArgs;
    }

    /**
     * Use when passing a raw string or CharSequence.
     *
     * @param rawString
     */
    public StringModel(CharSequence rawString) {
        // A null rawString leaves every source unset, so loadString returns null.
        mString = rawString;
    }

    /**
     * Used to set manually the text direction.
     */
    private Integer mTextDirection = null;

    /**
     * Resolve the stringModel into a string for display.
     * The application context w/ {@link DefaultResourceProvider} will be used to resolve the string resource
     * when necessary.
     *
     * @return
     */
    @Nullable
    public CharSequence loadString() {
        // Resources resolve against the application context, not an activity theme.
        return loadString(new DefaultResourceProvider(AppContext.get()));
    }

    /**
     * Resolve the stringModel into a string for display.
     *
     * @param resourceProvider Used to load StringModels from xml file.
     * @return
     */

    @Nullable
    public CharSequence loadString(ResourceProvider resourceProvider) {
        // Precedence is raw string, then resource id, then dynamic id. Each constructor sets only
        // one of them.
        if (mString != null) {
            return mString;
        } else if (mStringRes != 0) {
            if (mStringArgs != null) {
                return resourceProvider.getString(mStringRes, mStringArgs);
            } else {
                return resourceProvider.getString(mStringRes);
            }
        } else if (mDynamicStringId != null) {
            // The resourceProvider is not used here; the DynamicStrings given at construction does
            // the lookup.
            return mDynamicStrings.getString(mDynamicStringId);
        } else {
            return null;
        }
    }

    /**
     * Resolve the stringModel into a string for display.
     * The context will be used to load strings based on string resource.
     *
     * @param context
     * @return
     */
    @Nullable
    public CharSequence loadString(Context context) {
        return loadString(new DefaultResourceProvider(context));
    }

    /**
     * Apply the string model to the textView
     *
     * @param textView
     */
    public void applyTo(@NonNull final TextView textView) {
        // Uses the view's own context, so resources resolve with that view's configuration.
        textView.setText(loadString(new DefaultResourceProvider(textView.getContext())));
        // When no direction was set, the view keeps whatever direction it already has.
        if (mTextDirection != null) {
            textView.setTextDirection(mTextDirection);
        }
    }

    public Integer getTextDirection() {
        return mTextDirection;
    }

    public void setTextDirection(int mTextDirection) {
        this.mTextDirection = mTextDirection;
    }

    /**
     * Return the String this StringModel wraps (non-resolved).
     *
     * @return Raw String, or null if this wrapper wraps a String resource or a dynamic string.
     */
    @Nullable
    public String getWrappedString() {
        // Models built from a resource or a dynamic id always return null here, even after
        // loadString.
        return mString != null ? mString.toString() : null;
    }

}
