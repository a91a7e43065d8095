package com.quanovo.app.makevoice.datasource;

/**
 * Runs one DataSource.postComment call off the caller's thread. The source's return value is
 * discarded, so results reach the caller only through the callback.
 */
class CommentPostThread extends Thread {
    
    final DataRequestModel model;
    
    private final String messageText;
    private final long userId;
    private final boolean sendToFollowers;
    private final CommentPostCallback callback;

    CommentPostThread(DataRequestModel model, String messageText,
	    		    		    long userId, boolean sendToFollowers, CommentPostCallback callback) {
        this.model = model;
        this.messageText = messageText;        
        this.userId = userId;
        this.sendToFollowers = sendToFollowers;
        this.callback = callback;
    }
    
    public void run() {
        model.dataSource.postComment(messageText,
					        		 userId,
					        		 sendToFollowers,
					        		 callback);
    }
}
