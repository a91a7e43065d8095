/*
 * A clickable span for a mentioned screen name. A tap opens the browser activity with only the
 * screen-name extra and no url, started as a new task from the application context.
 */
package com.quanovo.app.makevoice.display;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.ui.WebViewBrowserActivity;

class ScreenNameSpan extends ClickableSpan {
    private final String screenName;

    ScreenNameSpan(String screenName) {
        super();
        this.screenName = screenName;
    }

    @Override
    public void onClick(View view) {
        Context ctx = Application.getInstance();
        Intent intent = new Intent(ctx, WebViewBrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra("request_screen_name", screenName);
        ctx.startActivity(intent);
    }

    /**
     * Not calling super leaves out both the link colour and the underline, so the colour set by
     * decorateMentions shows as it is.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
