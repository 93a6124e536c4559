// Stand-in for FFmpegAndroid (com.writingminds:FFmpegAndroid), whose FFmpeg binaries are built for
// Android devices and can't run on this host. It hands the app's command to the machine's own
// `ffmpeg` on a background thread and reports to the handler on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FFmpeg {

    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** The machine's ffmpeg takes the binary's place; a machine without one is not supported. */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // The handler is never called here. FFmpegAndroid's loadBinary reports to it with onStart,
        // then onSuccess or onFailure, then onFinish. Here only a missing executable ffmpeg on
        // PATH shows up, as the exception.
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            if (new File(dir, "ffmpeg").canExecute()) {
                return;
            }
        }
        throw new FFmpegNotSupportedException("no ffmpeg on this machine");
    }

    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler) {
        // Starts a new run even while another is going, whereas the library's execute throws
        // FFmpegCommandAlreadyRunningException.
        new Thread(new Runnable() {

            @Override
            public void run() {
                post(new Runnable() {

                    @Override
                    public void run() {
                        handler.onStart();
                    }
                });
                List<String> command = new ArrayList<String>();
                command.add("ffmpeg");
                for (String arg : cmd) {
                    command.add(arg);
                }
                StringBuilder output = new StringBuilder();
                int exit;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String progress = line;
                        post(new Runnable() {

                            @Override
                            public void run() {
                                handler.onProgress(progress);
                            }
                        });
                    }
                    exit = process.waitFor();
                } catch (Exception e) {
                    output.append(e).append('\n');
                    exit = -1;
                }
                final String msg = output.toString();
                final boolean success = exit == 0;
                post(new Runnable() {

                    @Override
                    public void run() {
                        if (success) {
                            handler.onSuccess(msg);
                        } else {
                            handler.onFailure(msg);
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
