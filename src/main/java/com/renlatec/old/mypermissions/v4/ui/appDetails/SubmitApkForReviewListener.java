/*
 * Callback with no arguments, run when submitting an APK for review is requested.
 */
package com.renlatec.old.mypermissions.v4.ui.appDetails;

public interface SubmitApkForReviewListener
{
	void onSubmitApkForReviewClicked();
}
