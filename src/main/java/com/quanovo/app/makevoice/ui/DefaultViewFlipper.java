/*
 * Shows content as pages of text rows and draws a row of dots that marks the current page. Fifty
 * page layouts and fifty text views are built once, at construction. addLayout attaches a page to
 * the flipper, and addText puts the next text view in turn onto a page. removeAllViews empties
 * every page and restarts that turn at zero. getTextContent rebuilds a page's text, joining rows
 * in reverse or with separators and the prefix, depending on the time-order setting.
 */
package com.quanovo.app.makevoice.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.display.DefaultImages;
import com.quanovo.app.makevoice.display.TextDecorator;
import com.quanovo.app.makevoice.display.TextSeparators;
import com.quanovo.app.makevoice.settings.SettingsStore;

/**
 * The default layout which is used for display a content.
 * 
 *
 */

public class DefaultViewFlipper extends ViewFlipper {

    /**
     * Count of texts added since the last removeAllViews; modulo 50 it picks the text view to
     * reuse, so the 51st text takes the first view off its page.
     */
    private int nextIndex = 0;
    /**
     * Label that getTextContent puts with a colon before the first row, in non-time order only;
     * empty or null means no label.
     */
    private String prefix = "";
    private TextView[] textViews;
    private LinearLayout[] contentLayouts;
    /**
     * Reused for every indicator dot, so drawing does not allocate.
     */
    private Paint paint = new Paint();

    public DefaultViewFlipper(Context context) {
        super(context);
        initViews(context);
    }

    public DefaultViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Page layouts are inflated without a parent; addLayout attaches them later.
        contentLayouts = new LinearLayout[50];
        for (int i = 0; i < 50; i++) {
        	LayoutInflater layoutInflater = LayoutInflater.from(context);
        	contentLayouts[i] = (LinearLayout) layoutInflater.inflate(R.layout.default_display_text_layout, null);
        }
    
        textViews = new TextView[50];
        for (int i = 0; i < 50; i++) {
            // Each text view is created and styled once, and later only gets new text.
            textViews[i] = new TextViewClickableTouchConsume(context);
            setTextItemStyle(textViews[i]);
        }
    }
    
    private void setTextItemStyle(TextView textItem) {
    	textItem.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
    	// Padding is in pixels, while the text size is in sp taken from the content font size
    	// resource.
    	textItem.setPadding(5, 4,
                5, 0);
    	textItem.setLineSpacing(TextDecorator.defaultEmojiSize, 1.0f);
    	textItem.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Application.getAppResources().getInteger(R.integer.content_text_font_size));
    	textItem.setShadowLayer(1, 1, 1, Color.BLACK);
    }

    public DefaultViewFlipper setPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    public String getTextContent(final int position, boolean withSeparators) {
        StringBuilder content = new StringBuilder();
        
        // position must be below 50, or the array access throws.
        final LinearLayout contentLayout = contentLayouts[position];
        final int textItemCount = contentLayout.getChildCount();
        
        if(withSeparators) {
	        String headerSeparatorHolder = TextSeparators.headerSeparator.toString();
	        
	        // In time order, rows run bottom to top, and each gets a separator in front only when
	        // a prefix is set; the prefix text itself is not added.
	        if (SettingsStore.isTimeOrder()) {
	            for (int i = textItemCount - 1; i >= 0; i--) {
	            	TextView textView = ((TextView) contentLayout.getChildAt(i));
	            	if (prefix == null || prefix.equals("")) {
	            		content.append(textView.getText());
	            	} else {
	            		content.append(headerSeparatorHolder).append(textView.getText());
	            	}
	            }
	        } else {
	            // Otherwise rows run top to bottom: rows A and B with prefix P give separator,
	            // P:A, separator, B, and with no prefix they give A, separator, B.
	            for (int i = 0; i < textItemCount; i++) {
	            	TextView textView = ((TextView) contentLayout.getChildAt(i));
	            	if (i != 0) {
	                    content.append(headerSeparatorHolder).append(textView.getText());
	            	} else {
	            		if (prefix == null || prefix.equals("")) {
	            			content.append(textView.getText());
	            		} else {
	            			content.append(headerSeparatorHolder).append(prefix).append(":").append(textView.getText());
	            		}
	            	}
	            }
	        }
        }
        else {
            // Without separators, rows are joined bottom to top with nothing between them.
            for (int i = textItemCount - 1; i >= 0; i--) {
            	TextView textView = ((TextView) contentLayout.getChildAt(i));
                content.append(textView.getText());
            }
        }
        return content.toString();
    }
    
    /**
     * This function just add a linearlayout to ViewFlipper.
     *  
     * @param position
     *          This is just for layout traversal convenient.
     */
    public void addLayout(final int position) {
        // Positions of 50 or more are ignored; a negative position throws.
        if (position < 50) {
            addView(contentLayouts[position]);
        }
    }
    
    /**
     * This function just add a text item to the linearlayout which 
     * belongs to the view flipper.
     * 
     * @param position
     *          This is just for layout traversal convenient.
     * @param text   
     *          The text content to be added.
     */
    public void addText(final int position, SpannableStringBuilder text) {
        if (position < 50) {
            int itemCycle = nextIndex % 50;
            // A reused view still sits on its earlier page, and a view has one parent.
            if (textViews[itemCycle].getParent() != null) {
                ((ViewGroup) textViews[itemCycle].getParent()).removeView(textViews[itemCycle]);
            }
            textViews[itemCycle].setText(text);
            contentLayouts[position].addView(textViews[itemCycle]);
            nextIndex++;
        }
    }
    
    /**
     * This function draw the page indicator on the top layer of the view flipper.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Dots are drawn only when there are two or more pages, 15 pixels above the bottom and
        // after the children, so they sit on top.
        if (getChildCount() >= 2) {
            float r = DefaultImages.contentPaddingY;
            float space = DefaultImages.contentPaddingX;
            // Dots are 2*(r+space) apart; width 400, r 4, space 6 and 3 pages give dots at x 170,
            // 190 and 210.
            float x = getWidth()/2 - (r + space)*2*getChildCount()/2;
            float y = getHeight() - 15;
            float halfStep = r + space;
            canvas.save();
   
            for (int index = 0; index < getChildCount(); index++) {
                // The displayed page gets a white dot and every other page a gray one.
                if (index == getDisplayedChild()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, r, paint);
                } else {
                    paint.setColor(Color.GRAY);
                    canvas.drawCircle(x, y, r, paint);
                }
                x += halfStep*2;
            }
   
            canvas.restore();
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Also detaches the text views from every page so addText can reattach them, and restarts
        // the view turn at zero.
        for (int i = 0; i < 50; i++) {
        	contentLayouts[i].removeAllViews();
        }
        nextIndex = 0;
    }
}
