package com.quanovo.app.makevoice.datasource;

/**
 * Runs one DataSource.postContent call off the caller's thread, passing text, lat and lon
 * in that order.
 */
class PostContentThread extends Thread {
    
    final DataRequestModel model;

    private final String lon;
    private final String text;
    private final String lat;
    private final PostCallback callback;
    

    PostContentThread(DataRequestModel model, String text, String lat,
               String lon, PostCallback callback) {
        this.model = model;
        this.lon = lon;		
        this.text = text;
		this.lat = lat;
        this.callback = callback;
    }
    
    public void run() {
        model.dataSource.postContent(text, lat, lon, callback);
    }
}
