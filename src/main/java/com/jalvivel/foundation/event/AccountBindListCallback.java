/*
 * Two-outcome callback: success with a response, or error with a code and a response.
 */
package com.jalvivel.foundation.event;

public interface AccountBindListCallback {
     public void onSuccess(String response);
     public void onError(String responseCode, String response);
}
