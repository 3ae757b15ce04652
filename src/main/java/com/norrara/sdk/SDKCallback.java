package com.norrara.sdk;

/**
 * Answers a call once it is done: an empty string when it went through, else the reason it didn't.
 */
public interface SDKCallback {
    public void onDone(String err);
}
