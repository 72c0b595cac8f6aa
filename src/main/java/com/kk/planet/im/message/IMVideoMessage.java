/*
 * Plain bean of two strings with getters and setters. The video address is in content, and both
 * fields are null until set.
 */
package com.kk.planet.im.message;

/**
 * Body of a video message (SEDUCE 7001): the video's URL and its cover image.
 */
public class IMVideoMessage {
    private String content;
    private String image;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
}
