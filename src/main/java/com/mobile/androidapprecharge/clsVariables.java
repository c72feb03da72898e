package com.mobile.androidapprecharge;

import android.content.Context;

public class clsVariables {

    /**
     * The server's base address, ending in '/': the "ServerUrl" setting in MyPrefs, else the
     * server_url resource.
     */
    public static String DomailUrl(Context context) {
        return context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                .getString("ServerUrl", context.getString(R.string.server_url));
    }
}
