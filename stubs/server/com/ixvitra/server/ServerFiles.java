/*
 * Stand-in for the app's backend (the https://appapi.eduapp.example/ API host, the
 * https://fs.eduapp.example/ file host and WeChat's sign-in code exchange), written for runs and
 * tests. This part makes and sends the files the stand-in serves: placeholder images, generated
 * replay videos with byte ranges, small HTML pages, and it reads multipart uploads.
 */
package com.ixvitra.server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Each helper here is static and self-contained. png and sendVideo work only from a hash of the
 * given name or id, so repeated requests for one name get the same picture and one id gets the
 * same bytes. sendVideo seeds a fresh Random for each 4096-byte block, so any byte range can be
 * produced without generating the bytes before it. multipartPart scans the raw body for the
 * boundary and returns the first part whose quoted name matches. page inserts its arguments
 * unescaped, so callers pass values through esc first.
 */
final class ServerFiles {
    private static final int BLOCK = 4096;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private ServerFiles() {
    }

    /** A 200x200 PNG: one solid shape on a background, colours and shape taken from the name. */
    static byte[] png(String name) throws IOException {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        int h = name.hashCode() * 0x9E3779B1;
        h = (h ^ (h >>> 15)) * 0x85EBCA77;
        h = (h ^ (h >>> 13)) & 0x7fffffff;
        float hue = (h % 360) / 360f;
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor(hue, 0.35f, 0.95f));
        g.fillRect(0, 0, 200, 200);
        g.setColor(Color.getHSBColor((hue + 0.5f) % 1f, 0.75f, 0.65f));
        switch ((h / 360) % 3) {
            case 0:
                g.fillOval(40, 40, 120, 120);
                break;
            case 1:
                g.fillRect(45, 45, 110, 110);
                break;
            default:
                g.fillPolygon(new int[]{100, 165, 35}, new int[]{35, 160, 160}, 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Size in bytes of the generated video with this id: 1 to 2 MB, fixed per id. */
    static long videoSize(String id) {
        return 1_000_000L + (id.hashCode() & 0x7fffffff) % 1_000_000L;
    }

    /**
     * Sends the deterministic bytes of a generated video, honouring "Range: bytes=a-b", "a-" and
     * "-n" (206 with Content-Range; 416 when unsatisfiable).
     */
    static void sendVideo(HttpExchange ex, String id) throws IOException {
        long size = videoSize(id);
        long from = 0;
        long to = size - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            boolean ok = m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty());
            if (ok && m.group(1).isEmpty()) {
                from = Math.max(0, size - Long.parseLong(m.group(2)));
            } else if (ok) {
                from = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) {
                    to = Math.min(to, Long.parseLong(m.group(2)));
                }
            }
            if (!ok || from > to || from >= size) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        ex.getResponseHeaders().set("Content-Type", "video/mp4");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long length = to - from + 1;
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, length);
        long seed = id.hashCode();
        byte[] block = new byte[BLOCK];
        try (OutputStream out = ex.getResponseBody()) {
            long pos = from;
            while (pos <= to) {
                long index = pos / BLOCK;
                new Random(seed * 1_000_003L + index).nextBytes(block);
                int off = (int) (pos - index * BLOCK);
                int n = (int) Math.min(BLOCK - off, to - pos + 1);
                out.write(block, off, n);
                pos += n;
            }
        }
    }

    /** One part of a multipart body. */
    static final class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;
    }

    /** The part with the given field name, or null when the body has none or is not multipart. */
    static Part multipartPart(String contentType, byte[] body, String field) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
            return null;
        }
        Matcher bm = Pattern.compile("boundary=(\"?)([^\";]+)\\1").matcher(contentType);
        if (!bm.find()) {
            return null;
        }
        byte[] delim = ("--" + bm.group(2)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                return null; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + bm.group(2)).getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || next < 0 || headerEnd > next) {
                return null;
            }
            Part p = new Part();
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    p.name = param(line, "name");
                    p.filename = param(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    p.contentType = line.substring(13).trim();
                }
            }
            p.data = java.util.Arrays.copyOfRange(body, headerEnd + 4, next);
            if (field.equals(p.name)) {
                return p;
            }
            pos = next + 2;
        }
        return null;
    }

    private static String param(String header, String key) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A small HTML page; title and body are HTML already. */
    static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + title + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px;line-height:1.6}"
                + "button{margin:6px 0;padding:8px 14px}</style></head>\n<body><h2>" + title + "</h2>\n"
                + body + "\n</body></html>\n";
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
