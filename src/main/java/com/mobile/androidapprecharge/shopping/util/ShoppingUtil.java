package com.mobile.androidapprecharge.shopping.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mobile.androidapprecharge.OnTaskDoneListener;
import com.mobile.androidapprecharge.WebService;
import com.mobile.androidapprecharge.WebServicePost;
import com.mobile.androidapprecharge.XMLParser;
import com.mobile.androidapprecharge.shopping.model.ModelCategoryInnerItem;
import com.mobile.androidapprecharge.shopping.model.ModelCategoryItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ShoppingUtil {

    /** The text of the first tag in element, or "" when it has none. */
    public static String getValue(String tag, Element element) {
        return new XMLParser().getValue(element, tag);
    }

    /** The signed-in user's UserName and Password from MyPrefs, as a request's form. */
    public static HashMap<String, String> credentials(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        HashMap<String, String> form = new HashMap<>();
        form.put("UserName", prefs.getString("Username", null));
        form.put("Password", prefs.getString("Password", null));
        return form;
    }

    /** A request to url that posts the signed-in user's credentials, so they stay out of the address. */
    public static WebService signedIn(Context context, String url, OnTaskDoneListener listener) {
        return new WebServicePost(context, url, credentials(context), listener);
    }

    private static ArrayList<Element> recharges(String xml) {
        ArrayList<Element> elements = new ArrayList<>();
        NodeList nodes = new XMLParser().getDomElement(xml).getElementsByTagName("Recharge");
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }

    /** The categories or sub-categories of a gettypelist.aspx answer, with their images. */
    public static ArrayList<ModelCategoryItem> parseCategories(String xml, String idTag, String nameTag) {
        ArrayList<ModelCategoryItem> items = new ArrayList<>();
        for (Element e : recharges(xml)) {
            ModelCategoryItem item = new ModelCategoryItem();
            item.setId(getValue(idTag, e));
            item.setName(getValue(nameTag, e));
            item.setImage(getValue("Image", e));
            items.add(item);
        }
        return items;
    }

    /** The products of a product list answer; categoryId and categoryName are the sub-category's. */
    public static ArrayList<ModelCategoryInnerItem> parseProducts(String xml) {
        ArrayList<ModelCategoryInnerItem> items = new ArrayList<>();
        for (Element e : recharges(xml)) {
            ModelCategoryInnerItem item = new ModelCategoryInnerItem();
            item.setId(getValue("Id", e));
            item.setTitle(getValue("PName", e));
            item.setImage(getValue("Image", e));
            item.setPrice(getValue("MRP", e));
            item.setDiscount(getValue("Discount", e));
            item.setTotalAmount(getValue("TotalAmount", e));
            item.setIsOutOfStock(getValue("isOutOfStock", e));
            item.setCategoryId(getValue("SubCategoryId", e));
            item.setCategoryName(getValue("SubCategoryName", e));
            items.add(item);
        }
        return items;
    }
}
