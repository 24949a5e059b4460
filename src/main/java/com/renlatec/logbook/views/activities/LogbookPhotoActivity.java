/*
 * Shows the full-size photo of one logbook entry. The entry arrives as JSON under EXTRA_INFO and
 * is rebuilt in initExtras. Its lock-attempt timestamp then serves both as the toolbar title,
 * through a date-time description, and as the key that LogbookUtils uses to find the photo file.
 * initExtras must run before initView, because initView reads mInfo.
 */
package com.renlatec.logbook.views.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.logbook.model.LogbookEntry;
import com.renlatec.logbook.util.LogbookUtils;
import com.renlatec.securitycenter.R;

import java.io.File;

public class LogbookPhotoActivity extends RenlaTecBaseActivity
{
  private static final String TAG = "LogbookPhotoActivity";

  public static final String EXTRA_INFO = "EXTRA_INFO";

  private ImageView mIvPhoto;

  private LogbookEntry mInfo;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.logbook_photo_activity);

    initExtras();
    initView();
  } // onCreate()

  private void initExtras()
  {
    String infoJson = getIntent().getStringExtra(EXTRA_INFO);
    mInfo = LogbookEntry.fromJson(infoJson);
  } // initExtras()

  private void initView()
  {
    RenlaTecToolbar toolbar = findViewById(R.id.renlatec_toolbar);
    // The same timestamp drives both the title and the photo file lookup below, so the image
    // always matches the time shown.
    toolbar.setTitle(LogbookUtils.getDateTimeDescription(this, mInfo.lockAttemptInfo.timestamp));
    toolbar.setBackIcon();

    mIvPhoto = findViewById(R.id.ivPhoto);

    File photoFile = LogbookUtils.getFileForTimestamp(mInfo.lockAttemptInfo.timestamp, true);
    // The image is loaded straight from a file URI built from the path that LogbookUtils returns.
    mIvPhoto.setImageURI(Uri.fromFile(photoFile));
  } // initView()
} // class LogbookPhotoActivity
