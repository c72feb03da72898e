/*
 * Declares a single callback that receives the position of a clicked row.
 */
package com.mobile.androidapprecharge.shopping.adapter;

public interface AdapterItemClick {

    void onViewClick (int position);


}
