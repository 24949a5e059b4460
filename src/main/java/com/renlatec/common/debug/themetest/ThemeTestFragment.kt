/*
 * Fragment that inflates the test layout under one ThemeType, whatever theme the hosting activity
 * uses. newInstance stores the type's name in the arguments. onCreateView turns that name back
 * into the enum, asks ThemeManager for the matching theme resource, wraps the context with it, and
 * inflates through an inflater cloned onto that wrapper. The theme name is shown at the top of the
 * layout.
 */
package com.renlatec.common.debug.themetest

import android.content.Context
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renlatec.common.R
import com.renlatec.common.ui.themes.ThemeManager
import com.renlatec.common.ui.themes.ThemeType

class ThemeTestFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Throws if the fragment was not created through newInstance, because the argument would
        // be missing.
        val themeType = ThemeType.valueOf(requireArguments().getString(ARG_THEME_TYPE)!!)
        val themeRes = ThemeManager.resolveCurrentDefaultTheme(themeType)
        val contextThemeWrapper: Context = ContextThemeWrapper(context, themeRes)
        // The clone makes views resolve ?attr references against the wrapped theme instead of the
        // activity's theme.
        val localInflater = inflater.cloneInContext(contextThemeWrapper)
        val view = localInflater.inflate(R.layout.theme_test_fragment, null)
        view.findViewById<TextView>(R.id.themeName).text = themeType.name
        return view
    }

    companion object {

        private const val ARG_THEME_TYPE = "ARG_THEME_TYPE"

        fun newInstance(themeType: ThemeType): ThemeTestFragment {
            val args = Bundle().apply {
                putString(ARG_THEME_TYPE, themeType.name)
            }
            return ThemeTestFragment().apply {
                arguments = args
            }
        }
    }
}
