// Stand-in for the KJFrame library's string helper.
package org.kymjs.kjframe.utils;

public class StringUtils {

    /** True for null, "" and text of white space only. */
    public static boolean isEmpty(CharSequence input) {
        return input == null || input.toString().trim().length() == 0;
    }
}
