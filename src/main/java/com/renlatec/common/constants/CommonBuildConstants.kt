/*
 * Holds two package identifier strings as compile-time constants for other code.
 */
package com.renlatec.common.constants

@Suppress("ConstPropertyName")
object CommonBuildConstants {
  const val RENLATEC_PACKAGE_ID = "com.renlatec"
  const val RENLATEC_ESET_PACKAGE_ID = "com.ru.renlatec"
}
