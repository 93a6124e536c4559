// Stand-in for FFmpegAndroid's LoadBinaryResponseHandler (see FFmpeg.java): what the app overrides.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onFailure() {
    }
}
