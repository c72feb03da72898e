/*
 * Shows a bottom sheet with a shop's contact details for the product whose id is saved in shared
 * preferences. When the view is created, a loading animation is shown and a ReqMode=0 request is
 * sent with the stored product id, latitude and longitude. The XML reply is then parsed. On a
 * Success status the sheet fills in the name, description, phone, WhatsApp, email and a three-line
 * address, then swaps the loader for the data panel. Otherwise it shows the reply's message in a
 * dialog and closes. Tapping the phone, WhatsApp or email rows passes the text currently shown in
 * that row to a dial, view or send intent.
 */
package com.mobile.androidapprecharge.shopping.buyer;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mobile.androidapprecharge.OnTaskDoneListener;
import com.mobile.androidapprecharge.R;
import com.mobile.androidapprecharge.clsVariables;
import com.mobile.androidapprecharge.shopping.util.ShoppingUtil;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ShopInquiryBottomSheet extends BottomSheetDialogFragment {

    private TextView shopName, shopDescription, shopPhoneNumber,
            shopWhatsappNumber, shopEmailAddress, shopAddress, shopDistance;

    private ImageView loadingImageView;

    private LinearLayout phoneLL,whatsappLL,emailLL,dataLL;

    /**
     * Holds the most recently created message dialog so that its OK button listener can dismiss
     * it.
     */
    AlertDialog alertDialog;

    private SharedPreferences SharedPrefs;

    /**
     * Root of the inflated sheet layout, kept so that showCustomDialog can look up a parent view
     * after onCreateView returns.
     */
    private View mView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.bottom_sheet_layout, container, false);

        // Same preferences file that supplies the product id and location in
        // productInquiryReqMode0.
        SharedPrefs = requireContext().getSharedPreferences(
                "MyPrefs", android.content.Context.MODE_PRIVATE);

        dataLL = mView.findViewById(R.id.dataLL);
        shopName = mView.findViewById(R.id.shopNameTV);
        shopDescription = mView.findViewById(R.id.shopDescriptionTv);
        shopAddress = mView.findViewById(R.id.shopAddressTV);
        shopPhoneNumber = mView.findViewById(R.id.shopPhoneNumberTV);
        shopWhatsappNumber = mView.findViewById(R.id.shopWhatsappTV);
        shopEmailAddress = mView.findViewById(R.id.shopEmailTV);
        shopDistance = mView.findViewById(R.id.shopDistanceTV);
        emailLL = mView.findViewById(R.id.shopEmailLL);
        phoneLL = mView.findViewById(R.id.shopPhoneLL);
        whatsappLL = mView.findViewById(R.id.shopWhatsappLL);
        loadingImageView = mView.findViewById(R.id.loadingImageView);
        // The data panel stays hidden and the loader stays visible until parseProductInquiry sees
        // a Success status.
        dataLL.setVisibility(View.GONE);
        loadingImageView.setVisibility(View.VISIBLE);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        Glide.with(this).load(R.drawable.loading_gif).into(loadingImageView);
        // The request starts only after every view field has been bound in onCreateView, because
        // the reply handler writes into those views.
        productInquiryReqMode0();

        // Each row listener reads its TextView when tapped, not when registered, so after a
        // successful reply it uses the values the reply filled in.
        phoneLL.setOnClickListener(v -> {
            openDialPad(shopPhoneNumber.getText().toString());
        });

        whatsappLL.setOnClickListener(v -> {
            openWhatsapp(shopWhatsappNumber.getText().toString());
        });

        emailLL.setOnClickListener(v -> {
            openEmail(shopEmailAddress.getText().toString());
        });
    }
    /**
     * Builds the query from stored values as they are, for example id P7, latitude 12.9 and
     * longitude 77.5 give productenquiry.aspx?ReqMode=0&Value1=P7&Value2=12.9&Value3=77.5. A
     * missing id becomes an empty Value1, and a missing latitude or longitude defaults to null,
     * which string concatenation writes as the text null.
     */
    private void productInquiryReqMode0() {
        try {
            String productId = SharedPrefs.getString("mProductId", "");
            String latitude = SharedPrefs.getString("latitude", null);
            String longitude = SharedPrefs.getString("longitude", null);

            String FEED_URL = clsVariables.DomailUrl(requireContext()) + "productenquiry.aspx?"
                    + "ReqMode=0"
                    + "&Value1=" + productId
                    + "&Value2=" + latitude
                    + "&Value3=" + longitude;

            ShoppingUtil.signedIn(requireContext(), FEED_URL, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(final String responseData) {
                    // The reply can arrive after the sheet has been detached, and requireContext
                    // would then throw, so the reply is parsed only while the fragment is still
                    // added.
                    if (isAdded()) {
                        parseProductInquiry(responseData);
                    }
                }

                @Override
                public void onError() {
                    // Same attachment guard as above: the toast needs a context, and dismiss only
                    // makes sense while the sheet is shown.
                    if (!isAdded()) {
                        return;
                    }
                    Toast.makeText(requireContext(), "Error!", Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }).execute();
        } catch (Exception e) {
            // Any exception raised while building or starting the request is shown in the message
            // dialog, and then the sheet is closed.
            showCustomDialog(e.getMessage());
            dismiss();
        }
    }

    /**
     * Only the first data element is read. If the reply has no data element, nothing is changed,
     * so the loader stays visible and the data panel stays hidden.
     */
    private void parseProductInquiry(String result) {
        System.out.println(result);
        Document doc;
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // getBytes with no argument encodes the reply with the platform's default charset
            // before the XML parser reads it.
            doc = db.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
            doc.getDocumentElement().normalize();
            NodeList listOfPersons = doc.getElementsByTagName("data");

            if (listOfPersons.getLength() > 0) {
                Node firstPersonNode = listOfPersons.item(0);
                Element firstPersonElement = (Element) firstPersonNode;
                String strstatus = ShoppingUtil.getValue("status", firstPersonElement);
                String strmessage = ShoppingUtil.getValue("message", firstPersonElement);

                // The comparison is exact and case-sensitive, so any status other than the literal
                // Success takes the message branch.
                if (strstatus.equals("Success")) {
                    String ShopName = ShoppingUtil.getValue("ShopName", firstPersonElement);
                    String ShopDescription = ShoppingUtil.getValue("ShopDescription", firstPersonElement);
                    String ShopMobile = ShoppingUtil.getValue("ShopMobile", firstPersonElement);
                    String ShopWhatsAppNo = ShoppingUtil.getValue("ShopWhatsAppNo", firstPersonElement);
                    String ShopEmail = ShoppingUtil.getValue("ShopEmail", firstPersonElement);
                    String ShopState  = ShoppingUtil.getValue("ShopState", firstPersonElement);
                    String ShopDistrict = ShoppingUtil.getValue("ShopDistrict", firstPersonElement);
                    String ShopAddress = ShoppingUtil.getValue("ShopAddress", firstPersonElement);
                    String ShopPincode = ShoppingUtil.getValue("ShopPincode", firstPersonElement);
                    String ShopTiming = ShoppingUtil.getValue("ShopTiming", firstPersonElement);

                    shopName.setText(ShopName);
                    shopDescription.setText(ShopDescription);
                    shopWhatsappNumber.setText(ShopWhatsAppNo);
                    shopPhoneNumber.setText(ShopMobile);
                    shopEmailAddress.setText(ShopEmail);

                    // For example, address 12 Main St, district North, state East and pincode
                    // 100001 become three lines: 12 Main St, North, and East (100001).
                    String formattedAddress = ShopAddress + "<br>" + ShopDistrict + "<br>"  +   ShopState + " (" + ShopPincode + ")";
                    // Html.fromHtml turns the br tags into line breaks, which is why the address
                    // is joined with them rather than with newline characters.
                    shopAddress.setText(Html.fromHtml(formattedAddress));
                    dataLL.setVisibility(View.VISIBLE);
                    loadingImageView.setVisibility(View.GONE);
                } else {
                    // On a non-Success status, the server's message text is shown before the sheet
                    // is closed.
                    showCustomDialog(strmessage);
                    dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Parse failures, missing elements and failed casts all end here: the exception
            // message is shown, and the sheet is closed.
            showCustomDialog(e.getMessage());
            dismiss();
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call. For
     * example, 9000000000 becomes the URI tel:9000000000.
     */
    private void openDialPad(String phoneNumber){
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+phoneNumber));
        startActivity(intent);
    }

    /**
     * The recipient goes in an array because EXTRA_EMAIL takes a list of addresses. The
     * message/rfc822 type together with setPackage limits the targets to one email app, and the
     * result is wrapped in a chooser.
     */
    private void openEmail(String email){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
        intent.setType("message/rfc822");
        intent.setPackage("com.google.android.gm");
        startActivity(Intent.createChooser(intent, "Choose email client : "));
    }

    /**
     * Builds api.whatsapp.com/send?phone=<number> from the shown text and opens it with
     * ACTION_VIEW. If starting the activity throws, a short toast is shown instead.
     */
    private void openWhatsapp(String whatsappNo){
        try {
            String whatsAppRoot = "http://api.whatsapp.com/";
            String number = "send?phone="+whatsappNo;
            final String uri = whatsAppRoot + number;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        }
        catch (Exception e){
            Toast.makeText(requireContext(), "WhatsApp cannot be opened", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inflates my_dialog with attachToRoot false, so the looked-up parent supplies at most layout
     * parameters, and the view is added only through setView.
     */
    private void showCustomDialog(String messagetxt) {
        // Create a new AlertDialog
        ViewGroup viewGroup = mView.findViewById(android.R.id.content);

        // Inflate the custom layout for the dialog
        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.my_dialog, viewGroup, false);

        // Find the TextView in the custom layout and change its text
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);

        // Find the button in the custom layout
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        // Create the dialog builder and set the custom view
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setView(dialogView);

        // Create and show the dialog
        alertDialog = builder.create();
        // The OK listener is set after show, and it dismisses whatever dialog the alertDialog
        // field holds when the button is clicked.
        alertDialog.show();

        // Set click listener for the OK button to dismiss the dialog
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss the dialog when the OK button is clicked
                alertDialog.dismiss();
            }
        });
    }

}
