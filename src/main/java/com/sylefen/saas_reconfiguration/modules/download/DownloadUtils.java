/*
 * Derives a file name and suffix from a course's download address, and the path of the encrypted
 * copy from a DownloadInfo. getSuffix builds on getFileName.
 */
package com.sylefen.saas_reconfiguration.modules.download;

import com.sylefen.saas_reconfiguration.modules.course.bean.CourseVo;

import java.io.File;

/**
 * Names and places of downloaded course files.
 */
public class DownloadUtils {

    /** The last part of the course's download address. */
    public static String getFileName(CourseVo course) {
        String url = course.getDownloadUrl();
        // The query is cut off first, so a '/' or '.' inside it cannot end up in the name:
        // "a/b/doc.pdf?x=1" gives "doc.pdf". With no '/', lastIndexOf returns -1 and the whole
        // string is kept.
        int query = url.indexOf('?');
        if (query >= 0) {
            url = url.substring(0, query);
        }
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** The file ending without its dot, e.g. "pdf", or "" when there is none. */
    public static String getSuffix(CourseVo course) {
        String name = getFileName(course);
        // "doc.pdf" gives "pdf", and "archive.tar.gz" gives only "gz".
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String getTagFromCourse(CourseVo course) {
        return course.getCourseId();
    }

    /** The encrypted copy lies beside the plain download, named by the course id. */
    public static String getEncryptedFileFullPath(DownloadInfo info) {
        // A folder /f and course id 12 give /f/12.enc on a platform whose separator is '/'.
        return info.getFolder() + File.separator + info.getCourseId() + ".enc";
    }
}
