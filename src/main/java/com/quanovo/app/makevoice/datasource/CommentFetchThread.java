package com.quanovo.app.makevoice.datasource;

/**
 * Runs one DataSource.getComment call off the caller's thread. The listener hears back only if the
 * source calls it.
 */
class CommentFetchThread extends Thread {
    
    final DataRequestModel model;

    private final long userId;
    private final long statusId;
    private final long sinceId;
    private final int count;
    private final int page;
	private final CommentListener listener;

	CommentFetchThread(DataRequestModel model, long userId, long statusId,
			 long sinceId, int count, int page, CommentListener callback) {
        this.model = model;
        this.userId = userId;		
        this.statusId = statusId;
		this.sinceId = sinceId;
		this.count = count;
		this.page = page;			
        this.listener = callback;
    }
    
    public void run() {
    	model.dataSource.getComment(userId, statusId, sinceId, count, page, listener);
    }
}
