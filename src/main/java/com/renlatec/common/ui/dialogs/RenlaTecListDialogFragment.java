/*
 * Shows a dialog with an optional title, optional content text and a list of strings, and returns
 * the index of the tapped item. Callers store the inputs into the fragment's argument bundle
 * through the setters. When the base class asks for the inner view, createInnerDialogView reads
 * them back from that bundle. The setters assume getArguments() already returns a bundle, since
 * they write into it without a null check.
 */
package com.renlatec.common.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.R;
import com.renlatec.common.ui.adapters.RenlaTecListDialogAdapter;

import java.util.ArrayList;

public class RenlaTecListDialogFragment extends RenlaTecBaseDialogFragment {

	protected static final String ARG_TITLE_TEXT 			= "titleText";
	protected static final String ARG_CONTENT_TEXT 			= "contentText";
	protected static final String ARG_ITEM_LIST 			= "itemList";
	protected static final String ARG_CURRENT_SELECTION 	= "currentSelection";


	/**
	 * Stored in the arguments rather than a field, so the value is read back at view-creation
	 * time. An empty string hides the title.
	 */
	public void setTitleText(String titleText) {
		getArguments().putString(ARG_TITLE_TEXT, titleText);
	}

	public void setContentText(String contentText) {
		getArguments().putString(ARG_CONTENT_TEXT, contentText);
	}

	/**
	 * A null list is passed straight to the adapter by createInnerDialogView.
	 */
	public void setItemList(ArrayList<String> list) {
		getArguments().putStringArrayList(ARG_ITEM_LIST, list);
	}

	/**
	 * When this is never called, createInnerDialogView reads 0 because Bundle.getInt defaults to
	 * 0, so the first item is passed to the adapter as the current selection.
	 */
	public void setCurrentSelection(int pos) {
		getArguments().putInt(ARG_CURRENT_SELECTION, pos);
	}

	@Override
	protected View createInnerDialogView(final LayoutInflater inflater, FrameLayout dialogRoot) {
		View dialogView = inflater.inflate(R.layout.renlatec_popup_list_dialog, dialogRoot, false);

		Bundle args = getArguments();
		// These two keys are plain literals with no constant here, so they must match whatever
		// code writes them. Both default to true when absent.
		boolean showXButton = args.getBoolean("showXButton", true);
		String titleText = args.getString(ARG_TITLE_TEXT, "");
		String contentText = args.getString(ARG_CONTENT_TEXT, "");
		boolean singleButton = args.getBoolean("dialogContentSolidBackground", true);
		ArrayList<String> list = args.getStringArrayList(ARG_ITEM_LIST);
		final int currentSelection = args.getInt(ARG_CURRENT_SELECTION);

		View dialogXBtn = dialogView.findViewById(R.id.dialogXBtn);
		// The in-layout X button replaces the base class's btnMainX only when both flags are true.
		// Otherwise the in-layout button is hidden and btnMainX keeps its state.
		if (showXButton && singleButton) {
			btnMainX.setVisibility(View.GONE);
			dialogXBtn.setVisibility(View.VISIBLE);
			dialogXBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissAndNotifyListener();
				}
			});
		} else {
			dialogXBtn.setVisibility(View.GONE);
		}

		final TextView title = dialogView.findViewById(R.id.tv_alertdialog_title);
		final TextView content = dialogView.findViewById(R.id.tv_alertdialog_content);

		// A missing key yields the "" default, so an unset title or content collapses its view
		// with GONE rather than showing an empty line.
		if (titleText.isEmpty()) {
			title.setVisibility(View.GONE);
		} else {
			title.setText(titleText);
		}

		if (contentText.isEmpty()) {
			content.setVisibility(View.GONE);
		} else {
			content.setText(contentText);
		}

		RenlaTecListDialogAdapter.Listener listener = new RenlaTecListDialogAdapter.Listener() {
			@Override
			public void onItemClicked(int position) {
				// A tap hands the adapter position straight to returnDialogResult. With items
				// ["A","B","C"], tapping "B" returns 1.
				returnDialogResult(position);
			}
		};

		// Setup the RecyclerView
		RenlaTecListDialogAdapter adapter = new RenlaTecListDialogAdapter(list, listener, currentSelection);
		RecyclerView rv = (RecyclerView) dialogView.findViewById(R.id.rvItems);
		rv.setAdapter(adapter);

		return dialogView;
	}

}
