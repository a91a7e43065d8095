/*
 * Holds the push service API key, read from string resources once, when the class initializes.
 */
package com.quanovo.app.makevoice.pushmessage;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.R;

public class PushConfig {
    public static final String apiKey = Application.getAppResources().getString(R.string.app_baidu_api_key);
}
