/*
 * Shows one shop product whose id arrives in the launching intent, and lets the user delete it or
 * open an inquiry. After onCreate builds the views, getIntentData starts two loads. getProductById
 * fetches the product XML through ShoppingUtil.signedIn, and parseProductByIdResponse turns it
 * into text rows, a price line and, through imageSlider, an auto-advancing image pager with dot
 * indicators. loadProductDetail posts the ShoppingUtil.credentials form so a WebView renders the
 * detail page. Delete asks for confirmation, calls the server and, on success, returns RESULT_OK
 * with a doReload extra and finishes; the slider Timer is shared with SliderTimer and cancelled in
 * onDestroy.
 */
package com.mobile.androidapprecharge.shopping.buyer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.mobile.androidapprecharge.CustomProgress;
import com.mobile.androidapprecharge.OnTaskDoneListener;
import com.mobile.androidapprecharge.R;
import com.mobile.androidapprecharge.ViewPagerAdapter;
import com.mobile.androidapprecharge.WebServicePost;
import com.mobile.androidapprecharge.XMLParser;
import com.mobile.androidapprecharge.clsVariables;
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

public class BuyerShowProductActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private SharedPreferences SharedPrefs;
    AlertDialog alertDialog;
    private Context mContext;
    private CustomProgress customProgress;
    private String productId;
    private Button deleteButton, editButton;
    private String productName;
    private TextView descProduct, nameProduct;
    private TextView tvProductSize, tvProductCategory, tvProductSubCategory, tvMrp, tvDiscountType, tvDiscount,
            tvTotalAmount, tvDiscountAmount, tvProductName, tvProductPrice;
    /**
     * Replaced by imageSlider with one entry per slider image; SliderTimer uses its length as the
     * wrap-around point.
     */
    private String[] urls = new String[1];
    /**
     * Stays -1 until imageSlider has parsed a response, then holds the number of slider elements.
     */
    private int imageSliderCount = -1;
    /**
     * Set by parseProductByIdResponse and read by the inquiry menu action; it is false until a
     * successful response arrives.
     */
    private boolean isProductOutOfStock;
    private View productColorView;
    private LinearLayout productColorLL;

    //slider prod
    private LinearLayout sliderDotspanel;
    /**
     * dotscount and dots are rebuilt together in imageSlider, so the page listener can index dots
     * by page position.
     */
    private int dotscount;
    private ImageView[] dots;
    private boolean doReloadParentScreen = false;
    private Timer timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_show_product);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        initViews();
        getIntentData();

    }

    /**
     * Must run before getIntentData, because the response parsers write into the views looked up
     * here.
     */
    private void initViews() {

        mContext = this;
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        //imageslider
        viewPager = findViewById(R.id.viewPager);
        sliderDotspanel = findViewById(R.id.SliderDots);

        descProduct = findViewById(R.id.tvProductDesc);

        productColorView = findViewById(R.id.productColorView);
        productColorLL = findViewById(R.id.productColorLL);

        tvProductSize = findViewById(R.id.tvProductSize);
        tvProductCategory = findViewById(R.id.tvProductCategory);
        tvProductSubCategory = findViewById(R.id.tvProductSubCategory);
        tvMrp = findViewById(R.id.tvMrp);
        tvDiscountType = findViewById(R.id.tvDiscountType);
        tvDiscount = findViewById(R.id.tvDiscount);
        tvTotalAmount = findViewById(R.id.tvTotalAmount);
        tvDiscountAmount = findViewById(R.id.tvDiscountAmount);
        tvProductName = findViewById(R.id.productNameTv);
        tvProductPrice = findViewById(R.id.productPrice);
        deleteButton = findViewById(R.id.deleteButton);
        // The lambda reads the productId and productName fields when the button is clicked, not
        // when the listener is set, so it picks up the values getIntentData stores.
        deleteButton.setOnClickListener(v -> showDeleteConfirmationDialog(productId, productName));
    }

    private void getIntentData() {
        String productId = getIntent().getStringExtra("productId");
        String productName = getIntent().getStringExtra("productName");

        // Without a productId extra nothing is requested, and the screen keeps its layout
        // defaults.
        if (productId != null) {
            this.productId = productId;
            getProductById();
            loadProductDetail();
            this.productName = productName;
        }
    }

    private void loadProductDetail() {
        try {
            // ReqMode=5 asks product.aspx for the rendered detail page; Value2 is always sent as
            // 0.
            String url = clsVariables.DomailUrl(getApplicationContext()) +
                    "product.aspx?" +
                    "ReqMode=5" +
                    "&Value1=" + productId
                    + "&Value2=0";

            WebView webView = findViewById(R.id.productDetailWebView);
            // Setting a WebViewClient keeps page navigation inside this WebView instead of handing
            // links to an external browser.
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.setHorizontalScrollBarEnabled(false);
            // postUrl sends the credentials as a POST body, so they are not added to the query
            // string.
            webView.postUrl(url, WebServicePost.form(ShoppingUtil.credentials(this)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCustomDialog(String messagetxt) {
        ViewGroup viewGroup = findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText;
        tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(view -> alertDialog.dismiss());
    }

    private void getProductById() {
        try {
            // ReqMode=2 returns the product record as XML, which parseProductByIdResponse reads.
            String url = clsVariables.DomailUrl(getApplicationContext()) + "product.aspx?" +
                    "ReqMode=2" +
                    "&Value1=" + productId;

            ShoppingUtil.signedIn(getApplicationContext(), url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    System.out.println(responseData);
                    parseProductByIdResponse(responseData);

                }

                @Override
                public void onError() {
                    Toast.makeText(getApplicationContext(), "Error!", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception e) {
        }
    }

    /**
     * Reads only the first data element, and the status must equal "Success" exactly, including
     * case. If there is no data element, nothing is shown. Any exception, for example a malformed
     * color or a non-numeric Discount, is reported through showCustomDialog with the exception
     * message.
     */
    private void parseProductByIdResponse(String result) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource inputSource = new InputSource(new ByteArrayInputStream(result.getBytes()));
            Document doc = builder.parse(inputSource);

            doc.getDocumentElement().normalize();

            NodeList listOfPersons = doc.getElementsByTagName("data");

            if (listOfPersons.getLength() > 0) {
                String strstatus, strmessage;
                Node firstPersonNode = listOfPersons.item(0);
                Element firstPersonElement = (Element) firstPersonNode;

                strstatus = ShoppingUtil.getValue("status", firstPersonElement);
                strmessage = ShoppingUtil.getValue("message", firstPersonElement);

                if (strstatus.equals("Success")) {
                    // The same response text is parsed a second time by imageSlider for its slider
                    // elements.
                    imageSlider(result);
                    // Getting data of all tag by Element Class
                    String ProductName = ShoppingUtil.getValue("ProductName", firstPersonElement);
                    String Description = ShoppingUtil.getValue("Description", firstPersonElement);
                    String Category = ShoppingUtil.getValue("Category", firstPersonElement);
                    String subcategory = ShoppingUtil.getValue("subcategory", firstPersonElement);
                    String MRP = ShoppingUtil.getValue("MRP", firstPersonElement);
                    String Discounttype = ShoppingUtil.getValue("Discounttype", firstPersonElement);
                    String Discount = ShoppingUtil.getValue("Discount", firstPersonElement);
                    String DiscountAmount = ShoppingUtil.getValue("DiscountAmount", firstPersonElement);
                    String TotalAmount = ShoppingUtil.getValue("TotalAmount", firstPersonElement);
                    ShoppingUtil.getValue("ProductStatus", firstPersonElement);
                    String Size = ShoppingUtil.getValue("Size", firstPersonElement);
                    String PColor = ShoppingUtil.getValue("PColor", firstPersonElement);
                    ShoppingUtil.getValue("Details", firstPersonElement);
                    String isOutOfStock = ShoppingUtil.getValue("isOutOfStock", firstPersonElement);

                    setTitle(ProductName);
                    if (!Description.equals(""))
                        descProduct.setText(Description);
                    else
                        findViewById(R.id.productDescriptionLL).setVisibility(View.GONE);

                    // Any letter case of "yes" marks the product out of stock; any other value,
                    // including an empty one, counts as in stock.
                    if (isOutOfStock.equalsIgnoreCase("yes")) {
                        findViewById(R.id.ivOutOfStock).setVisibility(View.VISIBLE);
                        isProductOutOfStock = true;
                    } else {
                        isProductOutOfStock = false;
                        findViewById(R.id.ivOutOfStock).setVisibility(View.GONE);
                    }

                    if (!PColor.equals("")) {
                        productColorLL.setVisibility(View.VISIBLE);
                        // Color.parseColor accepts forms like "#RRGGBB" or a color name; any other
                        // text throws and ends up in the catch dialog.
                        productColorView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(PColor)));
                    } else
                        productColorLL.setVisibility(View.GONE);

                    if (!Category.equals("")) {
                        tvProductCategory.setText(Category);
                    } else
                        findViewById(R.id.productCategoryLL).setVisibility(View.GONE);
                    if (!subcategory.equals("")) {
                        tvProductSubCategory.setText(subcategory);
                    } else
                        findViewById(R.id.productSubCategoryLL).setVisibility(View.GONE);
                    if (!Size.equals("")) {
                        // Size is rendered as HTML, so markup sent by the server is formatted
                        // rather than shown as text.
                        tvProductSize.setText(Html.fromHtml("" + Size));
                    } else
                        findViewById(R.id.productSizeLL).setVisibility(View.GONE);
                    tvMrp.setText("\u20B9 " + MRP);

                    // An empty Discount is checked first, because Double.parseDouble("") would
                    // throw; "0" or a negative value also counts as no discount.
                    if (!Discount.equals("") && Double.parseDouble(Discount) > 0) {
                        tvDiscount.setText(Discount);
                    } else {
                        findViewById(R.id.discountLL).setVisibility(View.GONE);
                        findViewById(R.id.discountTypeLL).setVisibility(View.GONE);
                        findViewById(R.id.discountAmountLL).setVisibility(View.GONE);
                        findViewById(R.id.mrpLL).setVisibility(View.GONE);
                    }

                    tvDiscountType.setText(Discounttype);
                    tvDiscountAmount.setText("\u20B9 " + DiscountAmount);
                    tvTotalAmount.setText("\u20B9 " + TotalAmount);

                    findViewById(R.id.discountLL).setVisibility(View.GONE);
                    findViewById(R.id.discountTypeLL).setVisibility(View.GONE);
                    findViewById(R.id.discountAmountLL).setVisibility(View.GONE);
                    findViewById(R.id.mrpLL).setVisibility(View.GONE);
                    findViewById(R.id.totalAmountLL).setVisibility(View.GONE);

                    if (!Discount.equals("") && Double.parseDouble(Discount) > 0) {
                        String strDiscount;
                        // Any discount type other than "Rs." (ignoring case) is shown as a
                        // percentage. For example, Discount "10" with type "%" gives "10%", while
                        // type "Rs." gives "₹10".
                        if (!Discounttype.equalsIgnoreCase("Rs."))
                            strDiscount = "<font color='#4CAF50'>" + removeZeroFromDouble(Discount) + "%</font>";
                        else
                            strDiscount = "<font color='#4CAF50'>" + "\u20B9" + removeZeroFromDouble(Discount) + "</font>";

                        String strMrp = "<strike><font color='#9E9E9E'>"
                                + "\u20B9" + removeZeroFromDouble(MRP) + "</font></strike>";

                        String strSellingPrice = "<font color='#9c27b0'>"
                                + "\u20B9" + removeZeroFromDouble(TotalAmount) + "</font>";
                        // Builds a line of green discount, struck-through grey MRP and purple
                        // selling price, for example "10%  ₹500  ₹450".
                        String str = strDiscount + "  " + strMrp + "  " + strSellingPrice;

                        findViewById(R.id.discountArrowImageView).setVisibility(View.VISIBLE);
                        tvProductPrice.setText(Html.fromHtml(str));

                    } else {
                        String strSellingPrice = "<font color='#9c27b0'>"
                                + "\u20B9" + removeZeroFromDouble(TotalAmount) + "</font>";
                        findViewById(R.id.discountArrowImageView).setVisibility(View.GONE);
                        tvProductPrice.setText(Html.fromHtml(strSellingPrice));
                    }
                    tvProductName.setSingleLine(false);
                    tvProductName.setText(productName);
                } else {
                    showCustomDialog(strmessage);
                }
            }
        } catch (Exception e) {
            showCustomDialog(e.getMessage());
        }
    }


    /**
     * Drops the fraction when the value is a whole number. For example, "250.0" gives 250.0 % 1 ==
     * 0, so it returns "250"; "99.5" is returned unchanged. Empty or non-numeric input throws
     * NumberFormatException to the caller.
     */
    public static String removeZeroFromDouble(String d) {
        double value = Double.parseDouble(d);
        if (value % 1 == 0)
            return String.valueOf((int) value);
        else
            return d;
    }

    /**
     * Collects the sliderimage value of every slider element into urls. It shows the pager with
     * one dot per image, or hides both the pager and the dots when there are none. Exceptions are
     * only printed, so a bad slider section leaves the rest of the product display intact.
     */
    private void imageSlider(String response) {
        try {
            XMLParser parser = new XMLParser();
            Document doc = parser.getDomElement(response);// getting DOM element

            NodeList nl = doc.getElementsByTagName("slider");
            int count = nl.getLength();
            urls = new String[count];
            imageSliderCount = nl.getLength();
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                String image = parser.getValue(e, "sliderimage");
                urls[i] = image;
            }
            System.out.println("slidercount: " + imageSliderCount);
            if (imageSliderCount > 0) {
                viewPager.setVisibility(View.VISIBLE);
                sliderDotspanel.setVisibility(View.VISIBLE);
                // Clears dots left from an earlier call, so repeated parses don't stack extra
                // indicators.
                if (sliderDotspanel.getChildCount() > 0) {
                    sliderDotspanel.removeAllViews();
                }
                ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(this, urls);
                viewPager.setAdapter(viewPagerAdapter);


                dotscount = nl.getLength();
                dots = new ImageView[dotscount];

                for (int i = 0; i < dotscount; i++) {

                    dots[i] = new ImageView(this);
                    dots[i].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.non_active_dot));

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    // LayoutParams margins are in pixels, so the dot spacing changes with screen
                    // density.
                    params.setMargins(8, 0, 8, 0);

                    sliderDotspanel.addView(dots[i], params);

                }

                // Safe to index 0 here, because this branch runs only when at least one slider
                // element exists.
                dots[0].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.active_dot));

                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                        // Every dot is reset before the selected one is highlighted, so exactly
                        // one dot is active after each page change.
                        for (int i = 0; i < dotscount; i++) {
                            dots[i].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.non_active_dot));
                        }

                        dots[position].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.active_dot));

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                timer = new Timer();
                // The first advance comes 4 seconds after setup, then one every 6 seconds.
                timer.scheduleAtFixedRate(new SliderTimer(), 4000, 6000);
            } else {
                viewPager.setVisibility(View.GONE);
                sliderDotspanel.setVisibility(View.GONE);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops SliderTimer from posting page changes after the activity is destroyed;
        // timer is null when no slider images were found.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * TimerTask.run executes on the Timer's background thread, so the page change is posted with
     * runOnUiThread because ViewPager must be touched on the UI thread.
     */
    private class SliderTimer extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Advances one page and wraps to the first after the last. With 3 urls, pages
                    // go 0, 1, 2, 0.
                    if (viewPager.getCurrentItem() < urls.length - 1) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    } else {
                        viewPager.setCurrentItem(0);
                    }
                }
            });

        }
    }

    private void showDeleteConfirmationDialog(String id, String itemName) {
        new AlertDialog.Builder(this)
                .setTitle("Delete")
                .setMessage("Are you sure you want to delete " + itemName + "?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Handle the "Yes" button click
                        deleteProduct(id);
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * ReqMode=6 asks the server to delete the product. The progress dialog opened here is hidden
     * on every path: in onError, in the catch block, or at the start of parseProductDeleteResult.
     */
    private void deleteProduct(String id) {
        try {
            customProgress = CustomProgress.getInstance();
            customProgress.showProgress(this, getString(R.string.app_name), false);

            String FEED_URL = clsVariables.DomailUrl(this) +
                    "product.aspx?" +
                    "ReqMode=6" +
                    "&Value1=" + id;

            ShoppingUtil.signedIn(this, FEED_URL, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    System.out.println("Product delete " + responseData);
                    parseProductDeleteResult(responseData);

                }

                @Override
                public void onError() {
                    Toast.makeText(mContext, "Error!", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            }).execute();
        } catch (Exception ex) {
            customProgress.hideProgress();
            Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    private void parseProductDeleteResult(String result) {
        // Hidden before parsing, so the spinner goes away even when the response is malformed.
        customProgress.hideProgress();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource inputSource = new InputSource(new ByteArrayInputStream(result.getBytes()));
            Document doc = builder.parse(inputSource);

            doc.getDocumentElement().normalize();

            NodeList listOfPersons = doc.getElementsByTagName("data");

            if (listOfPersons.getLength() > 0) {
                String strstatus, strmessage;
                Node firstPersonNode = listOfPersons.item(0);
                Element firstPersonElement = (Element) firstPersonNode;

                strstatus = ShoppingUtil.getValue("status", firstPersonElement);
                strmessage = ShoppingUtil.getValue("message", firstPersonElement);

                if (strstatus.equals("Success")) {
                    Toast.makeText(mContext, strmessage, Toast.LENGTH_SHORT).show();
                    // The doReload extra with RESULT_OK lets the screen that started this one know
                    // that it should refresh its product list.
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("doReload", true);
                    setResult(RESULT_OK, resultIntent);
                    finish();

                } else {
                    showCustomDialog(strmessage);
                }
            }
        } catch (Exception ex) {
            showCustomDialog(ex.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_buyer_show_product_app_bar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_inquiry) {
            // The flag comes from the last parsed response; before any response arrives it is
            // false, so the inquiry sheet opens.
            if (isProductOutOfStock) {
                Toast.makeText(mContext, "Product is out of stock", Toast.LENGTH_SHORT).show();
            } else {
                SharedPreferences.Editor editor = SharedPrefs.edit();
                // The product id is written to MyPrefs under mProductId before the bottom sheet is
                // shown; apply updates the in-memory preferences immediately and writes to disk in
                // the background.
                editor.putString("mProductId", productId);
                editor.apply();
                ShopInquiryBottomSheet bottomSheetFragment = new ShopInquiryBottomSheet();
                bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
