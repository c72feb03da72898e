package com.mobile.androidapprecharge.shopping.adapter;

public interface OnUpdateInquiryClick {

    /**
     * InquiresAdapter calls this with product name, user name and inquiry id, in that order.
     */
    public void onClick(String productName, String userName, String id);


}
