package com.quanovo.app.makevoice.display;

import java.util.regex.Pattern;

/**
 * Marks and patterns shared by the data source, the text decoration and the repost editor. The
 * marks are also used as regular expressions (replaceAll, split), so they hold no regex
 * metacharacters.
 */
public class TextSeparators {
    /**
     * Starts each poster's unit of a repost chain, e.g. "//@A:nice//@B:cool".
     */
    public static final String SEPARATOR = "//@";

    /**
     * Joins the units again when a chain is rebuilt for the repost editor.
     */
    public static final String headerSeparator = SEPARATOR;

    /**
     * A line break; play mode speaks it as a pause.
     */
    public static final String PAUSE_MARK = "\n";

    /**
     * The Chinese ellipsis "……"; play mode speaks it as a pause.
     */
    public static final String BREAK_MARK = "\u2026\u2026";

    /**
     * The zero-width space, which shows nothing; play mode drops it.
     */
    public static final String HIDDEN_MARK = "\u200b";

    /**
     * The emoji presentation selector, which has nothing to read; play mode drops it.
     */
    public static final String SKIPPED_MARK = "\ufe0f";

    /**
     * "@" and a screen name: Chinese characters, letters, digits, "_" and "-". It stops at a colon
     * or a space, so "回复@Ann:hi" gives "@Ann".
     */
    public static final Pattern mentionPattern = Pattern.compile("@[\\u4e00-\\u9fa5\\w-]+");

    /**
     * A topic between two "#", e.g. "#weekend#".
     */
    public static final Pattern topicPattern = Pattern.compile("#[^#]+#");

    /**
     * A word in square brackets, the form of the keys of R.array.weibo_emoji_map, e.g. "[haha]".
     */
    public static final Pattern weiboEmojiPattern = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * One emoji code point from the symbol and pictograph blocks. Code points above 0xFFFF match
     * as their whole surrogate pair.
     */
    public static final Pattern unicodeEmojiPattern = Pattern.compile("[\\u2600-\\u27bf\\x{1f000}-\\x{1faff}]");

    /**
     * An http or https link. It ends at the first character outside ASCII url characters, so a
     * following Chinese text, space, "#" or "@" is not part of it.
     */
    public static final Pattern linkPattern = Pattern.compile("https?://[\\w\\-.~:/?%&=+]+");
}
