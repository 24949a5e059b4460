/*
 * Screen with a text field and a send button. Pressing send passes the typed text to the Processor
 * given at construction, then goes back through the activity.
 */
package com.renlatec.old.mypermissions.ui.v0;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.old.mypermissions.ui.BaseFragment;

public class FragmentV0_IpInsert extends BaseFragment implements View.OnClickListener {

    private EditText ipAddress;
    private TextView sendButton;
    private final Processor<String> processor;

    public FragmentV0_IpInsert(Processor<String> processor) {
        super(R.layout.v0_fragment__ip_address);
        this.processor = processor;
    }

    @Override
    protected void onViewCreated(View rootView) {
        super.onViewCreated(rootView);
        ipAddress = rootView.findViewById(R.id.IpAddress);
        sendButton = rootView.findViewById(R.id.Send_Button);
        sendButton.setOnClickListener(this);
        // A click listener on the root makes it clickable, so taps on blank areas are consumed
        // here rather than reaching views behind the fragment.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The raw text is passed without checks; an empty field yields an empty string.
        final String newIp = ipAddress.getText().toString();
        processor.process(newIp);
        baseActivity.onBackPressed();
    }
}
