/*
 * Broadcasts locale and theme name changes through two PublishSubjects; subscribers only receive
 * values emitted after they subscribe.
 */
package com.renlatec.common.ui.model

import io.reactivex.subjects.PublishSubject

object RenlaTecSettingsManager {
    val localeSubject: PublishSubject<String> = PublishSubject.create<String>()
    val themeSubject: PublishSubject<String> = PublishSubject.create<String>()

    fun onLocaleChanged(locale: String) {
        localeSubject.onNext(locale)
    }

    fun onThemeChanged(theme: String) {
        themeSubject.onNext(theme)
    }

}
