/*
 * Runs one DataSource.repost call on the daemon thread started by DataRequestModel.repost. The
 * call's result is discarded, so the outcome reaches the caller only through the PostCallback.
 */
package com.quanovo.app.makevoice.datasource;

class RepostThread extends Thread {
    
    final DataRequestModel model;

    private final long statusId;
    private final String text;
    private final boolean isComment;
    private final PostCallback callback;
    
    RepostThread(DataRequestModel model, long statusId,
    		     String text, boolean isComment, PostCallback callback) {
        this.model = model;
        this.statusId = statusId;
        this.text = text;
        this.isComment = isComment;
        this.callback = callback;
    }
    
    public void run() {
        model.dataSource.repost(statusId, text, isComment, callback);
    }
}
