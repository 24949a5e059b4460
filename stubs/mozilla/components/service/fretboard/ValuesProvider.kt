/*
 * Stand-in for mozilla.components.service.fretboard.ValuesProvider (android-components
 * service-fretboard), which no registry here serves.
 */
package mozilla.components.service.fretboard

import android.content.Context
import android.provider.Settings

/** Values about this client that experiments are matched against. */
open class ValuesProvider {
    open fun getClientId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
