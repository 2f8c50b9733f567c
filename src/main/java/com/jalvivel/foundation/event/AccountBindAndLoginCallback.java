/*
 * Three-outcome callback: success with a response, error with a code and a response, or cancel.
 */
package com.jalvivel.foundation.event;

public interface AccountBindAndLoginCallback {
     public void onSuccess(String response);
     public void onError(String responseCode, String response);
     public void onCancel();
}
