/*
 * Runs one DataSource.postComment call on the daemon thread started by
 * DataRequestModel.postComment. Text, status id, flag and callback pass through unchanged, and the
 * call's result is discarded, so the outcome reaches the caller only through the callback.
 */
package com.quanovo.app.makevoice.datasource;

class CommentPostThread extends Thread {
    
    final DataRequestModel model;
    
    private final String text;
    private final long statusId;
    private final boolean commentOriginal;
    private final CommentPostCallback callback;

    CommentPostThread(DataRequestModel model, String text,
	    		    		    long statusId, boolean commentOriginal, CommentPostCallback callback) {
        this.model = model;
        this.text = text;        
        this.statusId = statusId;
        this.commentOriginal = commentOriginal;
        this.callback = callback;
    }
    
    public void run() {
        model.dataSource.postComment(text,
					        		 statusId,
					        		 commentOriginal,
					        		 callback);
    }
}
