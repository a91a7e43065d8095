/*
 * Runs one DataSource.getComment call on its own thread, passing the status id, paging bounds,
 * count, page and listener through unchanged. The base DataSource version returns true without
 * calling the listener, so any callback comes from an overriding data source.
 */
package com.quanovo.app.makevoice.datasource;

class CommentFetchThread extends Thread {
    
    final DataRequestModel model;

    private final long statusId;
    private final long sinceId;
    private final long maxId;
    private final int count;
    private final int page;
	private final CommentListener listener;

	CommentFetchThread(DataRequestModel model, long statusId, long sinceId,
			 long maxId, int count, int page, CommentListener callback) {
        this.model = model;
        this.statusId = statusId;		
        this.sinceId = sinceId;
		this.maxId = maxId;
		this.count = count;
		this.page = page;			
        this.listener = callback;
    }
    
    public void run() {
    	model.dataSource.getComment(statusId, sinceId, maxId, count, page, listener);
    }
}
