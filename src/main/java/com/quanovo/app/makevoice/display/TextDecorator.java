/*
 * Turns plain text into a SpannableStringBuilder with clickable and image spans. Links become a
 * clickable icon, mentions and topics get a colour plus a click span, and two kinds of emoji text
 * are drawn as sized drawables. decorate copies the text once and runs the chosen passes in a
 * fixed order over that one builder. Spans never change the characters, so each later pass's match
 * offsets stay valid. The static setup loads the emoji tables and the link icon the first time the
 * class is used, so Application resources must be ready by then.
 */
package com.quanovo.app.makevoice.display;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.SparseIntArray;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.R;

import java.util.HashMap;
import java.util.regex.Matcher;

public class TextDecorator {
    /**
     * Set only by updateDensity; defaultEmojiSize does not follow it.
     */
    public static float scaledDensity;
    /**
     * One Drawable shared by every link span that decorateLinks creates.
     */
    private static Drawable linkIcon;
    public static final int defaultEmojiSize;

    /**
     * Maps exact emoji text to a drawable resource name, which is resolved to an id only when a
     * string is decorated.
     */
    private static HashMap weiboEmojiMap;
    /**
     * Maps a code point to a drawable id. get returns 0 for a missing key, and
     * decorateUnicodeEmoji treats 0 as having no image.
     */
    private static final SparseIntArray emojiResources;

    static {
        // Computed once, when the class loads. A scaledDensity of 3.0 gives 3 times 2 plus 2,
        // which is 8; 2.75 gives 7.25, truncated to 7; 1.0 gives 2.
        defaultEmojiSize = (int)(3.0f * (Application.getAppResources().getDisplayMetrics().scaledDensity - 1.0f) + 2);
        linkIcon = Application.getAppResources().getDrawable(R.drawable.link_icon);

        weiboEmojiMap = new HashMap<String, String>();
        final String[] map = Application.getAppResources().getStringArray(R.array.weibo_emoji_map);
        String[] kv;
        for (String s : map) {
            // A limit of 2 splits only at the first bar, so a value may hold further bars or be
            // empty ("key|" gives an empty value). An entry with no bar has no kv[1], and the
            // exception thrown then fails class loading. A repeated key keeps its last value.
            kv = s.split("\\|", 2);
            weiboEmojiMap.put(kv[0], kv[1]);
        }

        emojiResources = new SparseIntArray();
        emojiResources.put(127968, R.drawable.emoji_0x1f3e0);
        emojiResources.put(128163, R.drawable.emoji_0x1f4a3);
        emojiResources.put(128170, R.drawable.emoji_0x1f4aa);
        emojiResources.put(128241, R.drawable.emoji_0x1f4f1);
        emojiResources.put(127775, R.drawable.emoji_0x1f31f);
        emojiResources.put(127803, R.drawable.emoji_0x1f33b);
        emojiResources.put(128515, R.drawable.emoji_0x1f603);
        emojiResources.put(128525, R.drawable.emoji_0x1f60d);
        emojiResources.put(128530, R.drawable.emoji_0x1f612);
        emojiResources.put(128563, R.drawable.emoji_0x1f633);
        emojiResources.put(128513, R.drawable.emoji_0x1f601);
        emojiResources.put(128536, R.drawable.emoji_0x1f618);
        emojiResources.put(128521, R.drawable.emoji_0x1f609);
        emojiResources.put(128544, R.drawable.emoji_0x1f620);
        emojiResources.put(128542, R.drawable.emoji_0x1f61e);
        emojiResources.put(128549, R.drawable.emoji_0x1f625);
        emojiResources.put(128557, R.drawable.emoji_0x1f62d);
        emojiResources.put(128541, R.drawable.emoji_0x1f61d);
        emojiResources.put(128545, R.drawable.emoji_0x1f621);
        emojiResources.put(128547, R.drawable.emoji_0x1f623);
        emojiResources.put(128532, R.drawable.emoji_0x1f614);
        emojiResources.put(128516, R.drawable.emoji_0x1f604);
        emojiResources.put(128567, R.drawable.emoji_0x1f637);
        emojiResources.put(128538, R.drawable.emoji_0x1f61a);
        emojiResources.put(128531, R.drawable.emoji_0x1f613);
        emojiResources.put(128514, R.drawable.emoji_0x1f602);
        emojiResources.put(128522, R.drawable.emoji_0x1f60a);
        emojiResources.put(128546, R.drawable.emoji_0x1f622);
        emojiResources.put(128540, R.drawable.emoji_0x1f61c);
        emojiResources.put(128552, R.drawable.emoji_0x1f628);
        emojiResources.put(128560, R.drawable.emoji_0x1f630);
        emojiResources.put(128562, R.drawable.emoji_0x1f632);
        emojiResources.put(128527, R.drawable.emoji_0x1f60f);
        emojiResources.put(128561, R.drawable.emoji_0x1f631);
        emojiResources.put(128554, R.drawable.emoji_0x1f62a);
        emojiResources.put(128534, R.drawable.emoji_0x1f616);
        emojiResources.put(128524, R.drawable.emoji_0x1f60c);
        emojiResources.put(128127, R.drawable.emoji_0x1f47f);
        emojiResources.put(128123, R.drawable.emoji_0x1f47b);
        emojiResources.put(127877, R.drawable.emoji_0x1f385);
        emojiResources.put(128103, R.drawable.emoji_0x1f467);
        emojiResources.put(128102, R.drawable.emoji_0x1f466);
        emojiResources.put(128105, R.drawable.emoji_0x1f469);
        emojiResources.put(128104, R.drawable.emoji_0x1f468);
        emojiResources.put(128054, R.drawable.emoji_0x1f436);
        emojiResources.put(128049, R.drawable.emoji_0x1f431);
        emojiResources.put(128077, R.drawable.emoji_0x1f44d);
        emojiResources.put(128078, R.drawable.emoji_0x1f44e);
        emojiResources.put(128074, R.drawable.emoji_0x1f44a);
        emojiResources.put(9994, R.drawable.emoji_0x270a);
        emojiResources.put(9996, R.drawable.emoji_0x270c);
        emojiResources.put(128079, R.drawable.emoji_0x1f44f);
        emojiResources.put(128072, R.drawable.emoji_0x1f448);
        emojiResources.put(128070, R.drawable.emoji_0x1f446);
        emojiResources.put(128073, R.drawable.emoji_0x1f449);
        emojiResources.put(128071, R.drawable.emoji_0x1f447);
        emojiResources.put(128076, R.drawable.emoji_0x1f44c);
        emojiResources.put(10084, R.drawable.emoji_0x2764);
        emojiResources.put(128148, R.drawable.emoji_0x1f494);
        emojiResources.put(128591, R.drawable.emoji_0x1f64f);
        emojiResources.put(9728, R.drawable.emoji_0x2600);
        emojiResources.put(127769, R.drawable.emoji_0x1f319);
        emojiResources.put(9889, R.drawable.emoji_0x26a1);
        emojiResources.put(9729, R.drawable.emoji_0x2601);
        emojiResources.put(9748, R.drawable.emoji_0x2614);
        emojiResources.put(127809, R.drawable.emoji_0x1f341);
        emojiResources.put(127811, R.drawable.emoji_0x1f343);
        emojiResources.put(128087, R.drawable.emoji_0x1f457);
        emojiResources.put(127872, R.drawable.emoji_0x1f380);
        emojiResources.put(128068, R.drawable.emoji_0x1f444);
        emojiResources.put(127801, R.drawable.emoji_0x1f339);
        emojiResources.put(9749, R.drawable.emoji_0x2615);
        emojiResources.put(127874, R.drawable.emoji_0x1f382);
        emojiResources.put(128345, R.drawable.emoji_0x1f559);
        emojiResources.put(127866, R.drawable.emoji_0x1f37a);
        emojiResources.put(128269, R.drawable.emoji_0x1f50d);
        emojiResources.put(128663, R.drawable.emoji_0x1f697);
        emojiResources.put(127873, R.drawable.emoji_0x1f381);
        emojiResources.put(9917, R.drawable.emoji_0x26bd);
        emojiResources.put(128142, R.drawable.emoji_0x1f48e);
    }

    private static SpannableStringBuilder decorateMentions(SpannableStringBuilder s) {
        final Matcher matcher = TextSeparators.mentionPattern.matcher(s);

        while (matcher.find()) {
            // The colour span and the click span cover the same range.
            s.setSpan(new ForegroundColorSpan(0xff7dad88), matcher.start(), matcher.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            // This drops the first matched character, so a match "@abc" opens screen name "abc".
            final String screenName = new String(matcher.group().substring(1));
            s.setSpan(new ScreenNameSpan(screenName), matcher.start(), matcher.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return s;
    }

    /**
     * Each match is looked up as exact text. Names become ids through getIdentifier, which gives 0
     * for an unknown name; createImageSpan then returns null and the text is left as it is.
     */
    private static SpannableStringBuilder decorateWeiboEmoji(SpannableStringBuilder s, int emojiSize) {
        final Matcher matcher = TextSeparators.weiboEmojiPattern.matcher(s);

        while (matcher.find()) {
            final String emoji = matcher.group();
            final String resource = (String) weiboEmojiMap.get(emoji);    // resource may be an empty string
            if (resource == null || resource.isEmpty()) continue;

            ImageSpan span = createImageSpan(Application.getAppResources().getIdentifier(resource, "drawable", Application.getInstance().getPackageName()), emojiSize);
            if (span != null) {
                // start plus the match length equals matcher.end().
                s.setSpan(span, matcher.start(), matcher.start() + new String(emoji).length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return s;
    }

    private static SpannableStringBuilder decorateUnicodeEmoji(SpannableStringBuilder s, int emojiSize) {
        final Matcher matcher = TextSeparators.unicodeEmojiPattern.matcher(s);

        while (matcher.find()) {
            // Only the first code point of each match is looked up, but the span covers the whole
            // match. codePointAt joins a surrogate pair into one code point above 0xFFFF.
            final int codePoint = Character.codePointAt(matcher.group(), 0);
            if (emojiResources.get(codePoint) == 0) continue;
            ImageSpan span = createImageSpan(emojiResources.get(codePoint), emojiSize);
            if (span != null) {
                s.setSpan(span, matcher.start(), matcher.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return s;
    }

    /**
     * Returns a baseline-aligned square span of emojiSize pixels. When the resource is missing it
     * logs and returns null, and the callers skip that match.
     */
    private static ImageSpan createImageSpan(int drawableResource, int emojiSize) {
        ImageSpan span = null;
        try {
            Drawable drawable = Application.getAppResources().getDrawable(drawableResource);
            drawable.setBounds(0, 0, emojiSize, emojiSize);
            span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        } catch (Resources.NotFoundException e) {
            Log.w("TextDecoration", "Resource not found: " + e.toString());
        }
        return span;
    }

    private static SpannableStringBuilder decorateTopics(SpannableStringBuilder s) {
        final Matcher matcher = TextSeparators.topicPattern.matcher(s);

        while (matcher.find()) {
            // color span for topic
            s.setSpan(new ForegroundColorSpan(0xff7d8aad), matcher.start(), matcher.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            // click span for topic
            final String topic = new String(matcher.group().replace("#", ""));
            // The span gets no topic text, so a tap acts the same for every topic.
            s.setSpan(new TopicSearchSpan(), matcher.start(), matcher.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return s;
    }

    private static SpannableStringBuilder decorateLinks(SpannableStringBuilder s, int width, int height) {
        final Matcher matcher = TextSeparators.linkPattern.matcher(s);

        while (matcher.find()) {
            final String link = matcher.group();
            // Because the icon is shared, this also resets the bounds of every earlier link span,
            // so all link icons draw at the size given in the latest call.
            linkIcon.setBounds(0, 0, width, height);
            ImageSpan span = new ImageSpan(linkIcon, ImageSpan.ALIGN_BASELINE);
            s.setSpan(span, matcher.start(), matcher.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The image span draws the icon in place of the link text, and this click span over
            // the same range opens the link.
            s.setSpan(new LinkClickSpan(link), matcher.start(), matcher.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return s;
    }

    // options bits: 1 links, 2 mentions, 4 topics, 8 weibo emoji, 16 unicode emoji
    public static SpannableStringBuilder decorate(CharSequence s, int emojiSize, int linkIconWidth, int linkIconHeight, int options) {
        // Works on a copy, so the caller's text is not changed. Options 0 returns the copy with no
        // spans added; options 3 runs links and then mentions; options 24 runs only the two emoji
        // passes.
        SpannableStringBuilder decoratedString = new SpannableStringBuilder(s);
        if ((options & 1) == 1) {
            decoratedString = decorateLinks(decoratedString, linkIconWidth, linkIconHeight);
        }
        if ((options & 2) == 2) {
            decoratedString = decorateMentions(decoratedString);
        }
        if ((options & 4) == 4) {
            decoratedString = decorateTopics(decoratedString);
        }
        if ((options & 8) == 8) {
            decoratedString = decorateWeiboEmoji(decoratedString, emojiSize);
        }
        if ((options & 16) == 16) {
            decoratedString = decorateUnicodeEmoji(decoratedString, emojiSize);
        }

        return decoratedString;
    }

    /**
     * Only the pattern's source text is reused as the regex, so flags the compiled pattern was
     * built with do not apply here.
     */
    public static String removeLinks(String s) {
        return s.replaceAll(TextSeparators.linkPattern.toString(),"");
    }

    /**
     * Refreshes only scaledDensity; the emoji size and the link icon set at class load stay as
     * they are.
     */
    public static void updateDensity() {
        scaledDensity = Application.getAppResources().getDisplayMetrics().scaledDensity;
    }
}
