/*
 * Result hook for background requests, receiving the response text and a request code.
 */
package com.myapp.whitebr;

interface ResponseCallback {
    void onResponse(String resultData, int codeCall);
}
