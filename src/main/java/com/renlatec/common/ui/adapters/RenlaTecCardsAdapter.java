/*
 * Shows an array of strings as cards, one per position, with a logo on the first card. When there
 * is more than one string, each card gets a label made of its number, a prefix string resource and
 * the total. The total counts one extra card beyond the array when lastCardRemainsInView is set.
 * Each position is its own view type, so holders are never shared between positions.
 */
package com.renlatec.common.ui.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.R;
import com.renlatec.common.ui.themes.ThemeUtils;

public class RenlaTecCardsAdapter extends RecyclerView.Adapter<RenlaTecCardsAdapter.ViewHolder> {

    private String[] mCardsText;
    private Context mContext;
    private LayoutInflater mInflater;
    private int mLogoResourceID;
    private boolean mLastCardRemainsInView;

    /**
     * This constructor leaves mLastCardRemainsInView false, so the total equals the array length.
     */
    public RenlaTecCardsAdapter(Context context, int logoResourceID, String[] cardsText) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mCardsText = cardsText;
        mLogoResourceID = logoResourceID;
    }

    public RenlaTecCardsAdapter(Context context, int logoResourceID, String[] cardsText,
                                 boolean lastCardRemainsInView) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mCardsText = cardsText;
        mLogoResourceID = logoResourceID;
        mLastCardRemainsInView = lastCardRemainsInView;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.renlatec_cards_view_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (mCardsText != null) {
            holder.onBindView(position, mCardsText[position]);
        }
    }

    @Override
    public int getItemCount() {
        return mCardsText != null ? mCardsText.length : 0;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Returning the position makes every card a distinct view type, so a holder made for one
     * position is never rebound to another. This is why onBindView can set the logo only for
     * position 0 without resetting it elsewhere.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {


        TextView textView;
        TextView cardPosition;
        ImageView image;
        String toPosition;

        public ViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image);
            textView = itemView.findViewById(R.id.text);
            cardPosition = itemView.findViewById(R.id.currentCardPosition);
            // Computed once per holder from the array length. With the flag set the total counts
            // one card beyond the array; for example, 3 texts give a total of 4.
            int cardsSize = mLastCardRemainsInView ? mCardsText.length + 1 : mCardsText.length;
            toPosition = mContext.getString(R.string.renlatec_cards_position_text)
                    .concat(String.format("%d", cardsSize));
        }

        public void onBindView(final int position, final String s) {
            if (position == 0) {
                image.setImageResource(mLogoResourceID);
                image.setVisibility(View.VISIBLE);
            }
            textView.setText(s);
            // This tests the array length, not the total with the extra card; with a single text
            // the position label is hidden.
            if (mCardsText.length > 1) {

                // For position 1 with a total of 4, this gives 2, then the prefix string, then 4.
                String cardText = String.format("%d", position + 1).concat(toPosition);

                // The color span covers only index 0 to 1, the first character of the label.
                int spanFrom = 0;
                int spanTo = 1;
                Context positionContext = cardPosition.getContext();
                int highlightColorNegative =
                        ThemeUtils.getThemedColorValue(positionContext, R.attr.MPTheme_HighlightColor_Negative);

                SpannableString str1 = new SpannableString(cardText);

                str1.setSpan(new ForegroundColorSpan(highlightColorNegative), spanFrom, spanTo,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                cardPosition.setText(str1);
            } else {
                cardPosition.setVisibility(View.GONE);
            }
        }
    }
}
