package com.quanovo.app.makevoice.datasource;

/**
 * One comment from a data source, as CommentListAdapter shows it. Ids are kept as the strings the
 * source returns; the adapter parses id as a long for its paging cursor.
 */
public class CommentData {

    public final boolean verified;
    public final String id;
    public final String createdAt;
    public final String text;
    public final String source;
    public final String userName;
    /** Small avatar, used when the image quality setting asks for small images. */
    public final String avatarUrl;
    public final String avatarLargeUrl;
    public final String profileUrl;

    /**
     * The list shows neither the other id forms (idStr, mid), the replied text and id, nor the
     * HD avatar, so those arguments are not kept.
     */
    public CommentData(boolean verified, String id, String idStr, String mid,
                       String createdAt, String text, String replyToText,
                       String replyToId, String source, String userName,
                       String avatarUrl, String avatarLargeUrl,
                       String avatarHdUrl, String profileUrl) {
        this.verified = verified;
        this.id = id;
        this.createdAt = createdAt;
        this.text = text;
        this.source = source;
        this.userName = userName;
        this.avatarUrl = avatarUrl;
        this.avatarLargeUrl = avatarLargeUrl;
        this.profileUrl = profileUrl;
    }
}
