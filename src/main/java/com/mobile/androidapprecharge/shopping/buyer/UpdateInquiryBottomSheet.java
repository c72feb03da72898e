/*
 * Bottom sheet that shows a product name and a user name and collects remarks for an inquiry. The
 * update button is enabled only while the remarks box has text. When tapped, it appends the
 * encoded remarks to the caller's URL as value2, passes the full URL to the OnUpdateInquiry
 * callback and closes. The request itself is left to the callback.
 */
package com.mobile.androidapprecharge.shopping.buyer;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mobile.androidapprecharge.CustomProgress;
import com.mobile.androidapprecharge.R;

public class UpdateInquiryBottomSheet extends BottomSheetDialogFragment {

    private final String productName, username;
    private String inquiryId, url;
    private CustomProgress customProgress;
    private View mView;
    private OnUpdateInquiry onUpdateInquiry;

    /**
     * All values come in through the constructor; the URL is expected to already contain its other
     * query parameters.
     */
    public UpdateInquiryBottomSheet(String productName, String username, String inquiryId, String url, OnUpdateInquiry onUpdateInquiry) {
        this.productName = productName;
        this.username = username;
        this.inquiryId = inquiryId;
        this.url = url;
        this.onUpdateInquiry = onUpdateInquiry;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.bottom_sheet_update_inquiry_layout, container, false);

        TextView productNameTextView, usernameTextView;
        EditText remarksEditText;

        usernameTextView = mView.findViewById(R.id.tvUserName);
        productNameTextView = mView.findViewById(R.id.tvProductName);
        remarksEditText = mView.findViewById(R.id.etRemarks);
        AppCompatButton updateButton = mView.findViewById(R.id.btnUpdate);

        productNameTextView.setText(productName);
        usernameTextView.setText(username);

        remarksEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change leaves the enabled state set to whether the remarks have at least one
                // character; until the first edit, the layout's own initial state applies.
                if (s.length()>0){
                    updateButton.setEnabled(true);
                }else {
                    updateButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        updateButton.setOnClickListener(v -> {
            // Uri.encode escapes the remarks, so call me becomes &value2=call%20me. The url field
            // is overwritten, which stays harmless here only because dismiss follows at once.
            url = url + "&value2="+Uri.encode(remarksEditText.getText().toString());
            System.out.println(url);
            // The callback receives the complete URL, and nothing is sent from this sheet.
            onUpdateInquiry.onClick(url);
            dismiss();
        });

        return mView;
    }

}
