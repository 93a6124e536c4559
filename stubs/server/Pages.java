package server;

import java.util.Map;

/**
 * The web pages (/m/...) of the backend stand-in: plain HTML with the page's title and its links
 * as openvc:// routes, which the app's web view hands to its router.
 */
class Pages {

    static String page(String path, Map<String, String> query, Store store, Store.User user) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>" + path + "</title></head><body>");
        html.append("<h1>").append(escape(path.substring(path.lastIndexOf('/') + 1))).append("</h1>");
        for (Map.Entry<String, String> e : query.entrySet()) {
            html.append("<p>").append(escape(e.getKey())).append(": ").append(escape(e.getValue())).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
