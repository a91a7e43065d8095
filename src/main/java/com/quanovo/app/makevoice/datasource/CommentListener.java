/*
 * Receives a comment fetch's outcome: an error with code, or a list.
 */
package com.quanovo.app.makevoice.datasource;

import java.util.ArrayList;

public interface CommentListener {
    
    public void onError(String msg, int code);
    
    public void onResult(ArrayList commentList);
}
