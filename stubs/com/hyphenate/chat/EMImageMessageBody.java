// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat), which can't be had: the image body of the
// messages the chat screen sends from the camera or the album.
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMMessageBody {

    private final String localUrl;

    public EMImageMessageBody(File imageFile) {
        this.localUrl = imageFile.getAbsolutePath();
    }

    public String getLocalUrl() {
        return localUrl;
    }
}
