/*
 * A string resource reference that acts as a CharSequence. It holds a resource id and optional
 * format arguments, and resolves them to text only when loadResources is called with a
 * ResourceProvider. Until then every CharSequence method behaves like an empty string, and
 * afterwards they all delegate to the resolved text.
 */
package com.renlatec.common.deprecated.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.renlatec.common.resource.ResourceProvider;

import java.util.stream.IntStream;

public class StringResourceModel implements CharSequence, ResourceModel {

    private int mStringRes;
    private Object[] mStringArgs;

    /**
     * Starts as "", so length() is 0 and toString() is empty before loadResources.
     */
    private String mFinalString;

    public StringResourceModel(@StringRes int stringRes) {
        // (Object[]) null leaves mStringArgs null, so the plain getString branch is taken.
        this(stringRes, (Object[]) null);
    }

    /**
     * A call with only an id binds to the one-argument constructor; an explicit empty array lands
     * here and is non-null, so it takes the formatting branch.
     */
    public StringResourceModel(@StringRes int stringRes, @Nullable Object... stringArgs) {
        mStringRes = stringRes;
        mStringArgs = stringArgs;
        mFinalString = "";
    }

    @Override
    public void loadResources(ResourceProvider provider) {
        // A null argument array selects plain getString; any non-null array, even an empty one,
        // goes through the formatting overload.
        if (mStringArgs == null) {
            mFinalString = provider.getString(mStringRes);
        } else {
            // Calling loadResources again re-resolves the text, for example with a provider for a
            // different locale.
            mFinalString = provider.getString(mStringRes, mStringArgs);
        }
    }

    @Override
    public int length() {
        return mFinalString.length();
    }

    @Override
    public char charAt(int index) {
        return mFinalString.charAt(index);
    }

    @NonNull
    @Override
    public CharSequence subSequence(int start, int end) {
        return mFinalString.subSequence(start, end);
    }

    @NonNull
    @Override
    public IntStream chars() {
        return mFinalString.chars();
    }

    @NonNull
    @Override
    public IntStream codePoints() {
        return mFinalString.codePoints();
    }

    @NonNull
    @Override
    public String toString() {
        return mFinalString;
    }
}
