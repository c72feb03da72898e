/*
 * Holds one category or sub-category: its id, name and image text, plus the product items listed
 * in its row, all set and read through plain accessors.
 */
package com.mobile.androidapprecharge.shopping.model;

import java.util.ArrayList;

/**
 * A category or sub-category, with the products shown in its row.
 */
public class ModelCategoryItem {

    private String id;
    private String name;
    private String image;
    /**
     * Created empty here and given no setter, so it is never null and products are added to the
     * list the getter returns.
     */
    private ArrayList<ModelCategoryInnerItem> categoryItemInnerProducts = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public ArrayList<ModelCategoryInnerItem> getCategoryItemInnerProducts() {
        return categoryItemInnerProducts;
    }
}
