/*
 * Carries one inquiry row as text fields: who asked, the product with its category, sub-category
 * and prices, the asking and update dates, a count and a status. Each value is stored exactly as
 * set, so numbers such as the MRP or the count must be parsed by callers before any arithmetic.
 */
package com.mobile.androidapprecharge.shopping.model;

/**
 * A buyer's inquiry on one of the seller's products.
 */
public class ModelProductInquiry {

    private String username;
    private String pName;
    private String category;
    private String subCategory;
    /**
     * Read and written through getMRP and setMRP, whose capitals differ from the field's name.
     */
    private String mrp;
    private String discountType;
    private String discount;
    private String totalAmount;
    private String date;
    /**
     * Stays unset until an inquiry is changed; an open row shows it blank.
     */
    private String updateDate;
    private String totalCount;
    /**
     * Kept as the raw text given; the inquiry list adapter reads it to decide whether a row still
     * offers its update action.
     */
    private String status;
    private String id;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPName() {
        return pName;
    }

    public void setPName(String pName) {
        this.pName = pName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public String getMRP() {
        return mrp;
    }

    public void setMRP(String mrp) {
        this.mrp = mrp;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
