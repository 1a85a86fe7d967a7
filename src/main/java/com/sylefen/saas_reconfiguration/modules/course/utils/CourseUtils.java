/*
 * Has two jobs: routing a course to the right viewer, and keeping reading records.
 * courseThumbImageClick picks the viewer from resType, copies every map entry into the intent and
 * starts it for a result, so viewers answer through the caller's onActivityResult. submitHistory
 * writes its record to the database first and uses sendState 0 and 1 to mark what the server has
 * accepted, so records made offline are retried on the next online call. recordCourseState updates
 * the course JSON stored inside each matching DownloadInfo.
 */
package com.sylefen.saas_reconfiguration.modules.course.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.sylefen.saas_reconfiguration.commonUtils.DBUtil;
import com.sylefen.saas_reconfiguration.commonUtils.SPUtils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.course.activity.DisplayImageActivity;
import com.sylefen.saas_reconfiguration.modules.course.activity.ShowImgActivity;
import com.sylefen.saas_reconfiguration.modules.course.activity.ShowTextActivity;
import com.sylefen.saas_reconfiguration.modules.course.activity.ShowVideoActivity;
import com.sylefen.saas_reconfiguration.modules.course.bean.CourseRecordInfoVo;
import com.sylefen.saas_reconfiguration.modules.course.bean.CourseVo;
import com.sylefen.saas_reconfiguration.modules.download.DownloadInfo;

import java.util.List;
import java.util.Map;

/**
 * 课程: opening a course's content in the viewer of its type, and the study record.
 * Types (resType): 1 video, 2-5 documents (word, ppt, excel, pdf) as page pictures 1.jpg..N.jpg
 * under resUrl, 6 picture, 7 SCORM, 8 text, 9 audio.
 */
public class CourseUtils {

    /** Request code of the viewers; they answer objectId and read_time (ms), the video also video_time. */
    public static final int REQUEST_VIEW = 0;

    /**
     * Opens the viewer for the course in data: resType, courseId, coueseTitle, resUrl, pages, resName,
     * fromwhere ("0" course, "2" data) and, for text, contents.
     */
    public static void courseThumbImageClick(Activity activity, Map<String, String> data) {
        courseThumbImageClick(activity, data, REQUEST_VIEW);
    }

    /** As above, the viewer answering to requestCode. */
    public static void courseThumbImageClick(Activity activity, Map<String, String> data, int requestCode) {
        String resType = data.get("resType");
        Intent intent;
        // Only types 1, 6 and 8 have their own screens. Every other value, including a null or
        // unknown resType, goes to DisplayImageActivity.
        if ("1".equals(resType)) {
            intent = new Intent(activity, ShowVideoActivity.class);
        } else if ("6".equals(resType)) {
            intent = new Intent(activity, ShowImgActivity.class);
        } else if ("8".equals(resType)) {
            intent = new Intent(activity, ShowTextActivity.class);
        } else {
            intent = new Intent(activity, DisplayImageActivity.class);
        }
        // Every key is passed through unchanged, so viewers read the same names the caller put in
        // the map.
        for (Map.Entry<String, String> e : data.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        // The map's coueseTitle value is copied again under courseTitle, the key ShowTextActivity
        // reads for its header.
        intent.putExtra("courseTitle", data.get("coueseTitle"));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Records that the user studied the course at time (ms). The record is kept on the device
     * (course_record) until the server has it; online, this and every record not sent yet are
     * sent, and the course counts as read once its own is taken.
     */
    public static void submitHistory(String time, final CourseVo course, Context context, boolean online) {
        String userId = SPUtils.getString("userid", "");
        CourseRecordInfoVo record = CourseRecordInfoVo.setCourseRecordInfo(userId, time, course.getCourseId());
        // Saved before the online check, so the record is kept even when nothing is sent now.
        DBUtil.saveOrUpdate(record);
        if (!online) {
            return;
        }
        // Stays null if the query fails; then nothing is sent, and the records wait for a later
        // online call.
        List<CourseRecordInfoVo> unsent = null;
        try {
            // Every record of this user with sendState 0, including the one just saved, so one
            // call may send several records.
            unsent = DBUtil.getDB().findAll(Selector.from(CourseRecordInfoVo.class)
                    .where("userId", "=", userId).and("sendState", "=", Integer.valueOf(0)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (unsent == null) {
            return;
        }
        for (final CourseRecordInfoVo r : unsent) {
            // One request per record. Only a success marks it sent (sendState 1), so a record
            // whose request fails stays at 0 and is picked up again next time.
            HttpUtils.submitCourseHistory(r.getCourseId(), r.getReadTime(), new CommonCallback() {
                @Override
                public void onSuccessStr(String result) {
                    r.setSendState(1);
                    DBUtil.saveOrUpdate(r);
                    // Only the record for the current course sets its read flag; the others are
                    // just marked sent.
                    if (r.getCourseId().equals(course.getCourseId())) {
                        course.setHasReaded(true);
                    }
                }
            });
        }
    }

    /** The user has read the course: the downloaded copies of it (for the offline page) say so too. */
    public static void recordCourseState(String courseId) {
        List<DownloadInfo> infos = null;
        try {
            // Matched on both course and current user, so other users' copies of the course stay
            // untouched.
            infos = DBUtil.getDB().findAll(Selector.from(DownloadInfo.class).where("courseId", "=", courseId)
                    .and("userId", "=", SPUtils.getString("userid", "")));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (infos == null) {
            return;
        }
        for (DownloadInfo info : infos) {
            CourseVo course = info.getCourse();
            // Copies already marked read are skipped to avoid a needless write. The changed course
            // is serialised back into the row through setCourse before saving.
            if (course != null && !course.isHasReaded()) {
                course.setHasReaded(true);
                info.setCourse(course);
                DBUtil.saveOrUpdate(info);
            }
        }
    }
}
