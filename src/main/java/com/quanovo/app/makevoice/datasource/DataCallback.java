/*
 * Delivers a data fetch's outcome: an error with code, or the converted items.
 */
package com.quanovo.app.makevoice.datasource;

import java.util.ArrayList;

public interface DataCallback {
    public void onError(String msg, int code);
    public void onResult(ArrayList items);
}
