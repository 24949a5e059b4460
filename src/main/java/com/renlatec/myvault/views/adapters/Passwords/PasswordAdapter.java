/*
 * Shows the fields of one vault entry as RecyclerView rows. Password fields get a masked layout
 * with a reveal button, and every other field gets a plain layout. getItemViewType tags each
 * position by the field's type, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder passes the field to that holder. Both holders report copy taps and password
 * reveals to the shared PasswordListener, and both read the shared field list to hide the divider
 * under the last row.
 */
package com.renlatec.myvault.views.adapters.Passwords;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.myvault.R;
import com.renlatec.myvault.listeners.PasswordListener;
import com.renlatec.myvault.models.VaultField;

import java.util.ArrayList;

public class PasswordAdapter extends RecyclerView.Adapter<PasswordAdapter.ViewHolder> {

  private ArrayList<VaultField> mPasswordDetails;

  private LayoutInflater mInflater;
  private PasswordListener mListener;

  /**
   * View type ids returned by getItemViewType; onCreateViewHolder builds a PasswordViewHolder only
   * for PASSWORD_VIEW_TYPE and a plain ViewHolder for any other value.
   */
  private final static int PASSWORD_VIEW_TYPE = 4000;
  private final static int STANDART_VIEW = 4001;

  public PasswordAdapter(Context context, ArrayList<VaultField> passwordDetails, PasswordListener listener) {
    mInflater = LayoutInflater.from(context);
    this.mPasswordDetails = passwordDetails;
    this.mListener = listener;
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View v;
    
    if(viewType != PASSWORD_VIEW_TYPE) {
      v = mInflater.inflate(R.layout.passwords_view_row, parent, false);
      return new ViewHolder(v);
    } 
    
    v = mInflater.inflate(R.layout.passwords_view_password_row, parent, false);
    return new PasswordViewHolder(v);
  }

  // Binds the field at the given position to its holder
  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    if (mPasswordDetails != null) {
      // The cast in the else branch holds because onCreateViewHolder creates a PasswordViewHolder
      // for exactly this view type.
      if(getItemViewType(position) != PASSWORD_VIEW_TYPE) {
        holder.onBindView(mPasswordDetails.get(position));
      } else {
        ((PasswordViewHolder)holder).onBindView(mPasswordDetails.get(position));
      }
    }
  }

  // Total number of rows
  @Override
  public int getItemCount() {
    return (mPasswordDetails != null) ? mPasswordDetails.size() : 0;
  }

  @Override
  public int getItemViewType(int position) {
    // A field of type PASSWORD gets the password layout and any other field gets the plain one; a
    // position beyond the list is returned unchanged as its own type.
    if(mPasswordDetails != null && position < mPasswordDetails.size()) {
      if(mPasswordDetails.get(position).getFieldType() == VaultField.FieldType.PASSWORD) {
        return PASSWORD_VIEW_TYPE;
      }

      return STANDART_VIEW;
    }

    return position;
  }

  @Override
  public long getItemId(int position) {
    return super.getItemId(position);
  }

  // stores and recycles views
  class ViewHolder extends RecyclerView.ViewHolder {
    protected TextView fieldName;
    protected TextView fieldValue;
    protected View line;
    protected TextView copy;

    /**
     * The field from the latest bind, replaced each time the holder is recycled to another
     * position.
     */
    protected VaultField item;

    public ViewHolder(View itemView) {
      super(itemView);
      fieldName = (TextView) itemView.findViewById(R.id.fieldName);
      fieldValue = (TextView) itemView.findViewById(R.id.fieldValue);

      line = itemView.findViewById(R.id.line);
      copy = (TextView) itemView.findViewById(R.id.copy);
    }

    public void onBindView(VaultField item) {
      this.item = item;

      fieldName.setText(item.getFieldName());
      fieldValue.setText(item.getFieldValue());

      // Masks the value with dots; plain rows never receive a password field, so they need no
      // reset here.
      if(item.getFieldType() == VaultField.FieldType.PASSWORD) {
        fieldValue.setTransformationMethod(PasswordTransformationMethod.getInstance());
      }

      // Checks the holder's current adapter position against the full field list, so only the last
      // field's row loses its divider; the else branch restores it on a recycled holder.
      if(getAdapterPosition() == mPasswordDetails.size() - 1) {
        line.setVisibility(View.GONE);
      } else {
        line.setVisibility(View.VISIBLE);
      }

      // The lambda captures this bind's item, so a tap copies the field currently shown; each bind
      // replaces the previous listener.
      copy.setOnClickListener(view -> {
        if(mListener != null) {
          mListener.onCopyBtnClicked(item.getFieldName(), item.getFieldValue());
        }
      });
    }
  }

  class PasswordViewHolder extends ViewHolder {
    private ImageView showPasswordBtn;

    public PasswordViewHolder(View itemView) {
      super(itemView);
      showPasswordBtn = (ImageView) itemView.findViewById(R.id.showPasswordBtn);
    }

    @Override
    public void onBindView(VaultField item) {
      super.onBindView(item);
      this.item = item;

      // Reveal the password while the button is pressed, hide it again on release
      showPasswordBtn.setOnTouchListener((view, event) -> {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
          fieldValue.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
          if(mListener != null) {
            mListener.onRevealPassword();
          }
          
          // Returning true for ACTION_DOWN claims the gesture, which is what lets this listener
          // receive the later UP or CANCEL that masks the value again.
          return true;
        } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
          // CANCEL is handled too, so a touch taken over by a scroll still hides the password.
          fieldValue.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        return true;
      });
    }
  }
}
