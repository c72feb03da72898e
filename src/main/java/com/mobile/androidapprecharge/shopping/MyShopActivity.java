/*
 * Shows the signed-in user's registered shop. onCreate binds the views and then requests the
 * shop's registration status and details, with a progress indicator shown until the response or an
 * error arrives. The XML reply is parsed in the callback. If status is success and ShopStatus is
 * Accepted, the text fields are filled and the <slider> images drive a ViewPager with dot
 * indicators and a Timer that moves through the pages. Any other shop status opens
 * ShopRegistrationActivity and closes this screen, and a failed status shows the server message in
 * a dialog. The timer is cancelled in onDestroy.
 */
package com.mobile.androidapprecharge.shopping;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.mobile.androidapprecharge.CustomProgress;
import com.mobile.androidapprecharge.OnTaskDoneListener;
import com.mobile.androidapprecharge.R;
import com.mobile.androidapprecharge.ViewPagerAdapter;
import com.mobile.androidapprecharge.XMLParser;
import com.mobile.androidapprecharge.clsVariables;
import com.mobile.androidapprecharge.shopping.util.ShoppingTextField;
import com.mobile.androidapprecharge.shopping.util.ShoppingUtil;

import java.io.ByteArrayInputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MyShopActivity extends AppCompatActivity {

    private TextView shopName;
    /**
     * Created only when the slider has at least one image, so it stays null otherwise and
     * onDestroy checks for that.
     */
    private Timer timer;
    private ShoppingTextField tvShopCategory;
    private ShoppingTextField tvDescription;
    private ShoppingTextField tvMobile;
    private ShoppingTextField tvWhatsApp;
    private ShoppingTextField tvEmail;
    private ShoppingTextField tvState;
    private ShoppingTextField tvDistrict;
    private ShoppingTextField tvAddress;
    private ShoppingTextField tvPincode;
    private ShoppingTextField tvGST;
    private ShoppingTextField tvOpeningTime;
    private ShoppingTextField tvClosingTime;
    private ViewPager viewPager;
    LinearLayout sliderDotspanel;
    private CustomProgress customProgress;
    private SharedPreferences SharedPrefs;
    AlertDialog alertDialog;
    /**
     * Starts as a single empty slot and is replaced in loadslider; SliderTimer reads its length to
     * decide when to wrap back to the first page.
     */
    String[] urls = new String[1];
    /**
     * Stays -1 until loadslider runs, then holds the number of <slider> elements.
     */
    int slidercount = -1;
    private ShoppingTextField tvShopStatus, tvShopName, tvReason;
    private ImageView image1, image2, image3, image4;
    /**
     * One dot per slide; onPageSelected indexes this array by page position, so its length must
     * match the adapter's page count (both come from the same NodeList length).
     */
    private ImageView[] dots;
    private int dotscount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_shop);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("My Shop");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Must run before the request, because the response callback writes into the views bound
        // here.
        initialise();
        getShopRegStatusAndDetail();
    }

    private void initialise() {
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();
        shopName = findViewById(R.id.shopName);
        tvShopCategory = findViewById(R.id.shopCategory);
        tvDescription = findViewById(R.id.desciption);
        tvMobile = findViewById(R.id.mobileNumber);
        tvWhatsApp = findViewById(R.id.whatsappNumber);
        tvEmail = findViewById(R.id.email);
        tvState = findViewById(R.id.state);
        tvDistrict = findViewById(R.id.district);
        tvAddress = findViewById(R.id.address);
        tvPincode = findViewById(R.id.pinCode);
        tvGST = findViewById(R.id.gstNumber);
        tvOpeningTime = findViewById(R.id.shopOpenTime);
        tvClosingTime = findViewById(R.id.shopCloseTime);
        viewPager = findViewById(R.id.viewPager);
        sliderDotspanel = findViewById(R.id.SliderDots);
    }

    private void getShopRegStatusAndDetail() {
        // The progress indicator is hidden on each of the three exits below: the success callback,
        // the error callback and the synchronous exception path.
        customProgress.showProgress(this, getString(R.string.app_name), false);
        try {
            // The request mode is passed as a query parameter appended to the domain URL held by
            // clsVariables.
            String url = clsVariables.DomailUrl(getApplicationContext()) + "shopreg.aspx?ReqMode=2";
            // The response comes back through this listener after execute() starts the task, not
            // as a return value.
            ShoppingUtil.signedIn(getApplicationContext(), url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    // Parsing happens before the progress indicator is hidden; parse failures are
                    // caught inside and shown as a dialog, so hideProgress still runs.
                    parseShopRegStatusAndDetail(responseData);
                    customProgress.hideProgress();
                }

                @Override
                public void onError() {
                    // Network or server failures reported by the task end here with a short toast
                    // and no dialog.
                    Toast.makeText(MyShopActivity.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            }).execute();
        } catch (Exception e) {
            // Only failures while building or starting the request reach this catch; later
            // failures arrive through onError.
            Log.d("responseData", "error " + e);
            customProgress.hideProgress();
            showCustomDialog(e.getMessage());
        }
    }

    /**
     * Parses the XML reply and routes on it: accepted shop shows details, other shop status goes
     * to registration, failed status shows the message.
     */
    private void parseShopRegStatusAndDetail(String result) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            // result.getBytes() uses the platform default charset; a null result throws here and
            // ends in the catch below as a dialog.
            Document doc = builder.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
            doc.getDocumentElement().normalize();
            NodeList listOfData = doc.getElementsByTagName("data");
            // With no <data> element nothing happens at all, so the user sees neither details nor
            // a message.
            if (listOfData.getLength() > 0) {
                Node firstNode = listOfData.item(0);
                if (firstNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element dataElement = (Element) firstNode;
                    // getValue returns null for a missing tag; a missing status makes
                    // equalsIgnoreCase throw, which lands in the catch and shows the exception
                    // message.
                    String message = getValue("message", dataElement);
                    String status = getValue("status", dataElement);
                    if (status.equalsIgnoreCase("success")) {
                        /* Getting Details */
                        String ShopStatus = getValue("ShopStatus", dataElement);
                        // Any value other than Accepted, compared ignoring case, or a missing
                        // ShopStatus sends the user to registration.
                        if (ShopStatus != null && ShopStatus.equalsIgnoreCase("Accepted")) {
                            String ShopName = getValue("ShopName", dataElement);
                            String Description = getValue("Description", dataElement);
                            String Mobile = getValue("Mobile", dataElement);
                            String WhatsAppNo = getValue("WhatsAppNo", dataElement);
                            String Email = getValue("Email", dataElement);
                            String StateId = getValue("StateId", dataElement);
                            String StateName = getValue("StateName", dataElement);
                            String ShopCatName = getValue("ShopCatName", dataElement);
                            String District = getValue("District", dataElement);
                            String Address = getValue("Address", dataElement);
                            String Pincode = getValue("Pincode", dataElement);
                            String GSTNo = getValue("GSTNo", dataElement);
                            String Image1 = getValue("Image1", dataElement);
                            String Image2 = getValue("Image2", dataElement);
                            String Image3 = getValue("Image3", dataElement);
                            String Image4 = getValue("Image4", dataElement);
                            String OpeningTime = getValue("OpeningTime", dataElement);
                            String ClosingTime = getValue("ClosingTime", dataElement);
                            String Reason = getValue("Reason", dataElement);

                            /* set details */
                            shopName.setText(ShopName);
                            // A null value from getValue is accepted by setText and shows as an
                            // empty field.
                            tvShopCategory.getEditText().setText(ShopCatName);
                            tvDescription.getEditText().setText(Description);
                            tvMobile.getEditText().setText(Mobile);
                            tvWhatsApp.getEditText().setText(WhatsAppNo);
                            tvEmail.getEditText().setText(Email);
                            tvState.getEditText().setText(StateName);
                            tvDistrict.getEditText().setText(District);
                            tvAddress.getEditText().setText(Address);
                            tvPincode.getEditText().setText(Pincode);
                            tvGST.getEditText().setText(GSTNo);
                            tvOpeningTime.getEditText().setText(OpeningTime);
                            tvClosingTime.getEditText().setText(ClosingTime);

                            // Slider entries are read from the whole document, not only from
                            // inside the first <data> element.
                            loadslider(doc);
                        } else {
                            /* Move To Shop Registration Page */
                            Intent intent = new Intent(MyShopActivity.this, ShopRegistrationActivity.class);
                            startActivity(intent);
                            // Finishing here means Back from the registration screen does not
                            // return to this empty screen.
                            finish();
                        }
                    } else {
                        // message may be null when the tag is absent, in which case the dialog
                        // shows empty text.
                        showCustomDialog(message);
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("shop registration status error " + ex.getMessage());
            ex.printStackTrace();
            // The raw exception message is shown to the user as the dialog text.
            showCustomDialog(ex.getMessage());
        }
    }

    /**
     * Returns the text of the first descendant with this tag, including text from all of its child
     * nodes, or null if no such element exists.
     */
    private String getValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag);
        if (nodeList != null && nodeList.getLength() > 0) {
            return nodeList.item(0).getTextContent();
        }
        return null;
    }

    /**
     * Builds the image slider from every <slider> element; a zero count hides both the pager and
     * the dots instead.
     */
    private void loadslider(Document doc) {
        try {
            XMLParser parser = new XMLParser();
            NodeList nl = doc.getElementsByTagName("slider");
            slidercount = nl.getLength();
            urls = new String[slidercount];
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                // The URL is the value of the sliderimage child as read by XMLParser; it may be
                // null if that child is absent.
                String image = parser.getValue(e, "sliderimage");
                urls[i] = image;
            }
            System.out.println("slidercount: " + slidercount);
            if (slidercount > 0) {
                viewPager.setVisibility(View.VISIBLE);
                sliderDotspanel.setVisibility(View.VISIBLE);
                // Clearing old dots keeps a repeated call from stacking a second set beside the
                // first.
                if (sliderDotspanel.getChildCount() > 0) {
                    sliderDotspanel.removeAllViews();
                }
                ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(this, urls);
                viewPager.setAdapter(viewPagerAdapter);

                // Uses the same node count as urls so the dots line up with the adapter pages.
                dotscount = nl.getLength();
                dots = new ImageView[dotscount];

                for (int i = 0; i < dotscount; i++) {
                    dots[i] = new ImageView(this);
                    dots[i].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.non_active_dot));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(8, 0, 8, 0);
                    sliderDotspanel.addView(dots[i], params);
                }

                // Index 0 exists because this branch runs only when there is at least one slide;
                // the first page starts highlighted.
                dots[0].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.active_dot));

                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Resets every dot and then highlights the selected one; with three
                        // slides, selecting page 2 leaves dots 0 and 1 inactive and dot 2 active.
                        for (int i = 0; i < dotscount; i++) {
                            dots[i].setImageDrawable(ContextCompat.getDrawable(MyShopActivity.this, R.drawable.non_active_dot));
                        }
                        dots[position].setImageDrawable(ContextCompat.getDrawable(MyShopActivity.this, R.drawable.active_dot));
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

                // The first advance happens after 4 seconds and later ones follow at the fixed
                // rate.
                timer = new Timer();
                timer.scheduleAtFixedRate(new SliderTimer(), 4000, 6000); // Change slide every 6 seconds
            } else {
                viewPager.setVisibility(View.GONE);
                sliderDotspanel.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showCustomDialog(String messagetxt) {
        // Inflating against the content root with attachToRoot false lets the layout params
        // resolve without adding the view to the activity.
        ViewGroup viewGroup = findViewById(android.R.id.content);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        // The field keeps the latest dialog so that the OK listener, set after show, can dismiss
        // it.
        alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss the dialog
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the Up arrow enabled in onCreate; it closes the activity instead of
        // navigating to a parent.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything shows an empty options menu.
        return true;
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            // Cancelling stops further slider ticks from posting page changes after the activity
            // is destroyed.
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Timer task that runs off the main thread, so each tick posts the page change to the UI
     * thread.
     */
    private class SliderTimer extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Advances by one page and wraps at the end of urls; with three images the
                    // pages go 0, 1, 2, then back to 0.
                    if (viewPager.getCurrentItem() < urls.length - 1) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    } else {
                        viewPager.setCurrentItem(0);
                    }
                }
            });
        }
    }
}
