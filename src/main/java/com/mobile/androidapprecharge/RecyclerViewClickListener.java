package com.mobile.androidapprecharge;

/**
 * Handed to the shopping adapters by their hosts; the adapters only keep it.
 */
public interface RecyclerViewClickListener {
}
