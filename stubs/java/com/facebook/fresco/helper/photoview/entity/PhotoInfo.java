// Stand-in for fresco-helper's PhotoInfo (that library is not served here), written from the
// app's callers: one picture's URLs and size.
package com.facebook.fresco.helper.photoview.entity;

public class PhotoInfo {
    public String originalUrl;
    public String thumbnailUrl;
    public int width;
    public int height;
}
