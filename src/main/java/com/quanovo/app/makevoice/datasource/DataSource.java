/*
 * Base class for a backend that DataSourceManager builds by reflection through its public String
 * constructor. A subclass must implement fetching, type conversion and token refresh, and must
 * answer a fetch through the FetchCallback with the sequence number it was given. The comment,
 * post and repost methods default to returning true without ever invoking their callbacks.
 */
package com.quanovo.app.makevoice.datasource;

import java.util.ArrayList;

public abstract class DataSource {
    
    private String mDataSourceName;
    
    protected DataSource(String dataSourceName) {
        mDataSourceName = dataSourceName;
    }
    
    // Fetch data from data source
    public abstract boolean sendFetchRequest(long sinceId,
                                             long maxId, int count,
                                             int page, int sequenceNum,
                                             FetchCallback listener);
    
    // Convert data from formatted data to the type class expected
    public abstract ArrayList convertDataByType(int requestType, ArrayList results);

    public String getDataSourceName() {
        return mDataSourceName;
    }
    
    public boolean getComment(long statusId, long sinceId, long maxId,
            int count, int page,
            CommentListener ui_listener) {
        return true;
    }
    
    public boolean postComment(String text,
                               long statusId,
                               boolean commentOriginal,
                               CommentPostCallback ui_callback) {    
        return true;
    }
    
    public boolean postContent(String text,
                               String lat,
                               String lon,
                               PostCallback ui_callback) {
        return true;
    }
    
    public boolean repost(long statusId, String text,
                                 boolean isComment,
                                 PostCallback ui_callback) {    
        return true;
    }
    
    public abstract void updateAccessToken();

}
