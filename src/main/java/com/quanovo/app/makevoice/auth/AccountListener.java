/*
 * Callbacks for account login-state changes and for refreshed profile fields.
 */
package com.quanovo.app.makevoice.auth;

public interface AccountListener {
    void onAccountStatusChanged(boolean isLoggedIn);
    void onAccountInfoUpdated();
}
