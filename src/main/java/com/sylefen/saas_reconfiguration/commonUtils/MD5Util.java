/*
 * Hashes text to MD5 through kjframe's CipherUtils.
 */
package com.sylefen.saas_reconfiguration.commonUtils;

import org.kymjs.kjframe.utils.CipherUtils;

/**
 * MD5 digests, e.g. to name a downloaded file after its URL.
 */
public class MD5Util {

    /** Lower-case hex MD5 of the UTF-8 bytes of the text. */
    public static String getMD5(String text) {
        return CipherUtils.md5(text);
    }
}
