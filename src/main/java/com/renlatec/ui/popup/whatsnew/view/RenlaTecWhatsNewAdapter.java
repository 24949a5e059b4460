/*
 * Binds a list of feature entries to RecyclerView rows, each with a title, text, icon and, when
 * present, an underlined link. The list is kept by reference, not copied, and a null list yields
 * zero rows. A link click hands the entry's class name to the listener given at construction.
 */
package com.renlatec.ui.popup.whatsnew.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.R;
import com.renlatec.ui.popup.whatsnew.model.WhatsNewData;

import java.util.ArrayList;

/**
 * recycler view adapter to display features introduction
 */
public class RenlaTecWhatsNewAdapter extends RecyclerView.Adapter<RenlaTecWhatsNewAdapter.WhatsNewViewHolder> {

    /**
     * interface to listen to link click events
     */
    public interface RenlaTecWhatsNewListener {
        void onLinkClicked(String className);
    }

    private LayoutInflater mInflater;
    private ArrayList<WhatsNewData> mData;
    /**
     * May be null; link clicks are then ignored.
     */
    private RenlaTecWhatsNewListener mListener;

    /**
     * Creates the adapter for the given features
     * @param context uses layout inflater
     * @param onlyNewFeatures data that should be displayed
     * @param listener link click listener
     */
    public RenlaTecWhatsNewAdapter(Context context, ArrayList<WhatsNewData> onlyNewFeatures,
                                    RenlaTecWhatsNewListener listener) {
        mInflater = LayoutInflater.from(context);
        mData = onlyNewFeatures;
        mListener = listener;
    }

    @NonNull
    @Override
    public WhatsNewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.renlatec_whats_new_feature, parent, false);
        return new WhatsNewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WhatsNewViewHolder holder, int position) {
        if (mData != null) {
            holder.onBindView(mData.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // With a null list this returns 0, so onBindViewHolder is never asked for a row, and its
        // null check is only a guard.
        return null != mData ? mData.size(): 0;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so RecyclerView only reuses a holder for the same
        // position. onBindView relies on this, since it never restores a hidden link or a text it
        // skipped.
        return position;
    }

    class WhatsNewViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView content;
        TextView link;
        ImageView icon;

        public WhatsNewViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
            link = itemView.findViewById(R.id.link);
            icon = itemView.findViewById(R.id.icon);
        }

        public void onBindView(WhatsNewData data) {
            // Empty or null fields are skipped, which leaves whatever the layout supplies.
            if (!TextUtils.isEmpty(data.getTitle())) {
                title.setText(data.getTitle());
            }

            if (!TextUtils.isEmpty(data.getContent())) {
                content.setText(data.getContent());
            }

            if (!TextUtils.isEmpty(data.getLink())) {
                SpannableString ss = new SpannableString(data.getLink());
                // The underline spans the whole link text; for example, a 9-character link gets a
                // span from 0 to 9.
                ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
                link.setText(ss);
                // The listener is checked at click time, and the class name is passed on exactly
                // as stored in the entry.
                link.setOnClickListener(v -> {
                    if (null != mListener) {
                        mListener.onLinkClicked(data.getClassName());
                    }
                });
            } else {
                link.setVisibility(View.GONE);
            }

            icon.setImageResource(data.getIconResID());
        }
    }
}
