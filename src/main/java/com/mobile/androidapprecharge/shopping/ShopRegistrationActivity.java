/*
 * Runs the screen where a user registers a shop, fills in its details, attaches up to four photos
 * and sends them with the device's GPS coordinates to the server as one form post. onCreate wires
 * the views and starts location updates. It also fires three independent requests: state list,
 * category list and the existing registration record. The register button checks the fields one by
 * one before registerShop posts everything with ReqMode 1. State shared across callbacks includes
 * the two selected spinner ids, latitude/longitude written by the location callback, and
 * imageViewFlag, which remembers which of the four photo slots a camera or gallery result belongs
 * to. Every server reply is XML read with DOM; after a successful post the status is fetched again
 * so the status card and field locking follow the server.
 */
package com.mobile.androidapprecharge.shopping;

import android.Manifest;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.mobile.androidapprecharge.CustomProgress;
import com.mobile.androidapprecharge.CustomTextInputLayout;
import com.mobile.androidapprecharge.OnTaskDoneListener;
import com.mobile.androidapprecharge.R;
import com.mobile.androidapprecharge.StateItem;
import com.mobile.androidapprecharge.WebService;
import com.mobile.androidapprecharge.WebServicePost;
import com.mobile.androidapprecharge.clsVariables;
import com.mobile.androidapprecharge.shopping.util.ShoppingUtil;
import com.mobile.androidapprecharge.shopping.util.ShoppingTextField;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ShopRegistrationActivity extends AppCompatActivity {
    /**
     * Permission request code for location; onRequestPermissionsResult retries
     * getLatitudeAndLongitude when it comes back granted.
     */
    private static final int REQUEST_LOCATION = 100;
    /**
     * Activity-result codes that tell onActivityResult whether the returned image is a gallery URI
     * or a camera thumbnail.
     */
    private static final int PICK_IMAGE_GALLERY_REQUEST = 201;
    private static final int PICK_IMAGE_CAMERA_REQUEST = 202;
    /**
     * Permission request codes; when granted, onRequestPermissionsResult opens the camera or
     * gallery that the user had asked for.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 301;
    private static final int GALLERY_PERMISSION_REQUEST_CODE = 302;
    /**
     * Slot markers, not request codes: an image click stores one of these in imageViewFlag and
     * onActivityResult switches on it to pick the target ImageView.
     */
    private static final int PICK_IMAGE_1 = 101;
    private static final int PICK_IMAGE_2 = 102;
    private static final int PICK_IMAGE_3 = 103;
    private static final int PICK_IMAGE_4 = 104;
    /**
     * Each wrapper gives access to its EditText, its CustomTextInputLayout for errors,
     * getInputText for the value to send and clearText for reset.
     */
    private ShoppingTextField shopName,phoneNumber,whatsappNumber,description,email,district,address,pinCode,gstNumber,openTime,closeTime;
    /**
     * Server ids of the chosen spinner entries; null while the placeholder at index 0 is selected,
     * and both are checked before submit.
     */
    private String selectedStateId,selectedShopCategoryId;
    /**
     * Holds the "Username" and "Password" entries that are sent URL-encoded with every
     * registration post.
     */
    private SharedPreferences SharedPrefs;
    private CardView statusCard;
    private ImageView image1,image2,image3,image4,imageStateArrow,imageShopCategoryArrow;
    private CustomTextInputLayout customTextInputLayoutState,customTextInputLayoutShopCategory;
    private Spinner spState,spShopCategory;
    private TextView image1Label,image2Label,image3Label,image4Label;
    private FrameLayout statusCardFrame;
    /**
     * Both lists hold StateItem entries and always begin with a placeholder whose id is "0", so
     * real entries start at index 1.
     */
    private ArrayList<StateItem> stateArrayList,shopCategoryArrayList;
    private ArrayAdapter<StateItem> stateAdapter;
    private ArrayAdapter<StateItem> shopCategoryAdapter;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationManager locationManager;
    /**
     * Written only by the location callbacks, always together, so both stay null until the first
     * fix arrives.
     */
    private String latitude,longitude;
    /**
     * Kept so the same callback can be unregistered before a new one is created and again in
     * onDestroy.
     */
    private LocationCallback mLocationCallback;
    private CustomProgress customProgress;
    /**
     * Set by the image click handlers just before the source dialog opens; onActivityResult reads
     * it later, so only one pick can be pending at a time.
     */
    private int imageViewFlag;
    private AppCompatButton registerShopButton;

    /**
     * Last dialog built by showCustomDialog; its OK button dismisses whatever this field holds.
     */
    AlertDialog alertDialog;

    /**
     * Result code for the system location-settings screen; onActivityResult uses it to check GPS
     * again after the user returns.
     */
    private final static int ENABLE_LOCATION = 501;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_registration);

        // Show the Up button in the action bar
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getResources().getString(R.string.shop_registration));

        shopName = findViewById(R.id.shopName);
        phoneNumber = findViewById(R.id.mobileNumber);
        whatsappNumber = findViewById(R.id.whatsappNumber);
        description = findViewById(R.id.desciption);
        email = findViewById(R.id.email);
        address = findViewById(R.id.address);
        gstNumber = findViewById(R.id.gstNumber);
        district = findViewById(R.id.district);
        pinCode = findViewById(R.id.pinCode);
        openTime = findViewById(R.id.shopOpenTime);
        closeTime = findViewById(R.id.shopCloseTime);
        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);

        image3 = findViewById(R.id.image3);
        image4 = findViewById(R.id.image4);
        customTextInputLayoutState = findViewById(R.id.CustomTextInputLayoutState);
        customTextInputLayoutShopCategory = findViewById(R.id.CustomTextInputLayoutShopCategory);
        spState = findViewById(R.id.spState);
        spShopCategory = findViewById(R.id.spShopCategory);
        imageStateArrow = findViewById(R.id.imgArrow);
        imageShopCategoryArrow = findViewById(R.id.imgArrowShopCategory);
        registerShopButton = findViewById(R.id.registerShopButton);
        registerShopButton.setText(getResources().getString(R.string.register_shop));
        statusCard = findViewById(R.id.statusCard);
        statusCardFrame = findViewById(R.id.statusCardFrame);
        image1Label= findViewById(R.id.image1Label);
        image2Label= findViewById(R.id.image2Label);
        image3Label= findViewById(R.id.image3Label);
        image4Label= findViewById(R.id.image4Label);
        // Private preferences file holding the logged-in credentials that registerShop reads.
        SharedPrefs = getSharedPreferences("MyPrefs",MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();

        // With GPS off the user is prompted first; otherwise permission is checked and periodic
        // location updates begin.
        locationManager = (LocationManager ) getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER )) {
            OnGPS();
        } else {
            getLatitudeAndLongitude();
        }

        // The arrow icons only open the spinner drop-downs, so tapping either the arrow or the
        // spinner shows the same list.
        imageStateArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spState.performClick();
            }
        });

        imageShopCategoryArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spShopCategory.performClick();
            }
        });

        // The request is asynchronous; the spinner gets its adapter only when parseResultStates
        // runs, and the listener below is attached in the meantime.
        getStates();
        spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Index 0 is the "Select State" placeholder added by parseResultStates, so
                // choosing it clears the id instead of keeping "0".
                int selectedPosition = stateArrayList.indexOf(stateArrayList.get(position));
                if(selectedPosition!=0) {
                    selectedStateId = stateArrayList.get(position).getId();
                    customTextInputLayoutState.setErrorEnabled(false);
                }else{
                    selectedStateId = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Loaded the same way as states, through its own gettypelist request and parser.
        getShopCategory();
        spShopCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // As with states, position 0 is the "Select Category" placeholder and resets the
                // id to null.
                int selectedPosition = shopCategoryArrayList.indexOf(shopCategoryArrayList.get(position));
                if(selectedPosition!=0) {
                    selectedShopCategoryId = shopCategoryArrayList.get(position).getId();
                    customTextInputLayoutShopCategory.setErrorEnabled(false);
                }else{
                    selectedShopCategoryId = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });




        // Both time fields are filled only through the picker, which also keeps opening time
        // earlier than closing time.
        openTime.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(openTime.getEditText());
            }
        });

        closeTime.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(closeTime.getEditText());
            }
        });

        // Runs alongside the state and category requests; its parser walks both lists to preselect
        // spinner entries, so it relies on those replies having been parsed first.
        getShopRegStatusAndDetail();

        // Checks run in a fixed order and each failure returns at once, so only the first invalid
        // field shows an error per press.
        registerShopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+");

                // Layouts are switched back on at each press so errors set below can show;
                // disableFields only turns off the inner EditTexts.
                shopName.getCustomTextInputLayout().setEnabled(true);
                phoneNumber.getCustomTextInputLayout().setEnabled(true);
                whatsappNumber.getCustomTextInputLayout().setEnabled(true);
                description.getCustomTextInputLayout().setEnabled(true);
                email.getCustomTextInputLayout().setEnabled(true);
                address.getCustomTextInputLayout().setEnabled(true);
                gstNumber.getCustomTextInputLayout().setEnabled(true);
                pinCode.getCustomTextInputLayout().setEnabled(true);
                district.getCustomTextInputLayout().setEnabled(true);
                openTime.getCustomTextInputLayout().setEnabled(true);
                closeTime.getCustomTextInputLayout().setEnabled(true);

                // Emptiness is tested on the raw text, so a value made only of spaces passes this
                // check.
                if(shopName.getEditText().getText().toString().equals("")){
                    shopName.getCustomTextInputLayout().setError("Please enter shop name");
                    return;
                }else{
                    shopName.getCustomTextInputLayout().setError(null);
                    shopName.getCustomTextInputLayout().setErrorEnabled(false);
                }

                // The placeholder's id "0" is refused here as well as null.
                if(selectedShopCategoryId==null || selectedShopCategoryId.equals("0")){
                    customTextInputLayoutShopCategory.setErrorEnabled(true);
                    customTextInputLayoutShopCategory.setError("Please select shop category");
                    return;
                } else{
                    customTextInputLayoutShopCategory.setError(null);
                    customTextInputLayoutShopCategory.setErrorEnabled(false);
                }

                if(phoneNumber.getEditText().getText().toString().equals("")){
                    phoneNumber.getCustomTextInputLayout().setError("Please enter phone number");
                    return;
                }else{
                    phoneNumber.getCustomTextInputLayout().setError(null);
                    phoneNumber.getCustomTextInputLayout().setErrorEnabled(false);

                }
                // Only a minimum is checked: "98765" fails, while both "9876543210" and an
                // 11-digit value pass.
                if(phoneNumber.getEditText().getText().toString().length()<10){
                    phoneNumber.getCustomTextInputLayout().setError("Phone number must be 10 digit");
                    return;
                }else{
                    phoneNumber.getCustomTextInputLayout().setError(null);
                    phoneNumber.getCustomTextInputLayout().setErrorEnabled(false);
                }


                if(whatsappNumber.getEditText().getText().toString().equals("")){
                    whatsappNumber.getCustomTextInputLayout().setError("Please enter whatsapp number");
                    return;
                }else{
                    whatsappNumber.getCustomTextInputLayout().setError(null);
                    whatsappNumber.getCustomTextInputLayout().setErrorEnabled(false);

                }
                if(whatsappNumber.getEditText().getText().toString().length()<10){
                    whatsappNumber.getCustomTextInputLayout().setError("Whatsapp number must be 10 digit");
                    return;
                }else{
                    whatsappNumber.getCustomTextInputLayout().setError(null);
                    whatsappNumber.getCustomTextInputLayout().setErrorEnabled(false);
                }

                if(description.getEditText().getText().toString().equals("")){
                    description.getCustomTextInputLayout().setError("Please enter description");
                    return;
                }else{
                    description.getCustomTextInputLayout().setError(null);
                    description.getCustomTextInputLayout().setErrorEnabled(false);
                }

                if(email.getEditText().getText().toString().equals("")){
                    email.getCustomTextInputLayout().setError("Please enter email ID");
                    return;
                }else{
                    email.getCustomTextInputLayout().setError(null);
                    email.getCustomTextInputLayout().setErrorEnabled(false);
                }

                Matcher matcher = EMAIL_ADDRESS_PATTERN.matcher(email.getEditText().getText().toString().trim());
                if(!matcher.matches()){
                    email.getCustomTextInputLayout().setError("Please enter valid Email ID");
                    email.getCustomTextInputLayout().setErrorEnabled(true);
                    return;
                }else{
                    email.getCustomTextInputLayout().setError(null);
                    email.getCustomTextInputLayout().setErrorEnabled(false);
                }

                // State is checked after email even though it comes from a spinner, following the
                // form's top-to-bottom order.
                if(selectedStateId==null || selectedStateId.equals("0")){
                    customTextInputLayoutState.setErrorEnabled(true);
                    customTextInputLayoutState.setError("Please select state");
                    return;
                } else{
                    customTextInputLayoutState.setError(null);
                    customTextInputLayoutState.setErrorEnabled(false);
                }

                if(address.getEditText().getText().toString().equals("")){
                    address.getCustomTextInputLayout().setError("Please enter address");
                    return;
                }else{
                    address.getCustomTextInputLayout().setError(null);
                    address.getCustomTextInputLayout().setErrorEnabled(false);
                }

                // GST number is optional, but must be 15 characters when given
                if(!gstNumber.getEditText().getText().toString().equals("") && gstNumber.getEditText().getText().length()<15){
                    // With the optional rule above, an empty value or one with 15 or more
                    // characters passes, while "22AAAAA0000A1Z" with 14 characters is rejected.
                    gstNumber.getCustomTextInputLayout().setError("Please enter valid GST Number");
                    return;
                }else{
                    gstNumber.getCustomTextInputLayout().setError(null);
                    gstNumber.getCustomTextInputLayout().setErrorEnabled(false);
                }

                if(district.getEditText().getText().toString().equals("")){
                    district.getCustomTextInputLayout().setError("Please enter district");
                    return;
                }else{
                    district.getCustomTextInputLayout().setError(null);
                    district.getCustomTextInputLayout().setErrorEnabled(false);
                }

                if(pinCode.getEditText().getText().toString().equals("")){
                    pinCode.getCustomTextInputLayout().setError("Please enter pincode");
                    return;
                }else{
                    pinCode.getCustomTextInputLayout().setError(null);
                    pinCode.getCustomTextInputLayout().setErrorEnabled(false);
                }

                // Six characters is the minimum; a longer value is not rejected here.
                if(pinCode.getEditText().getText().length()<6){
                    pinCode.getCustomTextInputLayout().setError("Pincode must be 6 digit");
                    return;
                }else{
                    pinCode.getCustomTextInputLayout().setError(null);
                    pinCode.getCustomTextInputLayout().setErrorEnabled(false);
                }

                if(openTime.getEditText().getText().toString().equals("")){
                    openTime.getCustomTextInputLayout().setError("Please select opening time");
                    return;
                }else{
                    openTime.getCustomTextInputLayout().setError(null);
                    openTime.getCustomTextInputLayout().setErrorEnabled(false);
                }

                if(closeTime.getEditText().getText().toString().equals("")){
                    closeTime.getCustomTextInputLayout().setError("Please select closing time");
                    return;
                }else{
                    closeTime.getCustomTextInputLayout().setError(null);
                    closeTime.getCustomTextInputLayout().setErrorEnabled(false);
                }


                // Only the first photo is required; slots 2 to 4 are sent only when they hold an
                // image.
                if(image1.getDrawable()==null){
                    Toast.makeText(ShopRegistrationActivity.this,"Please select Image",Toast.LENGTH_SHORT).show();
                    return;
                }

                // Restarting location updates does not fill the coordinates right away; the check
                // below sees whatever an earlier callback stored.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER )) {
                    OnGPS();
                } else {
                    getLatitudeAndLongitude();
                }

                // Because both coordinates are assigned together, this is true only before the
                // first fix; the user then has to press again once a location has arrived.
                if(latitude==null && longitude==null){
                    Toast.makeText(ShopRegistrationActivity.this,"Please enable location",Toast.LENGTH_SHORT).show();
                    return;
                }

                // Reached only after every check above has passed.
                registerShop();

            }
        });


        // Attaches the four photo-slot click handlers after the rest of the form is wired.
        imageSelectAndPlace();
    }

    /**
     * Builds the form map and posts it; the progress dialog opened here is closed in both
     * callbacks and in the catch block.
     */
    private void registerShop() {
        customProgress.showProgress(ShopRegistrationActivity.this,getString(R.string.app_name),false);
        try {
            // The same endpoint serves reads with ReqMode=0 in getShopRegStatusAndDetail and
            // submissions with ReqMode 1 set below.
            String url = clsVariables.DomailUrl(getApplicationContext()) + "shopreg.aspx";
            // Re-encodes the displayed bitmap as JPEG, stepping the quality down until it is at
            // most 100 KB, then converts it to Base64 text.
            String image1String = compressAndEncodeImage(  image1);
            HashMap<String, String> hashMap = new HashMap<>();

            // A missing preference key gives null, which URLEncoder.encode rejects with an
            // exception that the catch below shows in a dialog.
            hashMap.put("UserName", URLEncoder.encode(SharedPrefs.getString("Username",null),"UTF-8"));
            hashMap.put("Password", URLEncoder.encode(SharedPrefs.getString("Password",null),"UTF-8"));
            // Field values other than the credentials are put in as read, without URL-encoding
            // here.
            hashMap.put("ShopCategory", selectedShopCategoryId);
            hashMap.put("ShopName", shopName.getInputText());
            hashMap.put("Mobile", phoneNumber.getInputText());
            hashMap.put("Whatsapp", whatsappNumber.getInputText());
            hashMap.put("Description", description.getInputText());
            hashMap.put("Email", email.getInputText());
            hashMap.put("State", selectedStateId);
            hashMap.put("Address", address.getInputText());
            hashMap.put("District", district.getInputText());
            hashMap.put("Pincode", pinCode.getInputText());
            // Coordinates travel as the decimal strings produced by String.valueOf in the location
            // callback.
            hashMap.put("Latitude", latitude);
            hashMap.put("Longitude",longitude);
            hashMap.put("GST",gstNumber.getInputText());
            hashMap.put("OpeningTime",openTime.getInputText());
            hashMap.put("ClosingTime",closeTime.getInputText());
            hashMap.put("Image1",image1String);
            // ReqMode 1 marks this post as a registration submit.
            hashMap.put("ReqMode", "1");

            // Optional slots add no key at all when empty, so the server gets Image2 to Image4
            // only for filled slots.
            if(image2.getDrawable()!=null){
                String image2String = compressAndEncodeImage(  image2);
                hashMap.put("Image2",image2String);
            }
            if(image3.getDrawable()!=null){
                String image3String = compressAndEncodeImage(  image3);
                hashMap.put("Image3",image3String);
            }
            if(image4.getDrawable()!=null){
                String image4String = compressAndEncodeImage(  image4);
                hashMap.put("Image4",image4String);
            }

            // Replies are XML and are parsed on the callback; a network error only shows a short
            // "Error" toast.
            new WebServicePost(this, url, hashMap, new OnTaskDoneListener() {
                public void onTaskDone(String responseData) {
                    Log.d("responseData",responseData);
                    System.out.println(responseData);
                    customProgress.hideProgress();
                    parseRegistrationResponse(responseData);
                }

                public void onError() {
                    customProgress.hideProgress();
                    Log.d("responseData","error");
                    Toast.makeText(ShopRegistrationActivity.this, "Error", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception e) {
            // Any exception while building the request, such as a failed encode or image
            // conversion, closes the progress dialog and shows the message.
            customProgress.hideProgress();
            Log.d("responseData","exception"+e);
            showCustomDialog(e.getMessage());
        }
    }

    /**
     * Expects a reply with a data element holding status and message children.
     */
    private void parseRegistrationResponse(String result) {
        try {
            // The reply string is turned into bytes and parsed as a DOM document.
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = db.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
            doc.getDocumentElement().normalize();
            NodeList listOfPersons = doc.getElementsByTagName("data");
            // With no data element nothing is shown and the form is left as it is.
            if (listOfPersons.getLength() > 0) {
                Node firstPersonNode = listOfPersons.item(0);
                Element firstPersonElement = (Element) firstPersonNode;
                // getValue needs both tags to be present; a missing one throws and lands in the
                // catch, which shows the exception message.
                String strstatus = getValue("status", firstPersonElement);
                String strmessage = getValue("message", firstPersonElement);

                // Case-sensitive here, while the status reader uses equalsIgnoreCase, so "success"
                // in lower case is handled as a failure.
                if(strstatus.equals("Success")){
                    showCustomDialog(strmessage);
                    // On success the form is emptied and every error indicator is cleared so the
                    // next entry starts fresh.
                    shopName.clearText();
                    phoneNumber.clearText();
                    whatsappNumber.clearText();
                    description.clearText();
                    email.clearText();
                    district.clearText();
                    address.clearText();
                    pinCode.clearText();
                    gstNumber.clearText();
                    openTime.clearText();
                    closeTime.clearText();

                    shopName.getCustomTextInputLayout().setErrorEnabled(false);
                    phoneNumber.getCustomTextInputLayout().setErrorEnabled(false);
                    whatsappNumber.getCustomTextInputLayout().setErrorEnabled(false);
                    description.getCustomTextInputLayout().setErrorEnabled(false);
                    email.getCustomTextInputLayout().setErrorEnabled(false);
                    district.getCustomTextInputLayout().setErrorEnabled(false);
                    address.getCustomTextInputLayout().setErrorEnabled(false);
                    pinCode.getCustomTextInputLayout().setErrorEnabled(false);
                    gstNumber.getCustomTextInputLayout().setErrorEnabled(false);
                    openTime.getCustomTextInputLayout().setErrorEnabled(false);
                    closeTime.getCustomTextInputLayout().setErrorEnabled(false);

                    customTextInputLayoutState.setErrorEnabled(false);
                    customTextInputLayoutShopCategory.setErrorEnabled(false);

                    // Selecting the placeholder fires the spinner listeners, which reset both
                    // selected ids to null.
                    spState.setSelection(0);
                    spShopCategory.setSelection(0);

                    // Fetches the saved record again, so the status card appears and Pending or
                    // Accepted locks the form.
                    getShopRegStatusAndDetail();
                }else{
                    // Failures show the server's message and leave the entered data in place for
                    // correction.
                    showCustomDialog(strmessage);
                }
            }
        } catch (Exception e) {
            showCustomDialog(e.getMessage());
        }
    }

    /**
     * Returns the value of the first child node of the first matching element, or "" when that
     * element is empty such as <message/>; an absent tag makes item(0) null and throws.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodeList.item(0);
        String value = "";
        if (node != null) {
            value = nodeList.item(0).getNodeValue();
        }
        return value;
    }

    /**
     * Stops the fused location updates for this screen; further calls will be on a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Without removal the client would keep calling back into this destroyed activity
            // every few seconds.
            if (fusedLocationClient != null && mLocationCallback != null) {
                // Remove location updates to prevent memory leaks
                fusedLocationClient.removeLocationUpdates(mLocationCallback);
            }
            // Cleared only after the callback has been removed from the client.
            fusedLocationClient=null;
            locationManager = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads any saved registration so the form can be filled and the status card updated.
     */
    private void getShopRegStatusAndDetail(){
        customProgress.showProgress(ShopRegistrationActivity.this,getString(R.string.app_name),false);
        try {
            // ReqMode=0 asks the shop registration endpoint for the saved record instead of
            // submitting one.
            String url= clsVariables.DomailUrl(getApplicationContext()) + "shopreg.aspx?ReqMode=0";


            // Unlike the registration post, this request goes through ShoppingUtil.signedIn and
            // carries no form map.
            ShoppingUtil.signedIn(getApplicationContext(), url, new OnTaskDoneListener() {
                public void onTaskDone(String responseData) {
                    // Parsing runs before the progress dialog is closed, so the form is already
                    // filled when it disappears.
                    parseShopRegStatusAndDetail(responseData);
                    customProgress.hideProgress();
                }
                public void onError() {
                    Toast.makeText(ShopRegistrationActivity.this, "Error",Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            }).execute();
        } catch (Exception e) {
            Log.d("responseData","error "+e);
            customProgress.hideProgress();
            showCustomDialog(e.getMessage());
        }
    }

    /**
     * Fills the form from the saved registration and sets the status card, the field locks and the
     * button visibility according to ShopStatus.
     */
    private void parseShopRegStatusAndDetail(String result) {
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = db.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
            doc.getDocumentElement().normalize();

            // Only the first data element is read; any later ones are ignored.
            NodeList listOfData = doc.getElementsByTagName("data");
            if (listOfData.getLength() > 0) {
                Node dataNode = listOfData.item(0);
                if (dataNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element dataElement = (Element) dataNode;
                    // getStateValue returns null for a missing tag, so a reply without status
                    // throws at the comparison below and reaches the catch.
                    String message = getStateValue("message", dataElement);
                    String status = getStateValue("status", dataElement);


                    // Case-insensitive, so "Success" and "SUCCESS" are both accepted.
                    if (status.equalsIgnoreCase("success")) {
                        String shopStatus = getStateValue("ShopStatus",dataElement);
                        // "New" means nothing has been registered yet, so the form stays empty and
                        // the status card stays hidden.
                        if(shopStatus!=null && shopStatus.equalsIgnoreCase("New")){
                            return;
                        }

                        // Any other status, including values not listed below, reveals the card
                        // and fills the form.
                        statusCardFrame.setVisibility(View.VISIBLE);

                        String ShopName = getStateValue("ShopName",dataElement);
                        String ShopCatId = getStateValue("ShopCatId",dataElement);
                        String Description = getStateValue("Description",dataElement);
                        String Mobile = getStateValue("Mobile",dataElement);
                        String WhatsAppNo = getStateValue("WhatsAppNo",dataElement);
                        String Email = getStateValue("Email",dataElement);
                        String StateId = getStateValue("StateId",dataElement);
                        String District = getStateValue("District",dataElement);
                        String Address = getStateValue("Address",dataElement);
                        String Pincode = getStateValue("Pincode",dataElement);
                        String GSTNo = getStateValue("GSTNo",dataElement);
                        String Image1 = getStateValue("Image1",dataElement);
                        String Image2 = getStateValue("Image2",dataElement);
                        String Image3 = getStateValue("Image3",dataElement);
                        String Image4 = getStateValue("Image4",dataElement);
                        String OpeningTime = getStateValue("OpeningTime",dataElement);
                        String ClosingTime = getStateValue("ClosingTime",dataElement);
                        String ShopStatus = getStateValue("ShopStatus",dataElement);
                        String Reason = getStateValue("Reason",dataElement);

                        shopName.getEditText().setText(ShopName);
                        phoneNumber.getEditText().setText(Mobile);
                        whatsappNumber.getEditText().setText(WhatsAppNo);
                        description.getEditText().setText(Description);
                        email.getEditText().setText(Email);
                        address.getEditText().setText(Address);
                        gstNumber.getEditText().setText(GSTNo);
                        openTime.getEditText().setText(OpeningTime);
                        closeTime.getEditText().setText(ClosingTime);
                        district.getEditText().setText(District);
                        pinCode.getEditText().setText(Pincode);

                        // Selects the category whose id matches the saved one; with no match the
                        // spinner keeps its current entry.
                        for(StateItem stateItem:shopCategoryArrayList){
                            if(ShopCatId.equals(stateItem.getId())){
                                spShopCategory.setSelection(shopCategoryArrayList.indexOf(stateItem));
                                break;
                            }
                        }

                        // Same lookup for the state; a match fires the listener, which sets
                        // selectedStateId.
                        for(StateItem stateItem:stateArrayList){
                            if(StateId.equals(stateItem.getId())){
                                spState.setSelection(stateArrayList.indexOf(stateItem));
                                break;
                            }
                        }

                        // Picasso loads each URL in the background, showing the progress animation
                        // first and nopreview on failure; Image1 is checked only for null.
                        if(Image1!=null){
                            Picasso.get().load(Image1).placeholder(R.drawable.progress_animation).error(R.drawable.nopreview).into(image1);
                            image1Label.setVisibility(View.GONE);
                        }
                        // Slots 2 to 4 also skip an empty string, keeping their label visible when
                        // there is no photo.
                        if(!Objects.equals(Image2, "") && Image2!=null){
                            Picasso.get().load(Image2).placeholder(R.drawable.progress_animation).error(R.drawable.nopreview).into(image2);
                            image2Label.setVisibility(View.GONE);
                        }
                        if(!Objects.equals(Image3, "") && Image3!=null){
                            Picasso.get().load(Image3).placeholder(R.drawable.progress_animation).error(R.drawable.nopreview).into(image3);
                            image3Label.setVisibility(View.GONE);
                        }
                        if(!Objects.equals(Image4, "") && Image4!=null){
                            Picasso.get().load(Image4).placeholder(R.drawable.progress_animation).error(R.drawable.nopreview).into(image4);
                            image4Label.setVisibility(View.GONE);
                        }

                        // These views are looked up here on each call because they are not kept as
                        // fields.
                        TextView reasonTV = findViewById(R.id.tvReason);
                        TextView reasonLabel = findViewById(R.id.reasonLabel);
                        TextView tvShopStatus = findViewById(R.id.tvShopStatus);
                        TextView tvShopStatusLabel = findViewById(R.id.statusLabel);
                        // The reason row starts hidden and is shown only for a rejected shop.
                        reasonLabel.setVisibility(View.GONE);
                        reasonTV.setVisibility(View.GONE);

                        // Plain text is shown first; the three known statuses replace it with
                        // coloured HTML, and any other value stays uncoloured.
                        tvShopStatus.setText(": "+ShopStatus);
                        // ShopStatus and shopStatus come from the same tag; Accepted and Pending
                        // hide the button and lock the form against changes.
                        if(shopStatus!=null && shopStatus.equalsIgnoreCase("Accepted")){
                            registerShopButton.setVisibility(View.GONE);
                            tvShopStatus.setText(Html.fromHtml(": <font color='#07c704'>"+ShopStatus+"</font>"));
                            disableFields();
                        }else if(shopStatus!=null && shopStatus.equalsIgnoreCase("Pending")){
                            registerShopButton.setVisibility(View.GONE);
                            tvShopStatus.setText(Html.fromHtml(": <font color='#e89b02'>"+ShopStatus+"</font>"));
                            disableFields();
                        }else if(shopStatus!=null && shopStatus.equalsIgnoreCase("Rejected")){
                            tvShopStatus.setText(Html.fromHtml(": <font color='#ad0303'>"+ShopStatus+"</font>"));
                            reasonLabel.setVisibility(View.VISIBLE);
                            reasonTV.setVisibility(View.VISIBLE);
                            reasonTV.setText(": "+Reason);
                        }


                    }else {
                        // A non-success status shows the server's message in the dialog.
                        showCustomDialog(message);
                    }
                }
            }
        } catch (Exception ex) {
            // Parse failures and errors from missing tags are logged and shown to the user in the
            // dialog.
            System.out.println("shop registration status error " + ex.getMessage());
            showCustomDialog(ex.getMessage());

            ex.printStackTrace();
        }
    }

    /**
     * Locks the form for Pending and Accepted shops by disabling the photo slots, the inner
     * EditTexts and the two spinner layouts.
     */
    private void disableFields() {
        image1.setEnabled(false);
        image2.setEnabled(false);
        image3.setEnabled(false);
        image4.setEnabled(false);

        shopName.getEditText().setEnabled(false);
        phoneNumber.getEditText().setEnabled(false);
        whatsappNumber.getEditText().setEnabled(false);
        description.getEditText().setEnabled(false);
        email.getEditText().setEnabled(false);
        address.getEditText().setEnabled(false);
        district.getEditText().setEnabled(false);
        pinCode.getEditText().setEnabled(false);
        gstNumber.getEditText().setEnabled(false);
        openTime.getEditText().setEnabled(false);
        closeTime.getEditText().setEnabled(false);
        shopName.getEditText().setEnabled(false);

        // Only the wrapping layouts are disabled here, not the Spinner views or the arrow icons.
        customTextInputLayoutState.setEnabled(false);
        customTextInputLayoutShopCategory.setEnabled(false);
    }

    /**
     * Shows a non-cancellable prompt; the user has to answer Yes or No to close it.
     */
    private void OnGPS() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Yes opens system location settings; on return onActivityResult checks GPS again and
        // repeats this prompt while it is still off.
        builder.setMessage("Enable GPS").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), ENABLE_LOCATION );
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    // No only shows a reminder; registration will still stop later on the
                    // coordinate check.
                    public void onClick(final DialogInterface dialog, final int id) {
                        Toast.makeText(ShopRegistrationActivity.this,"Location must be on while registering shop",Toast.LENGTH_SHORT).show();
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Each slot records its marker before the source dialog opens, so the result handler knows
     * which ImageView to fill.
     */
    private void imageSelectAndPlace() {

        // Disabled slots ignore taps, which is how disableFields blocks photo changes.
        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageViewFlag=PICK_IMAGE_1;
                showImageSourceDialog();
            }
        });

        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageViewFlag=PICK_IMAGE_2;
                showImageSourceDialog();
            }
        });

        image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageViewFlag=PICK_IMAGE_3;
                showImageSourceDialog();
            }
        });

        image4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageViewFlag=PICK_IMAGE_4;
                showImageSourceDialog();
            }
        });
    }

    /**
     * Fetches the state list; ReqMode=1 here and ReqMode=2 in getShopCategory pick which list the
     * same endpoint returns.
     */
    private void getStates(){
        try {
            // The request is handed to WebService with this activity, and the reply comes back
            // through the listener.
            String FEED_URL = clsVariables.DomailUrl(getApplicationContext()) + "gettypelist.aspx?ReqMode=1";
            System.out.println(FEED_URL);
            // Pass the context of the activity to the WebService Constructor
            new WebService(this, FEED_URL, new OnTaskDoneListener() {
                public void onTaskDone(String responseData) {
                    System.out.println(responseData);
                    parseResultStates(responseData);
                }
                public void onError() {
                    Toast.makeText(ShopRegistrationActivity.this, "Error",Toast.LENGTH_SHORT).show();
                    // Hide the progress indicator
                    customProgress.hideProgress();
                }
            }).execute();

        } catch (Exception ex) {
            customProgress.hideProgress();
            Toast.makeText(this, "Could not found usertype", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }


    /**
     * Rebuilds the state list on each call, always starting with the placeholder, so a reply with
     * two Recharge elements yields three entries with the placeholder at index 0.
     */
    private void parseResultStates(String result) {
        stateArrayList = new ArrayList<StateItem>();
        stateArrayList.add(new StateItem("Select State","0"));
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = db.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
            doc.getDocumentElement().normalize();

            // Each Recharge element supplies one entry, with its State child as the label and its
            // StateId child as the id.
            NodeList listOfRecharges = doc.getElementsByTagName("Recharge");
            if (listOfRecharges.getLength() > 0) {
                for (int s = 0; s < listOfRecharges.getLength(); s++) {
                    Node rechargeNode = listOfRecharges.item(s);
                    if (rechargeNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element rechargeElement = (Element) rechargeNode;
                        String stateName = getStateValue("State", rechargeElement);
                        String stateId = getStateValue("StateId", rechargeElement);
                        stateArrayList.add(new StateItem(stateName, stateId));
                    }
                }
                // The adapter is attached only when at least one entry arrived; otherwise the
                // spinner keeps whatever adapter it had.
                stateAdapter = new ArrayAdapter<StateItem>(this, android.R.layout.simple_spinner_item, stateArrayList);
                stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spState.setAdapter(stateAdapter);

            }
        } catch (Exception ex) {
            System.out.println("state error "+ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Unlike getValue, a missing tag gives null instead of throwing, and getTextContent joins all
     * text inside the element.
     */
    private String getStateValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag);
        if (nodeList != null && nodeList.getLength() > 0) {
            return nodeList.item(0).getTextContent();
        } else {
            return null; // Return null if the tag is not present
        }
    }

    /**
     * Same flow as getStates, but ReqMode=2 returns shop categories.
     */
    private void getShopCategory(){
        try {
            String FEED_URL = clsVariables.DomailUrl(getApplicationContext()) + "gettypelist.aspx?ReqMode=2";
            System.out.println(FEED_URL);
            // Pass the context of the activity to the WebService Constructor
            new WebService(this, FEED_URL, new OnTaskDoneListener() {
                public void onTaskDone(String responseData) {
                    System.out.println(responseData);
                    parseShopCategoryResult(responseData);
                }
                public void onError() {
                    Toast.makeText(ShopRegistrationActivity.this, "Error",Toast.LENGTH_SHORT).show();
                    // Hide the progress indicator
                    customProgress.hideProgress();
                }
            }).execute();

        } catch (Exception ex) {
            customProgress.hideProgress();
            Toast.makeText(this, "Could not found usertype", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    /**
     * Mirrors parseResultStates, using the Name and Id children and a "Select Category"
     * placeholder with id "0".
     */
    private void parseShopCategoryResult(String result) {
        shopCategoryArrayList = new ArrayList<StateItem>();
        shopCategoryArrayList.add(new StateItem("Select Category","0"));
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = db.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
            doc.getDocumentElement().normalize();

            NodeList listOfRecharges = doc.getElementsByTagName("Recharge");
            if (listOfRecharges.getLength() > 0) {
                for (int s = 0; s < listOfRecharges.getLength(); s++) {
                    Node rechargeNode = listOfRecharges.item(s);
                    if (rechargeNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element rechargeElement = (Element) rechargeNode;
                        String categoryName = getStateValue("Name", rechargeElement);
                        String categoryId = getStateValue("Id", rechargeElement);
                        shopCategoryArrayList.add(new StateItem(categoryName, categoryId));
                    }
                }
                // The adapter is attached only when the reply held at least one category.
                shopCategoryAdapter = new ArrayAdapter<StateItem>(this, android.R.layout.simple_spinner_item, shopCategoryArrayList);
                shopCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spShopCategory.setAdapter(shopCategoryAdapter);

            }
        } catch (Exception ex) {
            System.out.println("state error "+ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Called from onCreate, the register button, the settings return and the permission result, so
     * each call first removes any earlier callback to keep updates from stacking.
     */
    private void getLatitudeAndLongitude(){
        if (fusedLocationClient != null && mLocationCallback != null) {
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        // A new client is created on each call and replaced again in requestLocationUpdates.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(ShopRegistrationActivity.this);

        // From Android 12 only fine location is checked and requested; older versions request fine
        // and coarse together when neither is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Location permission is not granted, request it
            if (androidx.core.content.ContextCompat.checkSelfPermission(ShopRegistrationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The location lookup continues in onRequestPermissionsResult, which calls this
                // method again once permission is granted.
                androidx.core.app.ActivityCompat.requestPermissions(ShopRegistrationActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);

            }else {
                // Permission already granted, proceed with location updates

                // Initialize the LocationCallback
                mLocationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        // getLastLocation returns the newest fix in the batch; a null fix leaves
                        // the stored coordinates unchanged.
                        Location location = locationResult.getLastLocation();

                        System.out.println(location);
                        if (location != null) {
                            // Update last known location variables
                            latitude = String.valueOf(location.getLatitude());
                            longitude = String.valueOf(location.getLongitude());
                            System.out.println("latitude :"+latitude);
                            System.out.println("longitude :"+longitude);
                        }

                    }
                };
                requestLocationUpdates();
            }

        } else{
            // Location permission is not granted, request it
            if (androidx.core.content.ContextCompat.checkSelfPermission(ShopRegistrationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && androidx.core.content.ContextCompat.checkSelfPermission(ShopRegistrationActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The same callback logic runs below Android 12, without the debug prints.
                androidx.core.app.ActivityCompat.requestPermissions(ShopRegistrationActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);

            }else{
                // Initialize the LocationCallback
                mLocationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        Location location = locationResult.getLastLocation();

                        if (location != null) {
                            // Update last known location variables
                            latitude = String.valueOf(location.getLatitude());
                            longitude = String.valueOf(location.getLongitude());

                        }

                    }
                };
                requestLocationUpdates();
            }
        }
    }

    /**
     * Asks for high-accuracy fixes about every 5000 ms, delivered to mLocationCallback on the
     * calling thread's looper because the looper argument is null.
     */
    private void requestLocationUpdates() {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(5000); // Set the desired interval (in milliseconds) for location updates
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY); // Set the accuracy level

        // Replaces the client made in getLatitudeAndLongitude; onDestroy and the next call
        // unregister from this one.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Updates start only with fine location granted, so coarse permission alone does not start
        // them.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
        }
    }

    /**
     * Opens a 12-hour picker set to the current time; the chosen time is written to the field only
     * if it keeps opening time earlier than closing time.
     */
    private void showTimePickerDialog(EditText editText) {
        // The same Calendar is reused in the callback, so only hour and minute change and the date
        // stays today.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(this, (view, selectedHour, selectedMinute) -> {
            // Update calendar with selected time
            calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
            calendar.set(Calendar.MINUTE, selectedMinute);

            // Format time string
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault()); // 12-hour format
            // "hh:mm a" gives two-digit hours, for example 2:05 in the afternoon becomes "02:05
            // PM" in an English locale.
            String time = simpleDateFormat.format(calendar.getTime());

            // Identity of the EditText decides which bound is being set and which field holds the
            // other bound.
            if(editText.equals(openTime.getEditText())){
                // When the other field is empty there is nothing to compare against, so the value
                // is accepted as is.
                if(closeTime.getInputText().equals("") || closeTime.getInputText()==null){
                }else{
                    long openingTime = convertTimeToMillis(time);
                    long closingTime = convertTimeToMillis(closeTime.getInputText());
                    // Equal times are refused too: with closing at "10:00 AM", an opening of
                    // "10:00 AM" or "11:30 AM" shows the toast and leaves the field unchanged.
                    if(openingTime>=closingTime){
                        Toast.makeText(ShopRegistrationActivity.this,"Opening time must be before closing time",Toast.LENGTH_SHORT).show();
                        return;
                    }

                }
            }else if(editText.equals(closeTime.getEditText())){
                // Mirror check for the closing field, skipped while the opening field is empty.
                if(openTime.getInputText().equals("") || openTime.getInputText()==null){
                }else{
                    long closingTime = convertTimeToMillis(time);
                    long openingTime = convertTimeToMillis(openTime.getInputText());

                    // Both times are put on today's date, so a range crossing midnight such as
                    // "10:00 PM" to "02:00 AM" is refused.
                    if(closingTime<=openingTime){
                        Toast.makeText(ShopRegistrationActivity.this,"Closing time must be after opening time",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }

            // Stored in upper case, which is the form convertTimeToMillis parses later.
            editText.setText(time.toUpperCase(Locale.ROOT)); // Set text in uppercase


        }, hour, minute, false); // Set 24 hour to false
        // The picker is non-blocking; all work happens in the callback above.
        timePickerDialog.show();
    }

    /**
     * Converts an "hh:mm a" string to epoch milliseconds on today's date so two times can be
     * compared directly.
     */
    private long convertTimeToMillis(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        try {
            // Parsing a bare time gives a date on 1 January 1970, which is why the date fields are
            // reset below.
            Date date = sdf.parse(time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // Ensure the date part defaults to today's date
            Calendar today = Calendar.getInstance();
            // Moving both values onto today means only hour and minute affect the comparison.
            calendar.set(Calendar.YEAR, today.get(Calendar.YEAR));
            calendar.set(Calendar.MONTH, today.get(Calendar.MONTH));
            calendar.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH));
            return calendar.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A parse failure gives -1, which sorts before every real time, so an unreadable closing
        // time makes any opening time count as too late.
        return -1; // Return -1 if the time string couldn't be parsed
    }

    /**
     * Index 0 is Camera and 1 is Gallery; each branch either opens its source at once or asks for
     * permission, and the grant handler then opens it.
     */
    private void showImageSourceDialog() {
        String[] options = {"Camera", "Gallery"};
        new AlertDialog.Builder(this)
                .setTitle("Select Image Source")
                .setItems(options, (dialog, which) -> {
                    // Camera needs the CAMERA permission at runtime before the capture intent is
                    // launched.
                    if (which == 0) {
                        // User chose Camera
                        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
                        } else {
                            openCamera();
                        }
                    } else {
                        // User chose Gallery
                        boolean granted;
                        // Android 13 and later use READ_MEDIA_IMAGES; earlier versions need
                        // READ_EXTERNAL_STORAGE for picking from the gallery.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // Android 13+
                            granted = androidx.core.content.ContextCompat.checkSelfPermission(this,
                                    Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
                            if (granted) openGallery();
                            else androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                                    GALLERY_PERMISSION_REQUEST_CODE);
                        } else {
                            granted = androidx.core.content.ContextCompat.checkSelfPermission(this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                            if (granted) openGallery();
                            else androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    GALLERY_PERMISSION_REQUEST_CODE);
                        }
                    }
                })
                .show();
    }


    /**
     * Without an output URI the capture intent returns only a small thumbnail bitmap in the "data"
     * extra, which onActivityResult reads.
     */
    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, PICK_IMAGE_CAMERA_REQUEST);
    }

    /**
     * The picked image comes back as a content URI in the result Intent's data.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE_GALLERY_REQUEST);
    }

    /**
     * Fits the bitmap inside a square of maxImageSize while keeping its aspect ratio, e.g.
     * 4000x3000 with 1024 gives ratio 0.256 and 1024x768.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        // The smaller ratio keeps both sides within bounds; a 200x150 thumbnail gets ratio 5.12
        // and is enlarged to 1024x768.
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());
        return Bitmap.createScaledBitmap(realImage, width, height, filter);
    }

    /**
     * Encodes to JPEG until the data is under about 100 KB, then decodes it back to a Bitmap, so
     * the ImageView shows the quality loss while the upload is encoded again later.
     */
    private Bitmap compressImageBitmap(Bitmap image){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Compress the bitmap to JPEG format with an initial quality
        image.compress(Bitmap.CompressFormat.JPEG, 50, baos); // Initial quality 50

// Adjust the quality to ensure the size is less than 100 KB
        int quality = 90; // Starting quality for further compression
        // Sizes use integer division, so 103,423 bytes counts as 100 KB and passes, while 103,424
        // bytes counts as 101 and triggers another pass.
        while (baos.toByteArray().length / 1024 > 100) { // Check if the size is greater than 100 KB
            // The stream is cleared before each new attempt, so only the latest encoding is
            // measured.
            baos.reset(); // Clear the ByteArrayOutputStream
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos); // Compress the bitmap with the current quality
            quality -= 10; // Adjust quality for next iteration
        }

// Get the final compressed data
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // Only logged; the decoded bitmap below is what is returned.
        int finalSizeKB = baos.toByteArray().length / 1024;
        System.out.println("Final size of compressed bitmap: " + finalSizeKB + " KB");

// Create a new Bitmap from the compressed data
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    /**
     * Loads the full image from the URI, scales it to at most 1024 pixels on the longer side,
     * compresses it and shows the result.
     */
    private void setImageFromUri(ImageView imageView, Uri imageUri) {
        try {
            // The whole bitmap is loaded before scaling, so very large photos are fully decoded
            // first.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            // Scale down the bitmap to at most 1024 pixels per side
            Bitmap scaledBitmap = scaleDown(bitmap, 1024f, true);
            // Compress the bitmap
            Bitmap bm = compressImageBitmap(scaledBitmap);
            // Set the compressed bitmap to the ImageView
            imageView.setImageBitmap(bm);
        } catch (Exception e) {
            // On failure the ImageView keeps its previous content, but onActivityResult still
            // hides the slot label.
            System.out.println(e);
        }
    }

    /**
     * Shows a message in the my_dialog layout; a null message from e.getMessage() is shown as
     * empty text by TextView.
     */
    private void showCustomDialog(String messagetxt) {
        // The content view is passed only for layout parameters; with attach set to false the view
        // is not added to it.
        ViewGroup viewGroup = findViewById(android.R.id.content);

        // Inflate the custom layout
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);

        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        // Kept in a field so the OK listener below can dismiss it.
        alertDialog = builder.create();
        alertDialog.show();

        // The listener is set after show() and still works, since it only needs alertDialog to be
        // assigned.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Only the first grant result is checked, which is ACCESS_FINE_LOCATION in both location
     * requests and the single permission in the camera and gallery requests.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On grant, getLatitudeAndLongitude runs again and now finds permission in place, so it
        // registers the callback.
        if (requestCode == REQUEST_LOCATION) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, proceed with location access
                getLatitudeAndLongitude();

            } else {
                // Permission denied
                Toast.makeText(this, "Location permission is required to access your location", Toast.LENGTH_SHORT).show();
            }
        }

        // Request codes differ, so at most one of these branches matches a given result.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(this, "Camera permission is required", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == GALLERY_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                Toast.makeText(this, "Storage permission is required", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Routes camera and gallery images to the slot recorded in imageViewFlag and re-checks GPS
     * after the settings screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks give a result code other than RESULT_OK and are ignored, leaving the
        // slot as it was.
        if (requestCode == PICK_IMAGE_GALLERY_REQUEST && resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            // An unknown flag falls to default and drops the image.
            switch (imageViewFlag) {
                case PICK_IMAGE_1:
                    setImageFromUri(image1, imageUri);
                    image1Label.setVisibility(View.GONE);
                    break;
                case PICK_IMAGE_2:
                    setImageFromUri(image2, imageUri);
                    image2Label.setVisibility(View.GONE);
                    break;
                case PICK_IMAGE_3:
                    setImageFromUri(image3, imageUri);
                    image3Label.setVisibility(View.GONE);
                    break;
                case PICK_IMAGE_4:
                    setImageFromUri(image4, imageUri);
                    image4Label.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } else if (requestCode == PICK_IMAGE_CAMERA_REQUEST && resultCode == RESULT_OK && data != null) {
            // The thumbnail from the "data" extra is enlarged by scaleDown to fit 1024 pixels,
            // then compressed like gallery images.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            Bitmap bitmap; // Declare bitmap variable

            // Each slot follows the same scale, compress and display steps; only the target views
            // differ.
            switch (imageViewFlag) {
                case PICK_IMAGE_1:
                    bitmap = scaleDown(photo, 1024f, true);
                    bitmap = compressImageBitmap(bitmap);
                    image1Label.setVisibility(View.GONE);
                    image1.setImageBitmap(bitmap);
                    break;
                case PICK_IMAGE_2:
                    bitmap = scaleDown(photo, 1024f, true);
                    bitmap = compressImageBitmap(bitmap);
                    image2Label.setVisibility(View.GONE);
                    image2.setImageBitmap(bitmap);
                    break;
                case PICK_IMAGE_3:
                    bitmap = scaleDown(photo, 1024f, true);
                    bitmap = compressImageBitmap(bitmap);
                    image3Label.setVisibility(View.GONE);
                    image3.setImageBitmap(bitmap);
                    break;
                case PICK_IMAGE_4:
                    bitmap = scaleDown(photo, 1024f, true);
                    bitmap = compressImageBitmap(bitmap);
                    image4Label.setVisibility(View.GONE);
                    image4.setImageBitmap(bitmap);
                    break;
                default:
                    break;
            }
        }

        // The settings screen's result code is not used; the GPS provider state alone decides
        // whether to prompt again or start updates.
        if (requestCode == ENABLE_LOCATION) {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER )) {
                OnGPS();
            } else {
                getLatitudeAndLongitude();
            }
        }
    }

    /**
     * Turns the displayed image into Base64 JPEG text for the form post, lowering quality until it
     * is at most 100 KB or quality reaches 0.
     */
    public String compressAndEncodeImage(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // Images placed with setImageBitmap are held as a BitmapDrawable, which is what the cast
        // expects.
        Bitmap bm = ((BitmapDrawable) drawable).getBitmap();

        // Initial quality and size threshold
        int quality = 100;
        // Unlike compressImageBitmap, this limit is in exact bytes: 102,400.
        int maxSize = 100 * 1024; // 100 KB in bytes
        byte[] imageBytes;

        // Compress the bitmap
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
        imageBytes = byteArrayOutputStream.toByteArray();

        // Check the size and adjust the quality if needed
        while (imageBytes.length > maxSize && quality > 0) {
            // Quality steps from 100 by 5, so at most 20 re-encodes; at quality 0 the loop ends
            // even if the data is still too large.
            byteArrayOutputStream.reset();
            quality -= 5; // Decrease the quality a bit
            bm.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
            imageBytes = byteArrayOutputStream.toByteArray();
        }

        // Base64.DEFAULT inserts line breaks into the output, and the server receives the text
        // with them.
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * Handles only the toolbar Up arrow; every other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button enabled in onCreate closes this screen and returns to the previous one.
        if (item.getItemId() == android.R.id.home) {
            // Finish the current activity when the "Up" button is clicked
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
