/*
 * Runs a live product search: each edit of the search field with at least two characters sends a
 * ReqMode 7 query to the product endpoint, and the XML reply is turned into item models shown in a
 * RecyclerView. onCreate calls initViews before attaching the text watcher, because the watcher's
 * callbacks use the views and preferences it binds. getProduct starts a fresh list and an async
 * web call. Its callback parses only when the reply is non-empty and the query still matches the
 * field. parseResult either fills the list and shows it, or reads a status block and shows the
 * empty-state panel on failure.
 */
package com.mobile.androidapprecharge.shopping;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.androidapprecharge.OnTaskDoneListener;
import com.mobile.androidapprecharge.R;
import com.mobile.androidapprecharge.WebService;
import com.mobile.androidapprecharge.clsVariables;
import com.mobile.androidapprecharge.shopping.adapter.SearchProductAdapter;
import com.mobile.androidapprecharge.shopping.model.ModelCategoryInnerItem;
import com.mobile.androidapprecharge.shopping.util.ShoppingUtil;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SearchProductActivity extends AppCompatActivity {
    /**
     * Replaced on every getProduct call and cleared again in parseResult; the adapter receives
     * this same list object, so at parse time it is always the list of the latest request.
     */
    private ArrayList<ModelCategoryInnerItem> categoryInnerItemArrayList;
    private RecyclerView searchedProductRCV;
    private EditText searchField;
    private ImageView searchIcon;
    private SharedPreferences SharedPrefs;
    private LinearLayout noProductFoundLL;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_product);
        overridePendingTransition(R.anim.right_move,R.anim.move_left);
        setTitle("Search Product");
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        initViews();

        searchField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {


                // Below two characters both panels are hidden and no request is sent; for example
                // "a" shows nothing while "ab" triggers a search, and clearing the field hides
                // everything.
                if (s.length() < 2) {

                    noProductFoundLL.setVisibility(View.GONE);
                    searchedProductRCV.setVisibility(View.GONE);


                } else {
                    try {
                        // Concatenating with "" takes a String snapshot of the current text, which
                        // the reply callback later compares with the live field.
                        getProduct(s + "");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

    }

    private void getProduct(String search) {
        categoryInnerItemArrayList = new ArrayList<>();
        try {
            // The query is URL-encoded as UTF-8 so spaces and symbols reach the server intact; for
            // example "red shoe" is sent as Value1=red+shoe.
            String FEED_URL = clsVariables.DomailUrl(getApplicationContext()) + "product.aspx?"
                    + "ReqMode=" + 7 +"&Value1=" + URLEncoder.encode(search, "UTF-8");

            WebService webClass = ShoppingUtil.signedIn(this.getApplicationContext(), FEED_URL, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {

                    // A reply is dropped if it is empty or if the user has typed on since it was
                    // requested; for example a reply for "sh" arriving after the field reads "sho"
                    // is ignored, so stale results never overwrite newer ones.
                    if(!responseData.equalsIgnoreCase("") && search.equals(searchField.getText().toString())) {
                        parseResult(responseData);
                    }
                    System.out.println(responseData);
                }
                @Override
                public void onError() {
                    // Only a toast is shown here; the previous results and panel visibility stay
                    // as they were.
                    Toast.makeText(getApplicationContext(),"Error!", Toast.LENGTH_SHORT).show();
                }
            });
            webClass.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void parseResult(String result) {

        try {

            categoryInnerItemArrayList.clear();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Reject DOCTYPE declarations so the response cannot pull in external entities
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // feature not supported by this parser
            }
            Document doc = factory.newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
            doc.getDocumentElement().normalize();

            // Each "Recharge" element is one product, read from its Id, PName, SubCategoryName and
            // Image children; the "" + prefix below would store a null value as the text "null".
            NodeList listOfPersons = doc.getElementsByTagName("Recharge");
            if (listOfPersons.getLength() > 0) {
                for (int i = 0; i < listOfPersons.getLength(); i++) {
                    Node firstPersonNode = listOfPersons.item(i);
                    if (firstPersonNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element firstPersonElement = (Element) firstPersonNode;

                        String Id = ShoppingUtil.getValue("Id", firstPersonElement);
                        String PName = ShoppingUtil.getValue("PName", firstPersonElement);
                        String SubCategoryName = ShoppingUtil.getValue("SubCategoryName", firstPersonElement);
                        String Image = ShoppingUtil.getValue("Image", firstPersonElement);


                        ModelCategoryInnerItem model = new ModelCategoryInnerItem();
                        model.setId("" + Id);
                        model.setTitle("" + PName);
                        model.setCategoryName("" + SubCategoryName);
                        model.setImage("" + Image);
                        categoryInnerItemArrayList.add(model);
                    }

                }


                searchedProductRCV.setVisibility(View.VISIBLE);
                noProductFoundLL.setVisibility(View.INVISIBLE);

                // A new layout manager and adapter are set on every successful reply, replacing
                // the previous ones rather than updating them.
                searchedProductRCV.setLayoutManager(new LinearLayoutManager(this));
                // Usertype is read from the MyPrefs preferences loaded in initViews and is null
                // when that key was never stored.
                SearchProductAdapter searchProductAdapter = new SearchProductAdapter(getApplicationContext(), categoryInnerItemArrayList,SharedPrefs.getString("Usertype", null));
                searchedProductRCV.setAdapter(searchProductAdapter);

            } else {

                // With no products, the reply is read as "data" elements carrying status and
                // message; only a status of "failure", in any letter case, shows the empty-state
                // panel, and any other status leaves visibility unchanged.
                NodeList data = doc.getElementsByTagName("data");
                if (data.getLength() > 0) {
                    for (int i = 0; i < data.getLength(); i++) {
                        Node firstPersonNode = data.item(i);
                        if (firstPersonNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element firstPersonElement = (Element) firstPersonNode;
                            String message = ShoppingUtil.getValue("message", firstPersonElement);
                            String status = ShoppingUtil.getValue("status", firstPersonElement);
                            if (status.equalsIgnoreCase("failure")) {
                                noProductFoundLL.setVisibility(View.VISIBLE);
                                searchedProductRCV.setVisibility(View.GONE);
                            }
                            System.out.println(message);
                        }
                    }
                }
            }

        } catch (Exception ex) {
            // Any parse or view failure is printed and swallowed, leaving the screen as it was
            // before the reply.
            ex.printStackTrace();
        }
    }


    private void initViews() {
        // Must run before the text watcher fires, since parseResult reads Usertype from these
        // preferences.
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        searchField = findViewById(R.id.searchEditText);
        searchIcon = findViewById(R.id.img_search_helper);
        searchedProductRCV = findViewById(R.id.searchedProductRCV);
        noProductFoundLL = findViewById(R.id.noProductFoundLL);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so no menu entries appear while the action
        // bar's Up button still works.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up arrow enabled in onCreate finishes this activity, returning to the screen
                // that opened it.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
