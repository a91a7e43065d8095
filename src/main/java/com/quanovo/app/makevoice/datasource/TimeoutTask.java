package com.quanovo.app.makevoice.datasource;

/**
 * FetchThread posts this 15 seconds after sending a request. It reports a timeout with code -1 and
 * frees the model for the next fetch.
 */
class TimeoutTask implements Runnable {
    
    final DataRequestModel model;
    TimeoutTask(DataRequestModel model) {
        this.model = model;
    }
    
    @Override
    public void run() {
        synchronized(model.handler) {
            // Advance the sequence number so a late response to this request is ignored.
            model.sequenceNum = model.sequencer.getAndIncrement();
            model.callback.onError("Timeout. Please try again.", -1);
            model.stopTimeout();
        }
    }
}
