/*
 * A clickable span that opens its link in the in-app browser activity, passing the url and a
 * localized label as the screen-name extra. It starts the activity from the application context,
 * which Android allows only with FLAG_ACTIVITY_NEW_TASK. NO_HISTORY keeps the activity out of the
 * back stack.
 */
package com.quanovo.app.makevoice.display;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.ui.WebViewBrowserActivity;

class LinkClickSpan extends ClickableSpan {
    private final String url;

    LinkClickSpan(String url) {
        super();
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        Context ctx = Application.getInstance();
        Intent intent = new Intent(ctx, WebViewBrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra("url_to_load", url);
        intent.putExtra("request_screen_name", Application.getAppResources().getString(R.string.string_browse_webpage));
        Application.getInstance().startActivity(intent);
    }
}
