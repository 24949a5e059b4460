package com.renlatec.old.mypermissions.managers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.renlatec.old.mypermissions.ui.BaseManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Support e-mails and share sheets.
 */
public class FeedbackManager extends BaseManager {

	/**
	 * What a share sheet offers: the chooser title, the e-mail subject and the messages.
	 */
	public static class ShareBuilder {

		private String chooserTitle;

		private String emailSubject;

		private String twitterShareMessage;

		private String regularShareMessage;

		private String mimeType = "text/plain";

		public ShareBuilder setChooserTitle(String chooserTitle) {
			this.chooserTitle = chooserTitle;
			return this;
		}

		public ShareBuilder setEmailSubject(String emailSubject) {
			this.emailSubject = emailSubject;
			return this;
		}

		public ShareBuilder setTwitterShareMessage(String twitterShareMessage) {
			this.twitterShareMessage = twitterShareMessage;
			return this;
		}

		public ShareBuilder setRegularShareMessage(String regularShareMessage) {
			this.regularShareMessage = regularShareMessage;
			return this;
		}

		public ShareBuilder setMimeType(String mimeType) {
			this.mimeType = mimeType;
			return this;
		}
	}

	@Override
	protected void init() {
	}

	/**
	 * Device and version lines appended to support e-mails.
	 */
	public final String getInfoText() {
		return "\n\n---\nApp version: " + miniCy.getVersion() + " (" + getVersionCode() + ")" + "\nAndroid: " + Build.VERSION.RELEASE + " (API "
				+ Build.VERSION.SDK_INT + ")" + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL;
	}

	public final String getInfoText(String product, String scriptVersion, String bridgeVersion) {
		return "\n\n---\nProduct: " + product + "\nScript: " + scriptVersion + "\nBridge: " + bridgeVersion + getInfoText();
	}

	public final void sendEmail(Activity activity, String to, String body, String subject, String chooserTitle, Uri... attachments) {
		Intent intent;
		if (attachments == null || attachments.length == 0) {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		} else {
			intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.setType("message/rfc822");
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(Arrays.asList(attachments)));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		activity.startActivity(Intent.createChooser(intent, chooserTitle));
	}

	public final void openShareMenu(ShareBuilder builder) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(builder.mimeType);
		intent.putExtra(Intent.EXTRA_SUBJECT, builder.emailSubject);
		intent.putExtra(Intent.EXTRA_TEXT, builder.regularShareMessage != null ? builder.regularShareMessage : builder.twitterShareMessage);
		Intent chooser = Intent.createChooser(intent, builder.chooserTitle);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(chooser);
	}
}
