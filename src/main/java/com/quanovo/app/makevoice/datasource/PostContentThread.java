package com.quanovo.app.makevoice.datasource;

/**
 * Runs one DataSource.postContent call off the caller's thread, passing title, text and userName
 * in that order.
 */
class PostContentThread extends Thread {
    
    final DataRequestModel model;

    private final String userName;
    private final String title;
    private final String text;
    private final PostCallback callback;
    

    PostContentThread(DataRequestModel model, String title, String text,
               String userName, PostCallback callback) {
        this.model = model;
        this.userName = userName;		
        this.title = title;
		this.text = text;
        this.callback = callback;
    }
    
    public void run() {
        model.dataSource.postContent(title, text, userName, callback);
    }
}
