// Stand-in for Umeng share's UMWeb (com.umeng.umsdk:share-core, called by its obfuscated name
// media.i), which can't be had: no registry serves it. A web page to share.
package com.umeng.socialize.media;

public class i {

    public final String url;
    public UMImage thumb;
    public String description;
    public String title;

    public i(String url) {
        this.url = url;
    }

    /** setThumb */
    public void a(UMImage thumb) {
        this.thumb = thumb;
    }

    /** setDescription */
    public void a(String description) {
        this.description = description;
    }

    /** setTitle */
    public void b(String title) {
        this.title = title;
    }
}
