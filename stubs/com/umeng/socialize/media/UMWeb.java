// Stand-in for Umeng share's UMWeb (com.umeng.umsdk:share-core), which can't be had: no registry
// serves it. A web page to share.
package com.umeng.socialize.media;

public class UMWeb {

    public final String url;
    public UMImage thumb;
    public String description;
    public String title;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
