package com.mobile.androidapprecharge;

/**
 * Receives the outcome of a WebService or WebServicePost request on the main thread.
 */
public interface OnTaskDoneListener {

    void onTaskDone(String responseData);

    void onError();
}
