/*
 * Builds a view from a context and an argument bundle.
 */
package com.renlatec.common.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public interface ViewFactory {
    View createView(Context context, Bundle args);
}
