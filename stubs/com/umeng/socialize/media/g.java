// Stand-in for Umeng share's UMMin (com.umeng.umsdk:share-core, called by its obfuscated name
// media.g), which can't be had: no registry serves it. A WeChat mini program to share; the url is
// the page shown where mini programs can't open.
package com.umeng.socialize.media;

public class g extends i {

    public String userName;
    public String path;

    public g(String url) {
        super(url);
    }

    /** setUserName: the mini program's id */
    public void c(String userName) {
        this.userName = userName;
    }

    /** setPath: the page inside the mini program */
    public void d(String path) {
        this.path = path;
    }
}
