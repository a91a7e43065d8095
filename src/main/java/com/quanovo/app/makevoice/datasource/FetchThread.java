/*
 * Worker that starts one timeline fetch. When the request starts from the newest item it may trim
 * the cache, and then it arms the 15-second timeout, takes a new sequence number and sends the
 * model's maxId and remainingCount.
 */
package com.quanovo.app.makevoice.datasource;

class FetchThread extends Thread {

    final DataRequestModel model;
    
    private final long maxId;
    private final long sinceId;
    private final int page;
    
    FetchThread(DataRequestModel model, 
            long maxId, long sinceId, int page) {
        this.model = model;
        this.maxId = maxId;
        this.sinceId = sinceId;
        this.page = page;
    }

    public void run() {
        // when fetched data exceeds certain amount, delete from start.
        if (maxId == 0) {
            synchronized(model.dataById) {
                if (model.dataById.size() > 500) {
                    // Drops the oldest 30 percent, but only if more than remainingCount items
                    // would remain. Example: with 600 cached ids, the 180 smallest go, leaving
                    // 420.
                    int removeCnt = (int)(model.dataById.size() * 0.3);
                    // error may happen, if remaining are only data already fetched.
                    if (model.dataById.size() - removeCnt > model.remainingCount) {
                        while(removeCnt-- > 0) {
                            model.dataById.pollFirstEntry();
                        }
                    }
                }                
            }
        }
        // Holding the handler lock keeps responses and the timeout from reading sequenceNum
        // mid-update.
        synchronized(model.handler) {
            model.handler.removeCallbacks(model.timeoutTask);
            model.handler.postDelayed(model.timeoutTask, 15 * 1000);
            model.sequenceNum = model.sequencer.getAndIncrement();
            model.dataSource.sendFetchRequest(sinceId, model.maxId, 
                    model.remainingCount, page, 
                    model.sequenceNum, model.listener);
        }
    }
}
