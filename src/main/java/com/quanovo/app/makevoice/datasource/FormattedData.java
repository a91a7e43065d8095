/*
 * Holds one message with its author, counts, texts, pictures and an optional reposted message,
 * which is itself a FormattedData. Both constructors copy the text and image lists string by
 * string and copy the reposted message deeply, so later changes to the caller's lists do not reach
 * this object. The field constructor also derives short display strings for the repost and comment
 * counts and turns null avatar URLs into empty strings; the copy constructor takes both as they
 * are. getTexts and getImageUrls return the internal lists themselves.
 */
package com.quanovo.app.makevoice.datasource;

import java.util.ArrayList;

public class FormattedData {
	
    private boolean verified = false;
    private int likedNum = 0;
    private int repostedNum = 0;
    private int commentCount = 0;
    private String userId  = null;
    private String messageId = null;
    private String userName = null;
    private String defaultAvatarUrl = null;
    private String avatarUrl = null;
    private String avatarHdUrl = null;
    private String profileUrl = null;
    private String title = null;
    private String source = null;
    private ArrayList texts = new ArrayList();
    private String createdAt = null;
    private String thumbnailPic  = null;
    private String middlePic = null;
    private String originalPic = null;
    private ArrayList imageUrls = new ArrayList();
    private String formattedRepostedNum;
    private String formattedCommentCount;

    protected FormattedData repostedItem = null;
    
    /**
     * A null argument leaves every field at its default. The reposted item is copied recursively,
     * so a chain of reposts is copied to its full depth.
     */
    public FormattedData(FormattedData otherData) {
        if (otherData != null) { // just in case
            this.verified = otherData.verified;
            this.likedNum = otherData.getLikedNum();
            this.repostedNum = otherData.getRepostedNum();
            this.userId = otherData.getUserId();
            this.messageId = otherData.getMessageId();
            this.userName = otherData.getUserName();
            this.defaultAvatarUrl = otherData.getDefaultAvatarUrl();
            this.avatarUrl = otherData.getAvatarUrl();
            this.avatarHdUrl = otherData.getAvatarHdUrl();
            this.profileUrl = otherData.getProfileUrl();
            this.title = otherData.getTitle();
            this.source = otherData.getSource();
            this.copyList(otherData.getTexts(), texts);
            this.commentCount = otherData.getCommentCount();
            this.formattedRepostedNum = otherData.getFormattedRepostedNum();
            this.formattedCommentCount = otherData.getFormattedCommentCount();
            this.createdAt = otherData.getCreatedAt(); 
            this.thumbnailPic = otherData.getThumbnailPic();
            this.middlePic = otherData.getMiddlePic();
            this.originalPic = otherData.getOriginalPic();
    	    this.copyList(otherData.getImageUrls(), imageUrls);
    	    if (otherData.getRepostedItem() != null) {
                this.repostedItem = 
                    new FormattedData(otherData.getRepostedItem()); 
            }
        }
    }
    
    /**
     * Apart from the three avatar URLs, string arguments are kept as given, including null.
     */
    public FormattedData(boolean verified, int likedNum, int repostedNum, 
                         String userId, String messageId, String userName,
                         String defaultAvatarUrl, String avatarUrl, 
                         String avatarHdUrl, String profileUrl, String title, 
                         String source, ArrayList texts, int commentCount, 
                         String createdAt, String thumbnailPic, String middlePic, 
                         String originalPic, ArrayList imageUrls,
                         FormattedData repostedItem) {
        this.verified = verified;
        this.likedNum = likedNum;
        this.repostedNum = repostedNum;

        this.userId = userId;
        this.messageId = messageId;
        this.userName = userName;

        this.defaultAvatarUrl = emptyIfNull(defaultAvatarUrl);
        this.avatarUrl = emptyIfNull(avatarUrl);
        this.avatarHdUrl = emptyIfNull(avatarHdUrl);
        this.profileUrl = profileUrl;
        this.title = title;
        this.source = source;
        this.copyList(texts, this.texts);
        this.commentCount = commentCount;
        this.createdAt = createdAt; 
        this.thumbnailPic = thumbnailPic;
        this.middlePic = middlePic;
        this.originalPic = originalPic;
        this.copyList(imageUrls, this.imageUrls);
        
        if (repostedItem != null) {
            this.repostedItem = new FormattedData(repostedItem); 
        }
        formattedRepostedNum = formatCount(this.repostedNum);
        formattedCommentCount = formatCount(this.commentCount);
    }
    
    /**
     * Shortens a count by its number of digits. Up to three digits it stays unchanged; four or
     * five digits drop the last three and add k; six or more keep only the first two digits
     * followed by k+. Examples: 999 stays 999, 1234 becomes 1k, and 12345 becomes 12k.
     */
    private String formatCount(int count) {
        String numbers = String.valueOf(count);
        switch(numbers.length()) {
            case 5:
            case 4: {
                int len = numbers.length();
                numbers = numbers.substring(0, len - 3);
                numbers += "k";
                break;
            }
            case 0:
            case 1:
            case 2:
            case 3: {
                break; // Do nothing for small numbers. 
            }
            default: {
                numbers = numbers.substring(0,2);
                numbers += "k+";
                break;
            }
        }
        return numbers;
    }

    private String emptyIfNull(String str) {
        return (str == null) ? "" : str;
    }
    
    /**
     * Replaces dest's contents with copies of src's strings. dest is left unchanged when src is
     * null, empty or the same list, so setTexts with an empty list does not clear the texts.
     */
    private void copyList(ArrayList src, ArrayList dest) {
        if (src != null && dest != null && src != dest && src.size() != 0) {
            dest.clear();
            for (String item : (ArrayList<String>)src ) {
                dest.add(new String(item));
            }            
        }
    }
    
    public void setTexts(ArrayList textArray) {
        copyList(textArray, texts);
    }    
        
    public boolean isVerified() {
	    return verified;
    }

    public int getLikedNum() {
	    return likedNum;
    }

    public int getRepostedNum() {
        return repostedNum;
    }
    
    public String getFormattedRepostedNum() {
        return formattedRepostedNum;
    }

    public String getUserId() {
        return userId;
    }
    
    public String getMessageId() {
	    return messageId;
    }

    public String getUserName() {
	    return userName;
    }

    public String getDefaultAvatarUrl() {
	    return defaultAvatarUrl;
    }

    public String getAvatarUrl() {
	    return avatarUrl;
    }

    public String getAvatarHdUrl() {
	    return avatarHdUrl;
    }

    public String getProfileUrl() {
	    return profileUrl;
    }

    public String getTitle() {
	    return title;
    }
    
    /**
     * The live list, not a copy; edits by a caller change this item and what isDuplicate compares.
     */
    public ArrayList getTexts() {
	    return texts;
    }
    
    public String getSource() {
	    return source;
    }

    public int getCommentCount() {
        return commentCount;
    }
    
    public String getFormattedCommentCount() {
        return formattedCommentCount;
    }
    
    public String getCreatedAt() {
        return createdAt;
    }
    
    public String getThumbnailPic() {
	    return thumbnailPic;
    }

    public String getMiddlePic() {
	    return middlePic;
    }
    
    public String getOriginalPic() {
	    return originalPic;
    }

    public ArrayList getImageUrls() {
	    return imageUrls;
    }    
    
    public FormattedData getRepostedItem() {
	    return repostedItem;
    }

    /**
     * A reposted item is printed recursively inside this one.
     */
    @Override
    public String toString() {
        return "FormattedData [mLikedNum=" + likedNum + ", mRepostedNum=" + repostedNum
                + ", mCommentCount=" + commentCount + ", mMessageID=" + messageId + ", mUserName="
                + userName + ", mTitle=" + title + ", mText=" + texts + ", mSource=" + source
                + ", mCreatedAt=" + createdAt + ", mImageUrl=" + imageUrls + ", mReposted="
                + repostedItem + "]";
    }

    public boolean hasImages() {
        return !imageUrls.isEmpty();
    }
    
    public boolean hasRepostedTexts() {      
        return repostedItem != null &&
               repostedItem.getTexts() != null &&
        	       repostedItem.getTexts().size() > 0;
    }    
}
