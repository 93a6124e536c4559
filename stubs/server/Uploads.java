package server;

import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * The backend stand-in's upload service, in place of the cloud storage the app uploads media to
 * (which can't be had). It speaks the storage's upload protocol as the app's upload SDK uses it:
 * a multipart form POST (fields token, key, file) to the upload host's root (or /upload), and for
 * large files mkblk/bput/mkfile. It stores the bytes and answers {"errno":0,"data":{"fkey":..}}
 * ({"videoZoneId":..} for a video token); stored files are served at /upload/{fkey}.
 */
class Uploads {

    /** An upload token the SDK accepts: accessKey:sign:base64(put policy); the store remembers video tokens. */
    static String token(Store s, String fuse, boolean video) {
        String policy = "{\"scope\":\"" + (video ? "video" : fuse) + "\",\"deadline\":" + (s.now() + 3600) + "}";
        String encoded = Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        String token = "standin:" + Api.md5(encoded + s.newId()).substring(0, 27) + "=:" + encoded;
        s.uploadTokens.put(token, video);
        return token;
    }

    static String videoUrl(Store s, String zoneId) {
        return zoneId == null || zoneId.isEmpty() ? "" : "/upload/" + zoneId;
    }

    /** The stored video's first frame, made by the machine's ffmpeg and stored as a picture: its URL, or "" when none is made. */
    static String videoCover(Store s, String zoneId) {
        byte[] video;
        synchronized (s) {
            video = s.files.get(zoneId);
        }
        if (video == null) {
            return "";
        }
        try {
            java.io.File in = java.io.File.createTempFile("video", ".mp4");
            java.io.File out = new java.io.File(in.getPath() + ".png");
            try {
                java.nio.file.Files.write(in.toPath(), video);
                Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-i", in.getPath(),
                        "-frames:v", "1", out.getPath()).redirectErrorStream(true)
                        .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                if (ffmpeg.waitFor() != 0 || !out.isFile()) {
                    return "";
                }
                synchronized (s) {
                    String fkey = "f" + s.newId() + ".png";
                    s.files.put(fkey, java.nio.file.Files.readAllBytes(out.toPath()));
                    s.fileTypes.put(fkey, "image/png");
                    return "/upload/" + fkey;
                }
            } finally {
                in.delete();
                out.delete();
            }
        } catch (java.io.IOException | InterruptedException e) {
            return "";
        }
    }

    /** Stores a file and answers the envelope the app reads. */
    static String store(Store s, String token, byte[] bytes, String contentType) {
        synchronized (s) {
            boolean video = Boolean.TRUE.equals(s.uploadTokens.get(token));
            String fkey = (video ? "v" : "f") + s.newId() + (video ? ".mp4" : ".png");
            s.files.put(fkey, bytes);
            s.fileTypes.put(fkey, video ? "video/mp4" : contentType == null ? "image/png" : contentType);
            JsonObject data = new JsonObject();
            data.addProperty(video ? "videoZoneId" : "fkey", fkey);
            JsonObject envelope = new JsonObject();
            envelope.addProperty("errno", 0);
            envelope.addProperty("errmsg", "");
            envelope.add("data", data);
            envelope.addProperty("key", fkey);
            envelope.addProperty("hash", Api.md5(fkey));
            return envelope.toString();
        }
    }

    /** A multipart form upload: the "file" part is stored under the "token" part's token. */
    static String form(Store s, String contentType, byte[] body) {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        String fileType = null;
        for (int at = text.indexOf(boundary); at >= 0; ) {
            int headEnd = text.indexOf("\r\n\r\n", at);
            int next = text.indexOf("\r\n" + boundary, headEnd + 4);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = text.substring(at, headEnd);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
            String name = m.find() ? m.group(1) : "";
            parts.put(name, java.util.Arrays.copyOfRange(body, headEnd + 4, next));
            if (name.equals("file") && head.matches("(?is).*content-type:\\s*([^\\r\\n]+).*")) {
                fileType = head.replaceAll("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1").trim();
            }
            at = next + 2;
        }
        byte[] token = parts.get("token");
        return store(s, token == null ? "" : new String(token, StandardCharsets.UTF_8), parts.getOrDefault("file", new byte[0]),
                fileType);
    }

    /** mkblk (a new block with its first chunk) and bput (the next chunk): answers the block's ctx and crc32. */
    static String chunk(Store s, String path, byte[] bytes, String host) {
        synchronized (s) {
            String ctx;
            if (path.startsWith("/mkblk/")) {
                ctx = "blk" + s.newId();
                s.blocks.put(ctx, new java.io.ByteArrayOutputStream());
            } else {
                ctx = path.split("/")[2];
            }
            java.io.ByteArrayOutputStream block = s.blocks.get(ctx);
            if (block == null) {
                return "{\"error\":\"no such block\"}";
            }
            block.write(bytes, 0, bytes.length);
            CRC32 crc = new CRC32();
            crc.update(bytes);
            return "{\"ctx\":\"" + ctx + "\",\"checksum\":\"" + Api.md5(ctx) + "\",\"crc32\":" + crc.getValue()
                    + ",\"offset\":" + block.size() + ",\"host\":\"" + host + "\",\"expired_at\":" + (s.now() + 86400) + "}";
        }
    }

    /** mkfile: the blocks named in the body, joined in order, become one stored file. */
    static String makeFile(Store s, String token, byte[] body) {
        java.io.ByteArrayOutputStream file = new java.io.ByteArrayOutputStream();
        synchronized (s) {
            for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
                java.io.ByteArrayOutputStream block = s.blocks.remove(ctx.trim());
                if (block != null) {
                    file.write(block.toByteArray(), 0, block.size());
                }
            }
        }
        return store(s, token, file.toByteArray(), null);
    }
}
