/*
 * A clickable topic span that carries no topic; a tap only shows a short toast from a string
 * resource. updateDrawState does not call super, so no underline or link colour is applied.
 */
package com.quanovo.app.makevoice.display;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.R;

class TopicSearchSpan extends ClickableSpan {
    @Override
    public void onClick(View view) {
        Context ctx = Application.getInstance();
        Toast.makeText(ctx, Application.getAppResources().getString(R.string.string_not_support_topic_search), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
