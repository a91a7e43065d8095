package com.quanovo.app.makevoice.datasource;

/**
 * Optionally trims the cache, then sends one feed request with a fresh sequence number and a 15
 * second timeout.
 */
class FetchThread extends Thread {

    final DataRequestModel model;
    
    private final long cursorId;
    private final long userId;
    private final int feedType;
    
    FetchThread(DataRequestModel model, 
            long cursorId, long userId, int feedType) {
        this.model = model;
        this.cursorId = cursorId;
        this.userId = userId;
        this.feedType = feedType;
    }

    public void run() {
        // when fetched data exceeds certain amount, delete from start.
        if (cursorId == 0) {
            synchronized(model.dataById) {
                if (model.dataById.size() > 500) {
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
        synchronized(model.handler) {
            // Removing the old callback first keeps at most one timeout pending.
            model.handler.removeCallbacks(model.timeoutTask);
            model.handler.postDelayed(model.timeoutTask, 15 * 1000);
            model.sequenceNum = model.sequencer.getAndIncrement();
            // The request goes out while the handler lock is held, so a response on another thread
            // waits until sequenceNum is set. The cursor and count come from the model, not from
            // this thread's fields.
            model.dataSource.sendFetchRequest(userId, model.sinceId, 
                    model.remainingCount, feedType, 
                    model.sequenceNum, model.listener);
        }
    }
}
