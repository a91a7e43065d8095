/*
 * Process-wide singleton that routes each request to a DataRequestModel cached per data source
 * name. The model is created on first use from the class named in settings. Every public request
 * method looks up the model, returns false or does nothing when it cannot be built, and otherwise
 * hands the call to the model, which runs it on a background thread. updateAccessToken refreshes
 * the cached models and then empties the cache, so the next request builds a fresh model and data
 * source from the current settings.
 */
package com.quanovo.app.makevoice.datasource;

import android.util.Log;

import com.quanovo.app.makevoice.settings.SettingsStore;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DataSourceManager {
    private static final boolean DBG = false;
    private static final String TAG = "DataSourceManager";

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final DataSourceManager instance = new DataSourceManager();

    /**
     * Passed on as requestType to DataSource.convertDataByType, which chooses the result class.
     */
    public static final int DATA_REQUEST_TYPE_TEXT = 1;
    public static final int DATA_REQUEST_TYPE_VOICE = 2;
    
    /**
     * Maps each data source name to its model. getRequestModel fills it and updateAccessToken
     * empties it.
     */
    private HashMap mDataSourceCache = new HashMap();
    
    public static DataSourceManager getInstance() {
        return instance;
    }
    
    private DataSourceManager() {
    }

    /**
     * Builds a model by reflection from the class named in the current settings, not from
     * dataSourceName, so every name gets an instance of the same configured class. That class must
     * extend DataSource and have a public constructor taking the name as a String. Returns null
     * when the settings value is null, the class or its constructor is not found, or the reflective
     * constructor call throws one of the caught exceptions.
     */
    private DataRequestModel createDataFetcher(String dataSourceName) {
        DataRequestModel requestModel = null;
        DataSource dataSource;
        String dataSourceValue = SettingsStore.getCurrentDataSourceValue();

        if (dataSourceValue != null) {
            Constructor constructor = null;
            try {
                Class<?> dataSourceClass = Class.forName(dataSourceValue);
                // getConstructor finds only public constructors.
                constructor = dataSourceClass.getConstructor(String.class);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();        
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            
            try {
                // When the lookup failed, constructor is null and no model is built.
                dataSource = constructor != null ? (DataSource)constructor.newInstance(dataSourceName) : null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                dataSource = null;
            } catch (InstantiationException e) {
                e.printStackTrace();
                dataSource = null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                dataSource = null;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                dataSource = null;
            }       

            requestModel = (dataSource != null) ? 
                           new DataRequestModel(dataSource) : null;
        } else {
            Log.e(TAG, "ERROR: Data Source is not valid");
        }
        return requestModel;
    }

    /**
     * Returns the cached model or builds and caches one. A failed build is not cached, so each
     * later call tries again.
     */
    private DataRequestModel getRequestModel(String dataSourceName) {
        DataRequestModel requestModel =
            (DataRequestModel)mDataSourceCache.get(dataSourceName);

        if (requestModel == null) {
            requestModel = createDataFetcher(dataSourceName);
            if (requestModel != null) {
                mDataSourceCache.put(dataSourceName, requestModel);
            } else {
                Log.e(TAG, "ERROR! Data request model is null for " + dataSourceName);
            }
        }
        return requestModel;
    }

    /**
     * Returns false when no model can be built; otherwise true once the worker thread has started,
     * before any result exists.
     */
    public boolean getComment(long statusId, long sinceId, long maxId,
                              int count, int page,
                              String dataSourceName,
                              CommentListener ui_listener) {
        boolean ret = false;
        DataRequestModel model = getRequestModel(dataSourceName);

        if (model != null) {
            ret = model.fetchComments(statusId, sinceId, maxId,
                                      count, page, ui_listener);
        }
        return ret;
    }
    
    /**
     * Same lookup rule as getComment; success or failure is reported only through ui_callback.
     */
    public boolean postComment(String text,
            						   long statusId,
                                       boolean commentOriginal,
                                       String dataSourceName,
                                       CommentPostCallback ui_callback) {    
        boolean ret = false;
        DataRequestModel model = getRequestModel(dataSourceName);
        
        if (model != null) {
            ret = model.postComment(text, statusId, commentOriginal,
    			      					  ui_callback);
        }
        return ret;
    }
    
    /**
     * lat and lon reach the data source as the given strings.
     */
    public boolean postContent(String text,
                               String lat,
                               String lon,
                               String dataSourceName,
                               PostCallback ui_callback) {    
        boolean ret = false;
        DataRequestModel model = getRequestModel(dataSourceName);

        if (model != null) {
            ret = model.postContent(text,
                                       lat, lon, ui_callback);
        }
        return ret;
    }
    
    /**
     * isComment is passed through to the data source unchanged.
     */
    public boolean repost(long statusId, String text,
	    		                 boolean isComment,
	    		                 String 
	    		                 dataSourceName,
	    		                 PostCallback ui_callback) {    
        boolean ret = false;
        DataRequestModel model = getRequestModel(dataSourceName);

        if (model != null) {
            ret = model.repost(statusId, text, isComment, ui_callback);
        }
        return ret;
    }
    
    // Send asynchronous request to fetch data.
    public void requestData(long sinceId,
                            long maxId,
                            int count,
                            int page,
                            int requestType,
                            String dataSourceName,
                            boolean forcePolling,
                            DataCallback listener) {
        // The model's boolean result is ignored. A fetch that is already in flight is reported
        // through listener.onError with code -1, but a count of 0 or less is dropped without
        // any callback.
        DataRequestModel model = getRequestModel(dataSourceName);
        if (model != null) {
            model.fetch(sinceId, maxId, count,
                        page, requestType, forcePolling, listener);
        }
    }

    // Refresh the access token of every cached model and drop it from the cache.
    public void updateAccessToken() {
        Set<Map.Entry<String, DataRequestModel>> set = mDataSourceCache.entrySet();
        Iterator<Map.Entry<String, DataRequestModel>> iterator = set.iterator();
        while(iterator.hasNext()){
            Map.Entry<String, DataRequestModel> entry = iterator.next();
            DataRequestModel model = entry.getValue();
            model.updateAccessToken();
            // Removing through the iterator is what allows removal during the loop; removing
            // through the map here would throw ConcurrentModificationException.
            iterator.remove();
        }
    }
}
