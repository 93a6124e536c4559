// Stand-in for Umeng share's UMMin (com.umeng.umsdk:share-core), which can't be had: no registry
// serves it. A WeChat mini program to share; the url is the page shown where mini programs can't
// open.
package com.umeng.socialize.media;

public class UMMin extends UMWeb {

    public String userName;
    public String path;

    public UMMin(String url) {
        super(url);
    }

    /** The mini program's id. */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** The page inside the mini program. */
    public void setPath(String path) {
        this.path = path;
    }
}
