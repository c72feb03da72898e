/*
 * Lets the user filter product inquiries by a from/to date, a category and a subcategory, fetches
 * matching inquiries from the server as XML and lists them in a RecyclerView where each row can
 * open an update sheet. onCreate wires the views, sets both dates to the current day and requests
 * the category list. Choosing a category loads its subcategories. Choosing a subcategory, picking
 * a date or pressing search runs the ReqMode=1 inquiry query from the shared filter fields. An
 * update sent from the bottom sheet goes out as a separate request, and a "Success" reply reruns
 * that same query; each request shows the shared progress dialog first, and its callback or parser
 * hides it.
 */
package com.mobile.androidapprecharge.shopping;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.androidapprecharge.CustomProgress;
import com.mobile.androidapprecharge.OnTaskDoneListener;
import com.mobile.androidapprecharge.R;
import com.mobile.androidapprecharge.StateItem;
import com.mobile.androidapprecharge.clsVariables;
import com.mobile.androidapprecharge.shopping.adapter.InquiresAdapter;
import com.mobile.androidapprecharge.shopping.buyer.OnUpdateInquiry;
import com.mobile.androidapprecharge.shopping.buyer.UpdateInquiryBottomSheet;
import com.mobile.androidapprecharge.shopping.model.ModelProductInquiry;
import com.mobile.androidapprecharge.shopping.util.ShoppingUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ProductInquiriesActivity extends AppCompatActivity {
    /**
     * Backs the From date, while myCalendar2 backs the To date; both start at the current date and
     * time, and the picker writes into them in place, so reopening a picker starts from the last
     * choice.
     */
    private final Calendar myCalendar = Calendar.getInstance();
    private final Calendar myCalendar2 = Calendar.getInstance();
    private SharedPreferences SharedPrefs;
    private EditText etFromDate, etToDate;
    private CustomProgress customProgress;
    private ArrayList<StateItem> productCategoryList, productSubCategoryList;
    private ArrayAdapter<StateItem> categoryAdapter, subCategoryAdapter;
    private Spinner spProductCategory, spProductSubCategory;
    /**
     * Filter state read by getProductInquiriesReqMode1 when it builds the query; each is "" until
     * set, and the placeholder spinner rows also carry the id "", so an unset filter goes out as
     * an empty ValueN parameter.
     */
    private String selectedCategoryId = "", selectedSubCategoryId = "", fromDateString = "", toDateString = "";
    private RecyclerView inquiriesRCView;
    private Button searchButton;
    /**
     * Holds the dialog most recently built by showCustomDialog; each call replaces it.
     */
    AlertDialog alertDialog;
    private ImageView catArrowIV, subCatArrowIV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_inquiries);
        setTitle(getResources().getString(R.string.product_inquiries));
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // One progress instance serves every request in this screen: each request shows it, and
        // each of its completion paths must hide it or the dialog stays up.
        customProgress = CustomProgress.getInstance();

        // initViews must run first because setInitialDates and setupDatePickers use the EditText
        // fields it assigns and would throw NullPointerException before it.
        initViews();
        setInitialDates();
        setupDatePickers();
        getCategoryList();

        spProductCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions map directly onto productCategoryList because that list and the
                // adapter share the same list, with the placeholder at index 0; choosing the
                // placeholder still triggers a subcategory request with an empty id.
                selectedCategoryId = productCategoryList.get(position).getId();
                getSubCategoryList(selectedCategoryId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spProductSubCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing any subcategory row, placeholder included, immediately reruns the
                // inquiry search with the current dates and category.
                selectedSubCategoryId = productSubCategoryList.get(position).getId();
                getProductInquiriesReqMode1();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The arrow images only open their spinner's dropdown, so the whole row acts as the
        // spinner control.
        catArrowIV.setOnClickListener(v -> spProductCategory.performClick());
        subCatArrowIV.setOnClickListener(v -> spProductSubCategory.performClick());
        searchButton.setOnClickListener(v -> getProductInquiriesReqMode1());
    }

    private void initViews() {
        etFromDate = findViewById(R.id.etFrom);
        etToDate = findViewById(R.id.etTo);
        spProductCategory = findViewById(R.id.spCategory);
        spProductSubCategory = findViewById(R.id.spSubCategory);
        inquiriesRCView = findViewById(R.id.inquiryiesRCView);
        searchButton = findViewById(R.id.inquirySearchButton);
        catArrowIV = findViewById(R.id.imgCatArrow);
        subCatArrowIV = findViewById(R.id.imgSubCatArrow);
    }

    private void getCategoryList() {
        customProgress.showProgress(ProductInquiriesActivity.this, getString(R.string.app_name), false);

        try {
            // ReqMode=3 asks gettypelist.aspx for the category list; the reply is parsed in
            // parseProductCategory, which also hides the progress dialog.
            String url = clsVariables.DomailUrl(getApplicationContext()) +
                    "gettypelist.aspx?" +
                    "ReqMode=3";

            ShoppingUtil.signedIn(getApplicationContext(), url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    parseProductCategory(responseData);
                }

                @Override
                public void onError() {
                    Toast.makeText(ProductInquiriesActivity.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            }).execute();

        } catch (Exception e) {
            // Covers exceptions thrown while building or starting the request; a request that
            // fails later reports through onError instead.
            Log.d("responseData", "error " + e);
            customProgress.hideProgress();
            showCustomDialog(e.getMessage());
        }
    }

    private void parseProductCategory(String result) {
        productCategoryList = new ArrayList<>();
        // The placeholder takes index 0, so real categories start at index 1 and spinner positions
        // match list indices one to one.
        productCategoryList.add(new StateItem("Select Category", ""));

        try {
            Document doc = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder()
                    .parse(new InputSource(new ByteArrayInputStream(result.getBytes())));

            doc.getDocumentElement().normalize();

            NodeList listOfRecharges = doc.getElementsByTagName("Recharge");
            // With zero Recharge elements no adapter is set, so the spinner keeps whatever it
            // showed before, and the new list, holding only the placeholder, is not displayed.
            if (listOfRecharges.getLength() > 0) {
                for (int s = 0; s < listOfRecharges.getLength(); s++) {
                    Node rechargeNode = listOfRecharges.item(s);
                    if (rechargeNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element rechargeElement = (Element) rechargeNode;

                        String CategoryId = ShoppingUtil.getValue("CategoryId", rechargeElement);
                        String CategoryName = ShoppingUtil.getValue("CategoryName", rechargeElement);

                        productCategoryList.add(new StateItem(CategoryName, CategoryId));
                    }
                }

                // ArrayAdapter renders each StateItem with its toString in both the closed spinner
                // and its dropdown.
                categoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, productCategoryList);
                categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spProductCategory.setAdapter(categoryAdapter);
            }
            customProgress.hideProgress();
        } catch (Exception ex) {
            System.out.println("Add product category error " + ex.getMessage());
            customProgress.hideProgress();
            showCustomDialog(ex.getMessage());
            ex.printStackTrace();
        }
    }

    private void getSubCategoryList(String categoryId) {
        customProgress.showProgress(ProductInquiriesActivity.this, getString(R.string.app_name), false);

        try {
            String url = clsVariables.DomailUrl(getApplicationContext()) +
                    "gettypelist.aspx?" +
                    "ReqMode=4" +
                    "&Value1=" + categoryId;

            ShoppingUtil.signedIn(getApplicationContext(), url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    parseProductSubCategory(responseData);
                }

                @Override
                public void onError() {
                    Toast.makeText(ProductInquiriesActivity.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            }).execute();

        } catch (Exception e) {
            Log.d("responseData", "error " + e);
            customProgress.hideProgress();
            showCustomDialog(e.getMessage());
        }
    }

    private void parseProductSubCategory(String result) {
        productSubCategoryList = new ArrayList<>();
        productSubCategoryList.add(new StateItem("Select Sub Category", ""));

        try {
            Document doc = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder()
                    .parse(new InputSource(new ByteArrayInputStream(result.getBytes())));

            doc.getDocumentElement().normalize();

            NodeList listOfRecharges = doc.getElementsByTagName("Recharge");
            if (listOfRecharges.getLength() > 0) {
                for (int s = 0; s < listOfRecharges.getLength(); s++) {
                    Node rechargeNode = listOfRecharges.item(s);
                    if (rechargeNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element rechargeElement = (Element) rechargeNode;

                        String SubCategoryId = ShoppingUtil.getValue("SubCategoryId", rechargeElement);
                        String SubCategoryName = ShoppingUtil.getValue("SubCategoryName", rechargeElement);

                        productSubCategoryList.add(new StateItem(SubCategoryName, SubCategoryId));
                    }
                }
            }

            // Unlike the category parser, the adapter is replaced even when no Recharge elements
            // arrive, so a category without subcategories clears out the old entries and shows
            // only "Select Sub Category".
            subCategoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, productSubCategoryList);
            subCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spProductSubCategory.setAdapter(subCategoryAdapter);

            customProgress.hideProgress();
        } catch (Exception ex) {
            System.out.println("Add product category error " + ex.getMessage());
            customProgress.hideProgress();
            showCustomDialog(ex.getMessage());
            ex.printStackTrace();
        }
    }

    private void getProductInquiriesReqMode1() {
        try {
            customProgress.showProgress(ProductInquiriesActivity.this, getString(R.string.app_name), false);

            // Value1 and Value2 are the dd-MM-yyyy strings built by formatDate, and Value3 and
            // Value4 are the selected ids, which may be empty; nothing checks that the from date
            // is on or before the to date.
            String FEED_URL = clsVariables.DomailUrl(this) +
                    "productenquiry.aspx?" +
                    "ReqMode=1" +
                    "&Value1=" + fromDateString +
                    "&Value2=" + toDateString +
                    "&Value3=" + selectedCategoryId +
                    "&Value4=" + selectedSubCategoryId;

            ShoppingUtil.signedIn(this, FEED_URL, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    parseProductInquiries(responseData);
                }

                @Override
                public void onError() {
                    Toast.makeText(ProductInquiriesActivity.this, "Error!", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
            customProgress.hideProgress();
            showCustomDialog(e.getMessage());
        }
    }

    private void parseProductInquiries(String result) {
        List<ModelProductInquiry> inquiryList = new ArrayList<>();
        // Resets the view to list mode before parsing, so an earlier "no data" state does not
        // stick; if parsing throws, the list stays visible with its previous adapter.
        findViewById(R.id.noDataFoundTV).setVisibility(View.GONE);
        inquiriesRCView.setVisibility(View.VISIBLE);

        try {
            Document doc = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder()
                    .parse(new InputSource(new ByteArrayInputStream(result.getBytes())));

            doc.getDocumentElement().normalize();
            NodeList listOfRecharges = doc.getElementsByTagName("Recharge");
            String UserName, PName, Category, subCategory, MRP, Discounttype, Discount, TotalAmount, Date, UpdateDate, TotalCount, Status, Id;

            inquiryList.clear();

            // Each Recharge element becomes one ModelProductInquiry; non-element nodes are
            // skipped, and a missing child tag yields whatever ShoppingUtil.getValue returns for
            // it.
            for (int i = 0; i < listOfRecharges.getLength(); i++) {
                Node rechargeNode = listOfRecharges.item(i);

                if (rechargeNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element rechargeElement = (Element) rechargeNode;

                    UserName = ShoppingUtil.getValue("UserName", rechargeElement);
                    PName = ShoppingUtil.getValue("PName", rechargeElement);
                    Category = ShoppingUtil.getValue("Category", rechargeElement);
                    subCategory = ShoppingUtil.getValue("subCategory", rechargeElement);
                    MRP = ShoppingUtil.getValue("MRP", rechargeElement);
                    Discounttype = ShoppingUtil.getValue("Discounttype", rechargeElement);
                    Discount = ShoppingUtil.getValue("Discount", rechargeElement);
                    TotalAmount = ShoppingUtil.getValue("TotalAmount", rechargeElement);
                    Date = ShoppingUtil.getValue("Date", rechargeElement);
                    UpdateDate = ShoppingUtil.getValue("UpdateDate", rechargeElement);
                    TotalCount = ShoppingUtil.getValue("TotalCount", rechargeElement);
                    Status = ShoppingUtil.getValue("Status", rechargeElement);
                    Id = ShoppingUtil.getValue("Id", rechargeElement);

                    ModelProductInquiry inquiry = new ModelProductInquiry();
                    inquiry.setUsername(UserName);
                    inquiry.setPName(PName);
                    inquiry.setCategory(Category);
                    inquiry.setSubCategory(subCategory);
                    inquiry.setMRP(MRP);
                    inquiry.setDiscountType(Discounttype);
                    inquiry.setDiscount(Discount);
                    inquiry.setTotalAmount(TotalAmount);
                    inquiry.setDate(Date);
                    inquiry.setUpdateDate(UpdateDate);
                    inquiry.setTotalCount(TotalCount);
                    inquiry.setStatus(Status);
                    inquiry.setId(Id);

                    inquiryList.add(inquiry);
                }
            }

            // An empty result, whether the reply had no Recharge elements or none were elements,
            // swaps the list for the noDataFoundTV message.
            if (inquiryList.isEmpty()) {
                findViewById(R.id.noDataFoundTV).setVisibility(View.VISIBLE);
                inquiriesRCView.setVisibility(View.GONE);
            } else {
                inquiriesRCView.setLayoutManager(new LinearLayoutManager(this));
                // A new layout manager and adapter are installed on every search; the row callback
                // passes the product name, username and inquiry id on to showUpdateBottomSheet.
                InquiresAdapter adapter = new InquiresAdapter(inquiryList, (productName, username, inquiryId) -> showUpdateBottomSheet(productName, username, inquiryId));
                inquiriesRCView.setAdapter(adapter);
            }

            customProgress.hideProgress();
        } catch (Exception e) {
            e.printStackTrace();
            customProgress.hideProgress();
            showCustomDialog(e.getMessage());
        }
    }

    private void showUpdateBottomSheet(String productName, String username, String inquiryId) {
        try {
            // Builds the ReqMode=2 update URL for this one inquiry and hands it to the sheet;
            // whatever URL the sheet passes back through onClick is requested as is by
            // productInquiryReqMode2.
            String FEED_URL = clsVariables.DomailUrl(this) +
                    "productenquiry.aspx?" +
                    "ReqMode=2" +
                    "&Value1=" + inquiryId;

            UpdateInquiryBottomSheet bottomSheet = new UpdateInquiryBottomSheet(
                    productName, username, inquiryId, FEED_URL, new OnUpdateInquiry() {
                @Override
                public void onClick(String url) {
                    productInquiryReqMode2(url);
                }
            });

            // Shown through the support fragment manager.
            bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
        } catch (Exception e) {
            showCustomDialog(e.getMessage());
        }
    }

    private void setupDatePickers() {
        // The boolean tells showDatePicker which date string a pick updates: true for From and
        // false for To.
        etFromDate.setOnClickListener(v -> showDatePicker(myCalendar, etFromDate, true));
        etToDate.setOnClickListener(v -> showDatePicker(myCalendar2, etToDate, false));
    }

    private void setInitialDates() {
        // Both calendars start at the current day, so the two fields show the same date and the
        // first search covers that single day.
        fromDateString = formatDate(myCalendar);
        toDateString = formatDate(myCalendar2);
        etFromDate.setText(fromDateString);
        etToDate.setText(toDateString);
    }

    private void showDatePicker(Calendar calendar, EditText editText, boolean isFromDate) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this,
                (view, year, month, day) -> {
                    // Writing the picked fields into the shared Calendar keeps the calendar and
                    // the text field in step; the time-of-day fields keep their earlier values.
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, day);

                    String selectedDate = formatDate(calendar);
                    editText.setText(selectedDate);

                    if (isFromDate) {
                        fromDateString = selectedDate;
                    } else {
                        toDateString = selectedDate;
                    }

                    // Every date pick immediately reruns the search with the other filters
                    // unchanged.
                    getProductInquiriesReqMode1();
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        // Blocks future days; no minimum is set, so the From date can still be later than the To
        // date.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    private String formatDate(Calendar calendar) {
        String day = String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH is zero-based, hence the +1; day 7 of MONTH 0 becomes "07-01-" followed
        // by the year, padded with %02d to two digits for day and month.
        String month = String.format("%02d", calendar.get(Calendar.MONTH) + 1);
        int year = calendar.get(Calendar.YEAR);
        return day + "-" + month + "-" + year;
    }

    private void showCustomDialog(String messagetxt) {
        // The content view serves only as the parent for resolving layout parameters; inflate
        // receives false, so the dialog view is not attached to it.
        ViewGroup viewGroup = findViewById(android.R.id.content);

        // Inflate the dialog layout
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        // Find views within the inflated layout
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        // Build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        // Overwrites the field each time, so it always points at the newest dialog.
        alertDialog = builder.create();
        alertDialog.show();

        // Dismiss the dialog on OK
        buttonOk.setOnClickListener(view -> {
            // The builder's default cancelable setting also lets back or an outside tap close the
            // dialog without this button.
            alertDialog.dismiss();
        });
    }

    private void productInquiryReqMode2(String url) {
        try {
            customProgress.showProgress(this, getString(R.string.app_name), false);
            ShoppingUtil.signedIn(this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    parseProductInquiryReqMode2(responseData);
                }

                @Override
                public void onError() {
                    Toast.makeText(ProductInquiriesActivity.this, "Error!", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            }).execute();
        } catch (Exception e) {
            // Unlike the other request methods, a failure while starting this request is reported
            // with a Toast instead of the custom dialog.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            customProgress.hideProgress();
        }
    }

    private void parseProductInquiryReqMode2(String responseData) {
        String strstatus, strmessage;
        try {
            Document doc = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder()
                    .parse(new InputSource(new ByteArrayInputStream(responseData.getBytes())));

            doc.getDocumentElement().normalize();

            // The ReqMode=2 reply carries its result in the first <data> element, as a status and
            // a message child.
            NodeList listOfPersons = doc.getElementsByTagName("data");

            if (listOfPersons.getLength() > 0) {
                Node firstPersonNode = listOfPersons.item(0);

                // Retrieve information from the <data> element
                Element firstPersonElement = (Element) firstPersonNode;

                strstatus = ShoppingUtil.getValue("status", firstPersonElement);
                strmessage = ShoppingUtil.getValue("message", firstPersonElement);

                // The match is exact and case-sensitive; on success the list is refetched with the
                // current filters, and that call shows the progress dialog again after it is
                // hidden here.
                if (strstatus.equals("Success")) {
                    customProgress.hideProgress();
                    Toast.makeText(this, strmessage, Toast.LENGTH_SHORT).show();
                    getProductInquiriesReqMode1();
                } else {
                    customProgress.hideProgress();
                    // Any other status shows the server's message in the dialog and leaves the
                    // list as it is.
                    showCustomDialog(strmessage);
                }
            } else {
                // A reply with no <data> element only hides the progress dialog, with no message
                // to the user.
                customProgress.hideProgress();
            }
        } catch (Exception e) {
            customProgress.hideProgress();
            showCustomDialog(e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow enabled in onCreate closes this activity and returns to the
        // previous screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
