/*
 * Single-method callback that passes a URL string to its implementer.
 */
package com.mobile.androidapprecharge.shopping.buyer;

public interface OnUpdateInquiry {
    void onClick(String url);

}
