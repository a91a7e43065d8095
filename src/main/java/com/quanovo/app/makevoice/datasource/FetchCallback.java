package com.quanovo.app.makevoice.datasource;

import java.util.ArrayList;

// Register to receive messages when asynchronous
// data fetching request is finished.
// The data fetched will be a list of FormattedData.
public interface FetchCallback {
    
    /**
     * sequenceNum must echo the value given to sendFetchRequest, or RequestCallback drops the
     * call.
     */
    public void onException(String msg, int code, int sequenceNum);
    
    public void onDataFetched(String dataSrcName, ArrayList items, int sequenceNum);

}
