/*
 * Activity that only shows the activity_text_editor layout; it adds no behaviour of its own beyond
 * the standard creation call.
 */
package com.mobile.androidapprecharge.shopping.util;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.androidapprecharge.R;

public class TextEditorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_text_editor);

    }

}
