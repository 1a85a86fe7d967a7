package com.sylefen.saas_reconfiguration.modules.enterprise.etputil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 企业版工具: answers of the enterprise parts may carry their texts percent-encoded in UTF-8
 * ("%E7%8F%AD"); decodeUtf8 turns such escapes back into text and leaves everything else, '+' and
 * a '%' that starts no escape included, as it is.
 */
public class EtpUtil {

    public static String decodeUtf8(String text) {
        if (text == null || text.indexOf('%') < 0) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        while (i < text.length()) {
            // A run of escapes is one UTF-8 byte sequence.
            while (i + 2 < text.length() && text.charAt(i) == '%' && hex(text.charAt(i + 1)) >= 0
                    && hex(text.charAt(i + 2)) >= 0) {
                bytes.write(hex(text.charAt(i + 1)) * 16 + hex(text.charAt(i + 2)));
                i += 3;
            }
            if (bytes.size() > 0) {
                out.append(utf8(bytes.toByteArray()));
                bytes.reset();
            }
            if (i < text.length()) {
                out.append(text.charAt(i));
                i++;
            }
        }
        return out.toString();
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    private static String utf8(byte[] bytes) {
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
