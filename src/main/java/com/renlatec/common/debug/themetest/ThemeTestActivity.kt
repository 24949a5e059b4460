/*
 * Shows two theme test fragments at once so their attributes can be compared directly. The
 * fragment in frame1 is built with the light ThemeType and the one in frame2 with the dark
 * ThemeType, and each gets a tag.
 */
package com.renlatec.common.debug.themetest

import android.os.Bundle
import com.renlatec.common.R
import com.renlatec.common.locale.view.RenlaTecBaseActivity
import com.renlatec.common.ui.themes.ThemeType

class ThemeTestActivity : RenlaTecBaseActivity() {

    companion object {
        private const val TAG_FRAME_1 = "TAG_FRAME_1"
        private const val TAG_FRAME_2 = "TAG_FRAME_2"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.theme_test_activity)
        // On recreation the fragment manager restores both tagged fragments itself, so adding them
        // again would stack duplicates.
        if (savedInstanceState != null) return
        supportFragmentManager.beginTransaction()
            .add(
                R.id.frame1,
                ThemeTestFragment.newInstance(ThemeType.RENLATEC_LIGHT), TAG_FRAME_1
            )
            .commit()
        supportFragmentManager.beginTransaction()
            .add(
                R.id.frame2,
                ThemeTestFragment.newInstance(ThemeType.RENLATEC_DARK), TAG_FRAME_2
            )
            .commit()
    }
}
