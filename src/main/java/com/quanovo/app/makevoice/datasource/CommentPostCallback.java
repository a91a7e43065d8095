/*
 * Reports a comment post's outcome: a success message or an error with code.
 */
package com.quanovo.app.makevoice.datasource;

public interface CommentPostCallback {
    
    public void onSuccess(String msg);
    
    public void onError(String msg, int code);

}
