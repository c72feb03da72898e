package com.mobile.androidapprecharge.shopping.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mobile.androidapprecharge.XMLParser;
import com.mobile.androidapprecharge.clsVariables;
import com.mobile.androidapprecharge.shopping.model.ModelCategoryInnerItem;
import com.mobile.androidapprecharge.shopping.model.ModelCategoryItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ShoppingUtil {

    /** The text of the first tag in element, or "" when it has none. */
    public static String getValue(String tag, Element element) {
        return new XMLParser().getValue(element, tag);
    }

    /** The address of page with the signed-in user's UserName and Password from MyPrefs. */
    public static String signedInUrl(Context context, String page) throws UnsupportedEncodingException {
        SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        return clsVariables.DomailUrl(context) + page + "?UserName="
                + URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
                + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8");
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
