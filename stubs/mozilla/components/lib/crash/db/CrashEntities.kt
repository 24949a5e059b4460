/*
 * Stand-in for the Room entities and DAO of mozilla.components.lib.crash.db (android-components
 * lib-crash), which no registry here serves. The checked-in CrashDao_Impl was generated from them.
 */
package mozilla.components.lib.crash.db

import androidx.lifecycle.LiveData

/** A crash: table "crashes" (uuid, stacktrace, created_at). */
data class CrashEntity(val uuid: String, val stacktrace: String, val createdAt: Long)

/** A report of a crash sent to one crash service: table "reports". */
data class ReportEntity(val id: Long?, val crashUuid: String, val serviceId: String, val reportId: String)

/** A crash with the reports sent for it. */
data class CrashWithReports(val crash: CrashEntity?, val reports: List<ReportEntity>)

interface CrashDao {
    fun insertCrash(crash: CrashEntity): Long
    fun insertReport(report: ReportEntity): Long
    fun getCrashesWithReports(): LiveData<List<CrashWithReports>>
}
