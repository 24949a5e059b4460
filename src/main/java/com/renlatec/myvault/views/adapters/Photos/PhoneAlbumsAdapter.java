/*
 * Shows albums as rows of names separated by divider lines, and hands the tapped row's album to
 * the listener. The adapter keeps the list it was given by reference, and a null list gives zero
 * rows. Each holder remembers the album it was last bound to, so a tap reports that album.
 */
package com.renlatec.myvault.views.adapters.Photos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.PhoneAlbumsOnClickListener;
import com.renlatec.myvault.models.Album;

import java.util.List;

public class PhoneAlbumsAdapter extends RecyclerView.Adapter<PhoneAlbumsAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<Album> mPhoneGallery;
    private PhoneAlbumsOnClickListener mListener;

    // data is passed into the constructor
    public PhoneAlbumsAdapter(Context context, List<Album> phoneGallery, PhoneAlbumsOnClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mPhoneGallery = phoneGallery;
        this.mListener = listener;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.album_row, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view holder
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // This mirrors the null check in getItemCount, which returns 0 rows for a null list.
        if (mPhoneGallery != null) {
            viewHolder.onBindView(mPhoneGallery.get(position));
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mPhoneGallery != null ? mPhoneGallery.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives every row its own type, so a holder is only
        // reused for the row at the same position.
        return position;
    }

    // stores and recycles views as the view holder is scrolled
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView albumName;
        Album album;
        View line;

        public ViewHolder(View itemView) {
            super(itemView);
            // The holder itself listens for taps on the whole row.
            itemView.setOnClickListener(this);
            albumName = itemView.findViewById(R.id.albumName);
            line = itemView.findViewById(R.id.line);
        }

        public void onBindView(Album album) {
            this.album = album;
            albumName.setText(album.getName());
            // Only the last row hides its divider: with three albums, position 2 hides it and
            // positions 0 and 1 show it.
            if (getAdapterPosition() == mPhoneGallery.size() - 1) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // With a null listener, taps do nothing.
            if (mListener != null) {
                mListener.onClick(album);
            }
        }
    }

}
