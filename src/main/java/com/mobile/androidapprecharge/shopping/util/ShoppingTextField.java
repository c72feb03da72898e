/*
 * Compound input view that inflates its own layout into itself and configures the inner EditText
 * from custom XML attributes. These set the input type, editability, hint and label, maximum
 * length, leading icon, text size, font style and text colour. Every constructor goes through
 * init, but when there is no attribute set (as with the code-only constructor), none of the
 * attribute handling runs and the layout's defaults stay. Getters expose the EditText, its trimmed
 * text and the wrapping CustomTextInputLayout.
 */
package com.mobile.androidapprecharge.shopping.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mobile.androidapprecharge.CustomTextInputLayout;
import com.mobile.androidapprecharge.R;

public class ShoppingTextField extends LinearLayout {
    private CustomTextInputLayout customTextInputLayout;
    private EditText editText;
    private ImageView startingIconImageView;
    private TextView labelTextView;

    public ShoppingTextField(Context context) {
        super(context);
        init(context, null);
    }

    public ShoppingTextField(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ShoppingTextField(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ShoppingTextField(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // attachToRoot is true, so the layout's children become children of this LinearLayout,
        // which is what lets the findViewById calls on this view find them.
        LayoutInflater.from(context).inflate(R.layout.shopping_text_field_layout, this, true);

        customTextInputLayout = findViewById(R.id.CustomTextInputLayoutShoppingField);
        editText = findViewById(R.id.EditTextShoppingField);
        startingIconImageView = findViewById(R.id.iconShoppingField);
        labelTextView = findViewById(R.id.tvLabel);


        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShoppingTextField);

            // Handle inputType attribute
            int inputType = typedArray.getInt(R.styleable.ShoppingTextField_inputType, 0);
            switch (inputType) {
                case 0:
                    // Normal text
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                case 1:
                    // Numeric input
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case 2:
                    // Phone input
                    editText.setInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                case 3:
                    // Email input
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
                case 4:
                    // Password input
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
                case 5:
                    // Amount or price input
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    break;
                default:
                    // Default to normal text
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
            }

            // Handle editable attribute
            boolean isEditable = typedArray.getBoolean(R.styleable.ShoppingTextField_editable, true);
            // A non-editable field cannot take focus, so tapping it does not open the keyboard,
            // but it stays clickable so click listeners on the EditText still fire.
            if (!isEditable) {
                // If the TextField is not editable, set it to be non-editable
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(false);
                editText.setClickable(true); // Optional: you can allow clicking if you want to handle click events
            }

            // Handle hint attribute
            String hint = typedArray.getString(R.styleable.ShoppingTextField_hint);
            // A hint is used both as the EditText hint and as a label that is made visible;
            // without a hint, the label keeps the visibility set in the layout.
            if (hint != null) {
                labelTextView.setVisibility(VISIBLE);
                editText.setHint(hint);
                labelTextView.setText(hint); // Optional: Set label text as well
            }

            // Handle maxLength attribute (in characters)
            int maxLength = typedArray.getInteger(R.styleable.ShoppingTextField_maxLength, -1);
            // The default of -1 and any value of 0 or less add no filter. setFilters replaces any
            // filters already on the EditText; with 10, an eleventh character is rejected.
            if (maxLength > 0) {
                InputFilter[] filters = new InputFilter[1];
                filters[0] = new InputFilter.LengthFilter(maxLength);
                editText.setFilters(filters); // Set max length
            }

            // Handle fieldIcon attribute
            int fieldIcon = typedArray.getResourceId(R.styleable.ShoppingTextField_fieldIcon, -1);
            // -1 marks an absent attribute, leaving whatever image the layout sets.
            if (fieldIcon != -1) {
                startingIconImageView.setImageResource(fieldIcon);
            }

            // Handle textSize attribute
            float textSize = typedArray.getDimension(R.styleable.ShoppingTextField_textSize, -1);
            // getDimension already returns pixels, after sp or dp conversion, so the size is
            // applied in COMPLEX_UNIT_PX to avoid scaling it a second time.
            if (textSize != -1) {
                editText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            // Handle fontStyle attribute (custom styling)
            int fontStyle = typedArray.getInt(R.styleable.ShoppingTextField_fieldFontStyle, 0);
            // 0 and any unlisted value apply NORMAL; each case keeps the current typeface family
            // and changes only its style.
            switch (fontStyle) {
                case 1: // Bold
                    editText.setTypeface(editText.getTypeface(), android.graphics.Typeface.BOLD);
                    break;
                case 2: // Italic
                    editText.setTypeface(editText.getTypeface(), android.graphics.Typeface.ITALIC);
                    break;
                case 3: // Bold Italic
                    editText.setTypeface(editText.getTypeface(), android.graphics.Typeface.BOLD_ITALIC);
                    break;
                default: // Normal
                    editText.setTypeface(editText.getTypeface(), android.graphics.Typeface.NORMAL);
                    break;
            }

            // A non-editable field always gets the fixed grey colour, and any textColor attribute
            // is then ignored.
            if (!isEditable) {
                editText.setTextColor(Color.parseColor("#474646"));
            } else {
                int textColor = typedArray.getColor(R.styleable.ShoppingTextField_textColor, Color.BLACK);
                editText.setTextColor(textColor);
            }

            // Recycling returns the TypedArray to the framework, so it must come after every
            // attribute read above.
            typedArray.recycle();
        }
    }


    // Expose EditText for external access
    public EditText getEditText() {
        return editText;
    }

    // Get input text
    public String getInputText() {
        // Leading and trailing spaces are trimmed, so "  abc " gives abc, and input made only of
        // spaces gives an empty string.
        return editText.getText().toString().trim();
    }

    // Clear text field
    public void clearText() {
        editText.setText("");
    }

    public CustomTextInputLayout getCustomTextInputLayout(){
        return customTextInputLayout;
    }
}
