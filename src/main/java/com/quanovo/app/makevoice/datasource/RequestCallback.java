/*
 * Passes fetch responses from the data source to the model's current DataCallback, but only when
 * the response's sequence number matches the latest request; stale responses are logged and
 * dropped. Each method runs under the handler lock that FetchThread and TimeoutTask also hold.
 */
package com.quanovo.app.makevoice.datasource;

import android.util.Log;

import com.quanovo.app.makevoice.auth.AccountPreferences;

import java.util.ArrayList;

class RequestCallback implements FetchCallback {
    
    final DataRequestModel model;

    RequestCallback(DataRequestModel model) {
        this.model = model;
    }
    
    @Override
    public void onException(String errText, int errCode, int sequenceNum) {
        synchronized(model.handler) {
            if (sequenceNum == model.sequenceNum) {
                model.callback.onError(errText, errCode);
                model.stopTimeout();
            } else {
                Log.d("DataRequestModel", "onException: seq num not match, "
                        + "expected: " + model.sequenceNum + ", "
                        + "arrived: " + sequenceNum);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onDataFetched(String dataSrcName, ArrayList arrivedItems, int sequenceNum) {
        synchronized(model.handler) {
            // Data arriving while logged out is also dropped without stopping the timeout, so the
            // caller gets the timeout error after 15 seconds.
            if (sequenceNum == model.sequenceNum && AccountPreferences.isLoggedIn()) {
                model.callback.onResult(model.buildResult(arrivedItems));
                model.stopTimeout();
            } else {
                Log.e("DataRequestModel", "onDataFetched: seq num is " + sequenceNum 
                        + ", expected: " + model.sequenceNum 
                        + ", user logged on: " + AccountPreferences.isLoggedIn());
            }
        }
    }    
}
