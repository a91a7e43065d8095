/*
 * Coordinates one data source's requests. A timeline fetch runs on FetchThread, which calls
 * sendFetchRequest; the data source answers through RequestCallback, which calls buildResult and
 * then the DataCallback, and TimeoutTask fires after 15 seconds if no answer arrived. Only one
 * timeline fetch may be in flight: the requesting flag, checked under the handler lock, enforces
 * this, and stopTimeout clears it. Each attempt takes a new sequence number, and a response
 * carrying an older number is dropped. Arrived items are cached by numeric message id in dataById,
 * which FetchThread also trims under the same map lock.
 */
package com.quanovo.app.makevoice.datasource;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

class DataRequestModel {
    
    /**
     * Listener of the current timeline fetch. Each accepted fetch replaces it, and RequestCallback
     * or TimeoutTask calls it.
     */
    DataCallback callback;
    
    /**
     * True from an accepted fetch until stopTimeout. A fetch made while it is true fails with
     * onError code -1.
     */
    private boolean requesting = false;
    
    // The following fields are used for request model, 
    // they should not be changed between two requests.
    DataSource dataSource;
    /**
     * 0 means the request starts from the newest cached item. buildResult reads this after the
     * response arrives, and FetchThread sends this field, not its own copy.
     */
    long maxId;
    int remainingCount = 0; // remaining data count need for current request.
    private int dataType;
    /**
     * Items gathered for the current fetch. It is cleared at the start of every accepted fetch and
     * handed to convertDataByType.
     */
    private ArrayList results;

    private Thread fetchThread;
    /**
     * FetchThread and TimeoutTask each take the next value into sequenceNum, so a response tagged
     * with an earlier number no longer matches.
     */
    AtomicInteger sequencer;
    int sequenceNum;

    // fetched data is saved according to id.
    TreeMap dataById;
    /**
     * One callback object serves all fetches; only the sequence number tells their responses
     * apart.
     */
    FetchCallback listener = new RequestCallback(this);

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the timeout task runs
     * there. The handler also serves as the lock for requesting and sequenceNum.
     */
    Handler handler;
    Runnable timeoutTask; 

    DataRequestModel(DataSource dataSource) {
        this.dataSource = dataSource;
        dataById = new TreeMap();
        results = new ArrayList();
        sequencer = new AtomicInteger(0);
        handler = new Handler();
        timeoutTask = new TimeoutTask(this);
    }

    /**
     * Merges the arrived items into the cache, then adds up to remainingCount items to results in
     * descending id order. It starts at the largest id when maxId is 0, otherwise below maxId.
     * Example: with cached ids 5, 7 and 9 and a count of 2, maxId 0 gives 9, 7 and maxId 9
     * gives 7, 5.
     */
    ArrayList buildResult(ArrayList arrivedResult) {

        // The map lock is needed because FetchThread trims this map from another thread.
        synchronized (dataById) {
            // all new, non-duplicate data is saved in dataById.
	        for (FormattedData data : (ArrayList<FormattedData>)arrivedResult) {
	            if (!isDuplicate(data)) {
                    // An id that is already cached is replaced by the newer item. A message id
                    // that is not a decimal long makes parseLong throw.
                    dataById.put(Long.parseLong(data.getMessageId()), data);
                }
            }

            // find data from cache for current request.
            // first find largest key, then find from high to low.
            Long cursor = maxId;
            // With maxId 0 the newest item is taken directly, because lowerKey below would skip
            // it.
            if (remainingCount > 0 && cursor == 0 && !dataById.isEmpty()) {
                cursor = (Long)dataById.lastKey();
                FormattedData data = (FormattedData)dataById.get(cursor);
                if (data != null) {
                    results.add(data);
                    remainingCount--;
                }
            }
            while (remainingCount > 0) {
                // lowerKey gives the next smaller id, or null once the smallest cached id has been
                // passed, which ends the loop short of the requested count.
                cursor = (Long)dataById.lowerKey(cursor);
                if (cursor != null) {
                    FormattedData data = (FormattedData)dataById.get(cursor);
                    if (data != null) {
                        results.add(data);
                        remainingCount--;
                    } else {
                        Log.d("DataRequestModel", "Not give all data, lack "+ remainingCount);
                        break;							
                    }
                } else {
                    // not enough data in cache.
                    Log.d("DataRequestModel", "Not give all data, lack "+ remainingCount);
                    break;
                }
            }
        }
        // dataType was set by fetch from requestType.
        return dataSource.convertDataByType(dataType, results);
    }

    /**
     * An item counts as a duplicate only if it reposts something and a cached item reposts the
     * same message id with at least as many texts, and each of this item's texts equals the cached
     * text at the same index once spaces are removed. Example: texts ["a b"] against cached ["ab",
     * "c"] is a duplicate. An item without a reposted original never is.
     */
    private boolean isDuplicate(FormattedData data) {
        final FormattedData origData = data.getRepostedItem();
        boolean isDuplicate = false;

        if (origData != null) {
            ArrayList dataTexts = data.getTexts();
            synchronized(dataById) {
                Iterator<Map.Entry> iterator = dataById.entrySet().iterator();
                while (iterator.hasNext()) {
                    FormattedData itemInMap =
                        (FormattedData)((Map.Entry)iterator.next()).getValue();
                    final FormattedData mapOrigData = itemInMap.getRepostedItem();
                    if ((mapOrigData != null) &&
                        (mapOrigData.getMessageId().equals(origData.getMessageId()))) {

                        ArrayList textsInMap = itemInMap.getTexts();
                        if (textsInMap.size() >= dataTexts.size()) {
                            isDuplicate = true;
                            for (int index = 0; index < dataTexts.size(); index++) {
                                final String text = (String)dataTexts.get(index);
                                if (!text.replace(" ","").
                                    equals(((String)textsInMap.get(index)).replace(" ", ""))) {
                                    isDuplicate = false;
                                    break;
                                }
                            }
                        }
                    }
                    if (isDuplicate) {
                        break;
                    }
                }
            }
        }
        return isDuplicate;
    }

    /**
     * Cancels the pending timeout and lets the next fetch through. It is called after a response
     * or the timeout has been delivered.
     */
    final void stopTimeout() {
        handler.removeCallbacks(timeoutTask);
        requesting = false;
    }
    
    public void updateAccessToken() {
        dataSource.updateAccessToken();
    }

    /**
     * Returns false for a count of 0 or less, with no callback, or when a fetch is in flight, with
     * onError -1. Otherwise it returns true at once and the result arrives later through
     * RequestCallback or TimeoutTask.
     */
    public boolean fetch(long sinceId, long maxId,
                         int count, int page,
                         int requestType, boolean forcePolling,
                         DataCallback listener) {

	    if (count <= 0) {
	        return false;
	    }
	
	    final ArrayList cachedResult = new ArrayList();
	    // Checking and setting under one lock keeps two callers from both starting.
	    synchronized(handler) {
	        if(requesting) {
	            Log.d("DataRequestModel", "request already sent, waiting for response");
	            listener.onError("request already started, ignore.", -1);
	            return false;
	        }
	        requesting = true;
	    }
	
	    // These fields are overwritten before the thread starts, and FetchThread and buildResult
	    // read them from the model.
	    dataType = requestType;
	    this.callback = listener;
	    results.clear();
	
	    remainingCount = count;
	
	    this.maxId = maxId;
	    
	    // get data from cache if possible.
        if (cachedResult.size() > 0) {
            for (Object obj : cachedResult) {
                FormattedData data = (FormattedData)obj;
                results.add(data);
                remainingCount--;
            }
            this.maxId = Long.parseLong(
                    ((FormattedData)results.get(results.size() - 1))
                    .getMessageId());
        }
  
        // The daemon flag keeps a pending fetch from holding the process open.
        fetchThread = new FetchThread(this, maxId, sinceId, page);
        fetchThread.setName("DataFetcher-" + dataSource.getDataSourceName());
        fetchThread.setDaemon(true);
        fetchThread.start();
        return true;
    }
    
    /**
     * This method and the repost and post methods below skip the requesting flag, timeout and
     * sequence number, so several may run at once. Each always returns true, and its outcome
     * reaches only the given callback.
     */
    public boolean fetchComments(long statusId, long sinceId,
                                 long maxId, int count, int page,
			                     CommentListener ui_listener) {
        Thread fetchThread = new CommentFetchThread(this, statusId, sinceId, maxId,
	        		                                count, page, ui_listener);
        fetchThread.setName("CommentFetcher-" + dataSource.getDataSourceName());
        fetchThread.setDaemon(true);
        fetchThread.start();
    
        return true;
    }
    
    public boolean repost(long statusId, String text,
                          boolean isComment, 
			              PostCallback ui_callback) {
	    Thread fetchThread = new RepostThread(this, statusId, text, isComment,
				                              ui_callback);
	    fetchThread.setName("DataRepost-" + dataSource.getDataSourceName());
	    fetchThread.setDaemon(true);
	    fetchThread.start();

	    return true;
    }
    
    public boolean postComment(String text,
	    					   long statusId,
	    					   boolean commentOriginal,
	    					   CommentPostCallback ui_callback) {
	    Thread fetchThread = new CommentPostThread(this, text,
	    					                   statusId,
	    					                   commentOriginal,
	    					                   ui_callback);
	    fetchThread.setName("CommentPost-" + dataSource.getDataSourceName());
	    fetchThread.setDaemon(true);
	    fetchThread.start();
    
        return true;
    }
    
    public boolean postContent(String text, String lat, 
                                 String lon, PostCallback ui_callback) {
	    Thread fetchThread = new PostContentThread(this, text, lat, lon,
				                                  ui_callback);
	    fetchThread.setName("DataPost-" + dataSource.getDataSourceName());
	    fetchThread.setDaemon(true);
	    fetchThread.start();

	    return true;
    }
}
