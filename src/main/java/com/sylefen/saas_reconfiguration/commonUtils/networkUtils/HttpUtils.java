/*
 * Each public method fills a parameter map and picks one of four request shapes: a GET, a form
 * POST, a multipart upload or a streamed download. Each shape wraps its work in a Call, and send
 * runs it on a shared pool. A Call opens the connection through open, writes any body and reads
 * the whole reply, or throws. send turns a returned body into onSuccess and any IOException into
 * onFailure with the HTTP status or -1. html wraps a callback for callers that want the envelope's
 * result as plain text instead of using CommonCallback.
 */
package com.sylefen.saas_reconfiguration.commonUtils.networkUtils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.SPUtils;
import com.sylefen.saas_reconfiguration.modules.base.bean.OSSSignatureBean;
import com.sylefen.saas_reconfiguration.modules.circle.bean.DiscussVoteSubjectPVo;
import com.sylefen.saas_reconfiguration.modules.enterprise.bean.TaskDetailItemVo;
import com.sylefen.saas_reconfiguration.modules.enterprise.bean.TaskFormDefinitionBean;
import com.sylefen.saas_reconfiguration.modules.enterprise.bean.TaskItemUserBean;
import com.sylefen.saas_reconfiguration.modules.examination.bean.ExamSubmitBean;
import com.sylefen.saas_reconfiguration.modules.grassroots_star.bean.UploadDataVo;

import org.kymjs.kjframe.http.HttpCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Every call the app makes to the backend. Requests run off the main thread; the HttpCallBack
 * hears onPreStart, onLoading, onSuccess or onFailure, then onFinish on the main looper. The
 * session's accessToken goes with each request as a header.
 */
public class HttpUtils {

    /**
     * Cached pool: an idle worker is reused, otherwise a new thread starts, so requests never wait
     * in a queue behind each other. This class never shuts the pool down.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so every Runnable posted through it runs on the UI thread,
     * whichever worker posts it.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds, applied separately to connecting and to each read. A long download can
     * therefore outlast 15 s, as long as data keeps arriving.
     */
    private static final int TIMEOUT = 15000;

    /**
     * The call below still reaches android.util.Log, because a method and a class may share the
     * name Log.
     */
    public static void Log(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Passes the map held by the SchoParams. Its values go into the query string in that map's
     * iteration order.
     */
    public static void commonGet(String url, SchoParams params, HttpCallBack callBack) {
        get(url, params.params, callBack);
    }

    /**
     * The map goes to encode untouched. Values may be of any type, because each is sent as
     * String.valueOf of itself.
     */
    public static void commonPost(String url, Map<String, Object> params, HttpCallBack callBack) {
        post(url, params, callBack);
    }

    /**
     * No parameters: get with a null map sends the bare URL, since encode returns an empty string
     * for null.
     */
    public static void getOrgDevices(HttpCallBack callBack) {
        get(ApiUrls.getUrlOrgDevices(), null, callBack);
    }

    /**
     * The uuid travels in the POST body rather than the query string, so it does not appear in the
     * URL.
     */
    public static void bluetoothSign(String uuid, HttpCallBack callBack) {
        SchoParams params = new SchoParams();
        params.put("uuid", uuid);
        post(ApiUrls.getUrlBluetoothSign(), params.params, callBack);
    }

    /** The module config of the signed-in user's org. */
    public static void getModuleConfig(HttpCallBack callBack) {
        get(ApiUrls.getUrlGetNewModuleConfig(), null, callBack);
    }

    /** The config of the org with this company code. */
    public static void getCheckcompany(String svcCode, CommonCallback callBack) {
        // Only svcCode is sent. The callback must be a CommonCallback, so the caller gets the
        // envelope already unwrapped.
        SchoParams params = new SchoParams();
        params.put("svcCode", svcCode);
        get(ApiUrls.getUrlCheckcompany(), params.params, callBack);
    }

    /** The config of the org with this brand code, fetched at the first start. */
    public static void getNewFirstShow(String discriminationStr, HttpCallBack callBack) {
        // encode percent-encodes discriminationStr, so any characters reach the server intact.
        SchoParams params = new SchoParams();
        params.put("discriminationStr", discriminationStr);
        get(ApiUrls.getUrlNewFirstShow(), params.params, callBack);
    }

    /**
     * The only identity sent is the accessToken header that open adds to every request.
     */
    public static void getAdvertisementInfo(CommonCallback callBack) {
        get(ApiUrls.getUrlAdvertisementInfo(), null, callBack);
    }

    /** The newest app version. */
    public static void checkVersion(CommonCallback callBack) {
        get(ApiUrls.getUrlCheckVersion(), null, callBack);
    }

    /**
     * activityId is text, so an id kept as a string reaches the server exactly as given.
     */
    public static void getActivityDetail(String activityId, CommonCallback callBack) {
        SchoParams params = new SchoParams();
        params.put("activityId", activityId);
        get(ApiUrls.getUrlActivityDetail(), params.params, callBack);
    }

    /** Reports that the user has taken part in an activity (entered from enterObjType/enterObjId). */
    public static void postFinishActivity(String enterObjType, String enterObjId, String activityId,
                                          String resultId, boolean passed, CommonCallback callBack) {
        // All five values go in the form body. The boolean passed becomes the text true or false
        // through encode.
        SchoParams params = new SchoParams();
        params.put("enterObjType", enterObjType);
        params.put("enterObjId", enterObjId);
        params.put("activityId", activityId);
        params.put("resultId", resultId);
        params.put("passed", passed);
        post(ApiUrls.getUrlFinishActivity(), params.params, callBack);
    }

    // Raffle
    /** The raffle offered to the user for an object (sourceType "HD" activity, "KC" course); empty result when none. */
    public static void getRaffleForAction(String objectId, String sourceType, HttpCallBack callBack) {
        // Both values travel in the query string of a GET. sourceType says which kind of object
        // objectId refers to.
        SchoParams params = new SchoParams();
        params.put("objectId", objectId);
        params.put("sourceType", sourceType);
        get(ApiUrls.getUrlRaffleForAction(), params.params, callBack);
    }

    /** Draws the raffle offered for the object, once; the result is the prize won, empty when none. */
    public static void drawRaffle(String activityId, String objectId, String sourceType, CommonCallback callBack) {
        // A POST carrying the same objectId and sourceType as getRaffleForAction, plus activityId,
        // all in the form body.
        SchoParams params = new SchoParams();
        params.put("activityId", activityId);
        params.put("objectId", objectId);
        params.put("sourceType", sourceType);
        post(ApiUrls.getUrlDrawRaffle(), params.params, callBack);
    }

    /** Fetches a file into storePath; the returned Future cancels it. */
    public static Future<?> download(final String url, final String storePath, final HttpCallBack callBack) {
        // Unlike get and post, this returns the Future from send, so the caller can cancel.
        // cancel(true) interrupts the worker, and the read loop notices the interrupt.
        return send(callBack, new Call() {
            @Override
            public byte[] run() throws IOException {
                // Goes through open, so a download also carries the accessToken header and both
                // timeouts.
                HttpURLConnection conn = open(url, "GET");
                // Checked before anything touches storePath. A non-200 reply therefore fails with
                // its status and creates no file.
                check(conn);
                // -1 when the server sends no Content-Length; the count rule below handles that
                // case.
                long total = conn.getContentLength();
                File file = new File(storePath);
                // Creates any missing folders. mkdirs returns false when they already exist, and
                // that result is ignored.
                file.getParentFile().mkdirs();
                InputStream in = conn.getInputStream();
                // Opening the stream creates or truncates the file, so an older file at storePath
                // is overwritten from its first byte.
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    // Reads 8 KB at a time. Each chunk is written, counted and reported before the
                    // next read.
                    for (int n; (n = in.read(buf)) != -1; ) {
                        // Checked once per chunk, so a cancel takes effect only when a read
                        // returns or times out. The IOException then reaches onFailure(-1,
                        // "cancelled"), and the partly written file stays on disk.
                        if (Thread.currentThread().isInterrupted()) {
                            throw new IOException("cancelled");
                        }
                        out.write(buf, 0, n);
                        done += n;
                        // count is the total when known, else the bytes so far. With no
                        // Content-Length, after two full chunks count and current are both 16384,
                        // so progress always looks complete.
                        final long count = total > 0 ? total : done, current = done;
                        // Posted rather than called, so onLoading runs on the main thread. The
                        // final copies freeze each message's numbers even as done keeps growing.
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onLoading(count, current);
                            }
                        });
                    }
                } finally {
                    // Runs on success, failure and cancel alike. The output is closed first, so
                    // the file is flushed before the input is released.
                    out.close();
                    in.close();
                }
                // A null body still reaches callBack.onSuccess. A download's success therefore
                // carries no data; the content is in the file at storePath.
                return null;
            }
        });
    }

    // Comments
    /** Comments of a course, newest (state 1) or hottest (state 2) first; totalCount beside result. */
    public static void getNewCourseComments(int courseId, int pageNo, int pageSize, int state, HttpCallBack callBack) {
        // Courses use object type "1". Only state 2 selects hottest; any other state, not just 1,
        // falls back to newest.
        getComments("1", String.valueOf(courseId), pageNo, pageSize, state == 2, callBack);
    }

    /** Comments of an activity, newest (state 1) or hottest (state 2) first. */
    public static void getActivityComments(String activityId, int page, int pageSize, int state, CommonCallback callBack) {
        // Activities use object type "6". Only state 2 selects hot order.
        getComments("6", activityId, page, pageSize, state == 2, callBack);
    }

    /** Comments of a library item, newest (order 1) or hottest (order 2) first. */
    public static void getDataComments(long libraryId, int pageNum, int pageSize, int order, CommonCallback callBack) {
        // Library items use object type "8". The long id is sent as decimal text, and order 2
        // selects hot.
        getComments("8", String.valueOf(libraryId), pageNum, pageSize, order == 2, callBack);
    }

    /** Comments of a circle topic, newest ("01") or hottest ("02") first; size (the total) beside result. */
    public static void getCommentsBySubjectId(String orderType, String subjectId, String page, String pageSize,
                                              HttpCallBack callBack) {
        // page and pageSize arrive as text and are parsed here. A non-numeric value throws
        // NumberFormatException on the caller's thread before onPreStart. Only "02" selects hot; a
        // null orderType gives new.
        getComments("topic", subjectId, Integer.parseInt(page), Integer.parseInt(pageSize), "02".equals(orderType),
                callBack);
    }

    /**
     * Shared by every comment list: objType names the kind of object, objId the object, and the
     * boolean becomes the text hot or new. For example, getActivityComments("a1", 2, 20, 2, cb)
     * sends objType=6, objId=a1, pageNo=2, pageSize=20 and order=hot.
     */
    private static void getComments(String objType, String objId, int pageNo, int pageSize, boolean hot,
                                    HttpCallBack callBack) {
        SchoParams params = new SchoParams();
        params.put("objType", objType);
        params.put("objId", objId);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        params.put("order", hot ? "hot" : "new");
        get(ApiUrls.getUrlCommentList(), params.params, callBack);
    }

    /** A comment (parentId "0") or reply on a course ("1"), an activity ("6") or a library item ("8"). */
    public static void sendComment(String objType, String objId, String parentId, String content, HttpCallBack callBack) {
        // New comments and replies go to the same URL. parentId is what distinguishes a reply from
        // a top-level comment.
        SchoParams params = new SchoParams();
        params.put("objType", objType);
        params.put("objId", objId);
        params.put("parentId", parentId);
        params.put("content", content);
        post(ApiUrls.getUrlSendComment(), params.params, callBack);
    }

    /** A reply to the comment targetCommentId of a circle topic. */
    public static void replyCircleComment(String subjectId, String targetCommentId, String content, int anonymousFlag,
                                          HttpCallBack callBack) {
        // Reuses the send-comment URL with objType "topic", so circle replies share that path with
        // course replies. anonymousFlag is sent only here.
        SchoParams params = new SchoParams();
        params.put("objType", "topic");
        params.put("objId", subjectId);
        params.put("parentId", targetCommentId);
        params.put("content", content);
        params.put("anonymousFlag", anonymousFlag);
        post(ApiUrls.getUrlSendComment(), params.params, callBack);
    }

    /** A comment on a circle topic: the JSON of a CircleCommentVo (content, anonymousFlag, imgURLs, attachCourses). */
    public static void postCircleComment(String subjectId, String circleComment, CommonCallback callBack) {
        // Unlike replyCircleComment, this uses its own URL and sends the whole comment as one JSON
        // string. encode percent-encodes that string like any other value.
        SchoParams params = new SchoParams();
        params.put("subjectId", subjectId);
        params.put("circleComment", circleComment);
        post(ApiUrls.getUrlPostCircleComment(), params.params, callBack);
    }

    // Evaluation (测评)
    /** Evaluations of the user's org: type 0 all, 1 those the user has taken; pages from 1. */
    public static void getEvaluationList(int type, int page, int pageSize, CommonCallback callBack) {
        // type, page and pageSize are ints, sent in the query string as decimal text.
        SchoParams params = new SchoParams();
        params.put("type", type);
        params.put("pageNo", page);
        params.put("pageSize", pageSize);
        get(ApiUrls.getUrlEvaluationList(), params.params, callBack);
    }

    /** The questions of an evaluation's paper, in order, without their scores. */
    public static void getEvaluationPaper(long examId, long evaluationId, CommonCallback callBack) {
        // Both ids are longs. The paper needs the exam and the evaluation together.
        SchoParams params = new SchoParams();
        params.put("examId", examId);
        params.put("evaluationId", evaluationId);
        get(ApiUrls.getUrlEvaluationPaper(), params.params, callBack);
    }

    /** Hands in an evaluation: answers is a JSON array of {probId, optionIds}; the result is {resultId}. */
    public static void submitEvaluation(long evaluationId, long examId, String answers, int usedTime,
                                        CommonCallback callBack) {
        // answers is already JSON text built by the caller. It is sent unchanged as one form
        // field, with usedTime beside it.
        SchoParams params = new SchoParams();
        params.put("evaluationId", evaluationId);
        params.put("examId", examId);
        params.put("answers", answers);
        params.put("usedTime", usedTime);
        post(ApiUrls.getUrlEvaluationSubmit(), params.params, callBack);
    }

    /**
     * The user's report (CpCpqResultVo) on the evaluation whose paper is id: of the hand-in
     * examUserInfoId, or the latest when "". An empty object when there is none yet.
     */
    public static void getQueryCpCpqUserReport(String examUserInfoId, String id, CommonCallback callBack) {
        // Both ids are text. An empty examUserInfoId is sent as examUserInfoId= with nothing after
        // it.
        SchoParams params = new SchoParams();
        params.put("examUserInfoId", examUserInfoId);
        params.put("id", id);
        get(ApiUrls.getUrlEvaluationReport(), params.params, callBack);
    }

    /** Courses recommended by the levels of the user's latest report on evaluation id; pages from 1. */
    public static void getQueryCpCpqUserAdvise(String id, int page, int pageSize, CommonCallback callBack) {
        // Only the evaluation id and paging are sent. Whose report the advice comes from rests on
        // the accessToken header.
        SchoParams params = new SchoParams();
        params.put("id", id);
        params.put("pageNo", page);
        params.put("pageSize", pageSize);
        get(ApiUrls.getUrlEvaluationAdvise(), params.params, callBack);
    }

    /**
     * The map is captured and encoded later on the worker thread, so it must not be changed after
     * this call returns.
     */
    static void get(final String url, final Map<String, ?> params, HttpCallBack callBack) {
        send(callBack, new Call() {
            @Override
            public byte[] run() throws IOException {
                String query = encode(params);
                // Joins with & when the URL already has a query, else with ?. For example,
                // "/list?a=1" plus "p=2" gives "/list?a=1&p=2". An empty query leaves the URL
                // untouched, with no trailing ?.
                HttpURLConnection conn = open(query.isEmpty() ? url
                        : url + (url.contains("?") ? "&" : "?") + query, "GET");
                // read throws HttpError for any status but 200, so only a 200 body reaches
                // onSuccess.
                return read(conn);
            }
        });
    }

    /**
     * Encodes late, like get: the map is read on the worker, so it must stay unchanged until the
     * request is sent.
     */
    static void post(final String url, final Map<String, ?> params, HttpCallBack callBack) {
        send(callBack, new Call() {
            @Override
            public byte[] run() throws IOException {
                HttpURLConnection conn = open(url, "POST");
                // Declares a UTF-8 form body, matching the bytes below, which encode builds with
                // URLEncoder in UTF-8.
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // An empty or null map still sends a POST, with an empty body, because write is
                // always called.
                write(conn, encode(params).getBytes("UTF-8"));
                return read(conn);
            }
        });
    }

    /**
     * One request's work on the worker thread: return the body or throw. HttpError carries an HTTP
     * status; any other IOException counts as a network failure.
     */
    private interface Call {
        byte[] run() throws IOException;
    }

    /**
     * The single path for every request: onPreStart first, the Call on a pool thread, then one of
     * onSuccess or onFailure, followed by onFinish on the main thread.
     */
    private static Future<?> send(final HttpCallBack callBack, final Call call) {
        // Called synchronously before submit. It runs on whatever thread called the public method,
        // always before the request can finish.
        callBack.onPreStart();
        return POOL.submit(new Runnable() {
            @Override
            public void run() {
                byte[] body = null;
                int code = 0;
                String error = null;
                try {
                    body = call.run();
                } catch (HttpError e) {
                    code = e.code;
                    error = e.getMessage();
                } catch (IOException e) {
                    // Any other I/O failure reports -1. That includes timeouts, an unreachable
                    // host, a missing upload file and a cancelled download.
                    code = -1;
                    // String.valueOf turns a null exception message into the text "null", so msg
                    // is never null on failure. The main-thread code relies on that to tell
                    // failure from success.
                    error = String.valueOf(e.getMessage());
                }
                // Copied into finals so the main-thread Runnable can capture them.
                final byte[] result = body;
                final int errorNo = code;
                final String msg = error;
                // Reached after a normal return or a caught IOException alike, so onFinish follows
                // either outcome.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // msg decides the outcome, not the body. A download returns a null body
                        // yet counts as success.
                        if (msg == null) {
                            callBack.onSuccess(result);
                        } else {
                            callBack.onFailure(errorNo, msg);
                        }
                        callBack.onFinish();
                    }
                });
            }
        });
    }

    /**
     * Every request passes through here, so the base URL, the method, both timeouts and the token
     * header are set in one place.
     */
    private static HttpURLConnection open(String url, String method) throws IOException {
        // A path starting with / is completed by ApiUrls.getUrl. Anything else is used as given.
        HttpURLConnection conn = (HttpURLConnection) new URL(url.startsWith("/") ? ApiUrls.getUrl(url) : url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        // Read from SPUtils on every request rather than cached. A token stored at sign-in, or
        // cleared at sign-out, therefore applies to the very next call.
        conn.setRequestProperty("accessToken", SPUtils.getString("accessToken", ""));
        return conn;
    }

    /**
     * setDoOutput must come before getOutputStream. The stream is closed even if writing fails,
     * which ends the body before read asks for the reply.
     */
    private static void write(HttpURLConnection conn, byte[] body) throws IOException {
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    /**
     * Reads the whole reply into memory, which suits envelopes and HTML. Files go through download
     * instead, which streams to disk.
     */
    private static byte[] read(HttpURLConnection conn) throws IOException {
        // Done first because getInputStream fails for error statuses. check reports them as
        // HttpError with the real status instead.
        check(conn);
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            // An empty 200 reply gives an empty array, not null.
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Only 200 passes; 201, 204 or an unfollowed redirect such as 302 also become HttpError.
     * getResponseCode sends the request if it has not gone yet.
     */
    private static void check(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new HttpError(code, conn.getResponseMessage());
        }
    }

    /**
     * Builds key=value pairs joined by &, each side percent-encoded in UTF-8. For example,
     * {keyword: "a b", pageNo: 1} gives keyword=a+b&pageNo=1, in the map's iteration order. A null
     * map gives an empty string.
     */
    private static String encode(Map<String, ?> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // String.valueOf makes every value text, so numbers and booleans need no
                // conversion. A null value goes out as the four letters null, so callers that may
                // hold null pass "" instead.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * Marks an HTTP error status apart from other I/O failures, while still travelling through
     * every IOException path, such as read and download.
     */
    private static class HttpError extends IOException {
        final int code;

        HttpError(int code, String msg) {
            // The message starts with the status, so onFailure receives text such as "500"
            // followed by the server's reason phrase.
            super(code + " " + msg);
            this.code = code;
        }
    }

    // User centre: profile, avatar, password, mobile, about and introduction pages, my comments
    /** The signed-in user's profile (UserInfoVo). */
    public static void getUserInfo(CommonCallback callBack) {
        get(ApiUrls.getUrlUserInfo(), null, callBack);
    }

    /** Changes the signed-in user's gender, nickName or remark (the keys given). */
    public static void modifyInfo(Map<String, String> params, HttpCallBack callBack) {
        // The caller's map is posted as is, so its keys and values make up the whole form. It is
        // read later on the worker thread.
        post(ApiUrls.getUrlModifyInfo(), params, callBack);
    }

    /** Uploads an avatar picture; the result is its address. */
    public static void uploadingImage(String localFilePath, HttpCallBack callBack) {
        // Multipart upload under the field name file. A missing file makes FileInputStream throw
        // on the worker, which is reported as onFailure with -1.
        upload(ApiUrls.getUrlUploadAvatar(), "file", new File(localFilePath), callBack);
    }

    /** Makes an uploaded picture the signed-in user's avatar. */
    public static void saveImageInfo(String avatarUrl, HttpCallBack callBack) {
        // Takes the address that uploadingImage returns in its result and sends it as avatarURL.
        SchoParams params = new SchoParams();
        params.put("avatarURL", avatarUrl);
        post(ApiUrls.getUrlSaveAvatar(), params.params, callBack);
    }

    /**
     * Both passwords go in the POST body, not the URL, percent-encoded like every form value.
     */
    public static void changePassword(String oldPassword, String newPassword, CommonCallback callBack) {
        SchoParams params = new SchoParams();
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);
        post(ApiUrls.getUrlChangePassword(), params.params, callBack);
    }

    /** Binds the mobile number, with the check code sent to it. */
    public static void bindMobile(String mobile, String checkNum, CommonCallback callBack) {
        // Both values are sent as given; nothing checks their format here.
        SchoParams params = new SchoParams();
        params.put("mobile", mobile);
        params.put("checkNum", checkNum);
        post(ApiUrls.getUrlBindMobile(), params.params, callBack);
    }

    /** The org's "about us" page; onSuccess gets the HTML itself. */
    public static void getAbout(HttpCallBack callBack) {
        get(ApiUrls.getUrlAbout(), null, html(callBack));
    }

    /** The feature introduction page; onSuccess gets the HTML itself. */
    public static void getFunctionIntroduce(HttpCallBack callBack) {
        get(ApiUrls.getUrlFunctionIntroduce(), null, html(callBack));
    }

    /** The signed-in user's comments and the replies to them, newest first. */
    public static void getMyComment(int page, int pageSize, CommonCallback callBack) {
        // Only paging is sent; the user is identified by the accessToken header alone.
        SchoParams params = new SchoParams();
        params.put("pageNo", page);
        params.put("pageSize", pageSize);
        get(ApiUrls.getUrlMyComment(), params.params, callBack);
    }

    // Hands the envelope's result text on to onSuccess; a false flag goes to onFailure with the msg.
    private static HttpCallBack html(final HttpCallBack callBack) {
        // Forwards only onPreStart, onSuccess, onFailure and onFinish. onLoading is not passed on,
        // which suits small text replies.
        return new HttpCallBack() {
            @Override
            public void onPreStart() {
                callBack.onPreStart();
            }

            @Override
            public void onSuccess(String t) {
                // When JsonUtils.getObject yields null, the raw body itself becomes the failure
                // message.
                org.json.JSONObject json = JsonUtils.getObject(t);
                if (json != null && json.optBoolean("flag")) {
                    // optString hands the result over as text: a string as is, an object or array
                    // as its JSON, and a missing result as an empty string.
                    callBack.onSuccess(json.optString("result"));
                } else {
                    // A false flag or an unreadable body reports errorNo -1, the same number send
                    // uses for network failures, so callers cannot tell them apart by code.
                    callBack.onFailure(-1, json == null ? t : json.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                callBack.onFailure(errorNo, strMsg);
            }

            @Override
            public void onFinish() {
                callBack.onFinish();
            }
        };
    }

    // A multipart/form-data POST of one file.
    private static void upload(final String url, final String field, final File file, HttpCallBack callBack) {
        // Builds the whole multipart body in memory before sending. The request length is then
        // known, but the file costs its full size in heap.
        send(callBack, new Call() {
            @Override
            public byte[] run() throws IOException {
                // The boundary must not occur inside the file's bytes. The time suffix makes it
                // differ between requests.
                String boundary = "----scho" + System.currentTimeMillis();
                HttpURLConnection conn = open(url, "POST");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // One part: the opening boundary, a header naming the form field and the file's
                // own name, a blank line, then the raw bytes as application/octet-stream.
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                // The file is read on the worker thread, so a large file does not block the
                // caller.
                InputStream in = new java.io.FileInputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        body.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                // CRLF ends the file bytes, and the closing boundary carries a trailing --, which
                // marks that no parts follow.
                body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                // Sent only after the file is fully read, so a read error stops the upload before
                // anything reaches the server.
                write(conn, body.toByteArray());
                // The reply goes through check and read like any other, so a non-200 status fails
                // as HttpError.
                return read(conn);
            }
        });
    }

    // Course detail and media
    /** A course as the signed-in user sees it (CourseVo: read, liked, collected, bought, recommended). */
    public static void getCourseInfo(int courseId, HttpCallBack callBack) {
        // courseId is an int here but text in submitCourseHistory. Both reach the server as the
        // same decimal digits.
        SchoParams params = new SchoParams();
        params.put("courseId", courseId);
        get(ApiUrls.getUrlCourseInfo(), params.params, callBack);
    }

    /** The activities linked to an object (objType "KC" course): ObjectRelateActivityVo, empty result when none. */
    public static void getActivityOfObject(String objType, String objId, CommonCallback callBack) {
        // Both values are text, and the object kind is whatever code the caller passes; nothing
        // checks it here.
        SchoParams params = new SchoParams();
        params.put("objType", objType);
        params.put("objId", objId);
        get(ApiUrls.getUrlActivityOfObject(), params.params, callBack);
    }

    /** Likes a course; the result is its new number of likes. */
    public static void courseAppraise(int courseId, CommonCallback callBack) {
        // A number result reaches a CommonCallback through onSuccessStr as text, so 12 likes
        // arrive as "12".
        SchoParams params = new SchoParams();
        params.put("courseId", courseId);
        post(ApiUrls.getUrlCourseAppraise(), params.params, callBack);
    }

    /** Collects an object (objType "3" course, "4" circle topic, "5" library item); msg says how it went. */
    public static void collect(String objId, String objType, HttpCallBack callBack) {
        // objType uses the codes in the method note, which differ from the comment object types. A
        // course, for example, is "3" here but "1" in getNewCourseComments.
        SchoParams params = new SchoParams();
        params.put("objId", objId);
        params.put("objType", objType);
        post(ApiUrls.getUrlCollect(), params.params, callBack);
    }

    /**
     * Takes the same objId and objType pair as collect, posted to a separate URL.
     */
    public static void cancelCollect(String objId, String objType, HttpCallBack callBack) {
        SchoParams params = new SchoParams();
        params.put("objId", objId);
        params.put("objType", objType);
        post(ApiUrls.getUrlCancelCollect(), params.params, callBack);
    }

    /** Pays coinNums coins for a course (type "GMKC"); the result is SUCCESS or NO_ENOUGH_MONEY. */
    public static void buyCourse(String type, String courseId, String title, String coinNums, CommonCallback callBack) {
        // coinNums is text and is sent as given. A shortfall arrives as a successful envelope
        // whose result reads NO_ENOUGH_MONEY, so callers must check the result and not rely on
        // onSuccess alone.
        SchoParams params = new SchoParams();
        params.put("type", type);
        params.put("courseId", courseId);
        params.put("title", title);
        params.put("coinNums", coinNums);
        post(ApiUrls.getUrlBuyCourse(), params.params, callBack);
    }

    /** Marks the user's task item done. */
    public static void finishTask(long taskItemId, HttpCallBack callBack) {
        // Same URL and parameter as finishUndoTask; the two differ only in the callback type they
        // accept.
        SchoParams params = new SchoParams();
        params.put("taskItemId", taskItemId);
        post(ApiUrls.getUrlFinishTask(), params.params, callBack);
    }

    /** The user studied the course at readTime (ms). */
    public static void submitCourseHistory(String courseId, String readTime, CommonCallback callBack) {
        // Both values are text. readTime is a millisecond time that the caller already holds as a
        // string.
        SchoParams params = new SchoParams();
        params.put("courseId", courseId);
        params.put("readTime", readTime);
        post(ApiUrls.getUrlCourseHistory(), params.params, callBack);
    }

    /** The user finished the class item courseItemId (type 2: the course objId; resultId "" when none). */
    public static void recordClassItem(String courseItemId, int type, String resultId, String objId,
                                       CommonCallback callBack) {
        // Shares its URL with finishClassTask. That method sets type to 3 and adds finishStates;
        // this one lets the caller choose the type.
        SchoParams params = new SchoParams();
        params.put("courseItemId", courseItemId);
        params.put("type", type);
        params.put("resultId", resultId);
        params.put("objId", objId);
        post(ApiUrls.getUrlRecordClassItem(), params.params, callBack);
    }

    // User centre: study statistics, learned courses by day
    /** The signed-in user's study statistics (StudyStasticVo), with the link to share them. */
    public static void getMyStudyStatistical(CommonCallback callBack) {
        get(ApiUrls.getUrlMyStudyStatistical(), null, callBack);
    }

    /** The courses the signed-in user learned, a row a course a day, newest first; size is the number of courses. */
    public static void getMyStudyHistoryByDay(int page, int pageSize, HttpCallBack callBack) {
        // Takes a plain HttpCallBack, so the envelope is not unwrapped here and size stays
        // readable. A CommonCallback would pass on only result and msg.
        SchoParams params = new SchoParams();
        params.put("pageNo", page);
        params.put("pageSize", pageSize);
        get(ApiUrls.getUrlMyStudyHistoryByDay(), params.params, callBack);
    }

    // Study catalogue and famous teachers
    /** The course columns of the user's org (NewColumnVo), of the show type when not "". */
    public static void getColumnLs(String showType, CommonCallback callBack) {
        // showType is sent even when empty, as showType= with nothing after it.
        SchoParams params = new SchoParams();
        params.put("showType", showType);
        get(ApiUrls.getUrlColumnList(), params.params, callBack);
    }

    /** A page of a column's courses (CourseItemBean); size is the total. */
    public static void getColumnCourseLs(String columnId, int page, int pageSize, HttpCallBack callBack) {
        // Plain HttpCallBack, so size, which sits beside result in the envelope, reaches the
        // caller; CommonCallback would drop it.
        SchoParams params = new SchoParams();
        params.put("columnId", columnId);
        params.put("pageNo", page);
        params.put("pageSize", pageSize);
        get(ApiUrls.getUrlColumnCourses(), params.params, callBack);
    }

    /** A page of the courses whose title holds the keyword (CourseItemBean). */
    public static void searchCourse(String keyword, int page, int pageSize, CommonCallback callBack) {
        // keyword is percent-encoded by encode, so spaces and Chinese text reach the server
        // intact.
        SchoParams params = new SchoParams();
        params.put("keyword", keyword);
        params.put("pageNo", page);
        params.put("pageSize", pageSize);
        get(ApiUrls.getUrlSearchCourse(), params.params, callBack);
    }

    /** The labels of column type "1" (themes) or "2" (albums) and their layout (ClassOrSeriesVo). */
    public static void getClassOrSeriesList(String type, String requestCode, CommonCallback callBack) {
        // A null requestCode is replaced by "", so encode does not send the text null.
        SchoParams params = new SchoParams();
        params.put("type", type);
        params.put("requestCode", requestCode == null ? "" : requestCode);
        get(ApiUrls.getUrlClassOrSeries(), params.params, callBack);
    }

    /** A page of a label's sub-series, each with its topics (NewSeriesVo). */
    public static void getSeriesListWithTopical(long seriesId, int pageNo, int pageSize, CommonCallback callBack) {
        // seriesId is a long here but text in searchSeries. Both become decimal text.
        SchoParams params = new SchoParams();
        params.put("seriesId", seriesId);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        get(ApiUrls.getUrlSeriesWithTopicals(), params.params, callBack);
    }

    /** A page of the topics of column type in a series and its sub-series (NewTopicalVo). */
    public static void searchSeries(String seriesId, String type, int pageNo, int pageSize, CommonCallback callBack) {
        // Filters by type and series only; the name filter and the mark are left empty.
        topicals(type, seriesId, "", "", pageNo, pageSize, callBack);
    }

    /** A page of the albums (column type "2"), of every label. */
    public static void getSeriesList(int pageNo, int pageSize, HttpCallBack callBack) {
        // An empty seriesId means every label, and "2" sets the column type.
        topicals("2", "", "", "", pageNo, pageSize, callBack);
    }

    /** A page of the albums (column type "2") of a label. */
    public static void getSeriesList(int pageNo, int pageSize, long seriesId, HttpCallBack callBack) {
        // Same as the overload above, narrowed to one label by its id.
        topicals("2", String.valueOf(seriesId), "", "", pageNo, pageSize, callBack);
    }

    /** The banner topics of column type "1" or "2". */
    public static void getSeriesBanner(String type, HttpCallBack callBack) {
        // pageSize 0 leaves out paging, so the whole banner set comes in one reply. The flag goes
        // out as banner=1.
        topicals(type, "", "", "banner", 0, 0, callBack);
    }

    /** A page of the recommended topics; size is the total. */
    public static void getSeriesTopicalLs(int page, int pageSize, HttpCallBack callBack) {
        // An empty type filters nothing, so recommended topics of both column types come back. The
        // plain callback keeps size readable.
        topicals("", "", "", "recommend", page, pageSize, callBack);
    }

    /** A page of the topics of column type whose name holds nameLike; size is the total. */
    public static void searchTopicals(String type, String nameLike, int pageNo, int pageSize, HttpCallBack callBack) {
        // nameLike goes out under the key topicalNameLike.
        topicals(type, "", nameLike, "", pageNo, pageSize, callBack);
    }

    // Topics ("" filters nothing; mark "banner" or "recommend"); pageSize 0 gives all.
    private static void topicals(String type, String seriesId, String nameLike, String mark, int pageNo,
                                 int pageSize, HttpCallBack callBack) {
        // Always sends type, seriesId and topicalNameLike, even when empty. getSeriesBanner("1",
        // cb), for example, sends type=1, seriesId=, topicalNameLike= and banner=1, with no
        // paging.
        SchoParams params = new SchoParams();
        params.put("type", type);
        params.put("seriesId", seriesId);
        params.put("topicalNameLike", nameLike);
        // The mark becomes its own parameter with the value 1, so it must be a parameter name such
        // as banner or recommend. An empty mark adds nothing.
        if (!mark.isEmpty()) {
            params.put(mark, 1);
        }
        // For pageSize 0 or below, paging is left out entirely and pageNo is ignored.
        if (pageSize > 0) {
            params.put("pageNo", pageNo);
            params.put("pageSize", pageSize);
        }
        get(ApiUrls.getUrlTopicals(), params.params, callBack);
    }

    /** A topic's page: teacher and stages of courses (NewTopicalDetailVo). */
    public static void getThemeInfo(String topicalId, HttpCallBack callBack) {
        // Plain HttpCallBack, so the envelope reaches the caller unwrapped.
        SchoParams params = new SchoParams();
        params.put("topicalId", topicalId);
        get(ApiUrls.getUrlTopicalDetail(), params.params, callBack);
    }

    /** Page page (of 10) of the teachers whose name holds searchText ("" all) (TeacherVo). */
    public static void getFamousTeacherList(int page, String searchText, HttpCallBack callBack) {
        // The page size is set to 10 here; callers choose only the page and the search text.
        SchoParams params = new SchoParams();
        params.put("name", searchText);
        params.put("pageNo", page);
        params.put("pageSize", 10);
        get(ApiUrls.getUrlTeacherList(), params.params, callBack);
    }

    /** A teacher (TeacherVo). */
    public static void getFamousTeacherDetail(String teacherId, HttpCallBack callBack) {
        // teacherId is text here but a long in getTeacherCourses and getTeacherMessages.
        SchoParams params = new SchoParams();
        params.put("teacherId", teacherId);
        get(ApiUrls.getUrlTeacherDetail(), params.params, callBack);
    }

    /** A page of a teacher's courses (CourseItemBean). */
    public static void getTeacherCourses(long teacherId, int page, int pageSize, CommonCallback callBack) {
        // Paging with a caller-chosen size, unlike getFamousTeacherList, which always asks for 10.
        SchoParams params = new SchoParams();
        params.put("teacherId", teacherId);
        params.put("pageNo", page);
        params.put("pageSize", pageSize);
        get(ApiUrls.getUrlTeacherCourses(), params.params, callBack);
    }

    /** A page of the messages left for a teacher, newest first (TeacherMessageVo). */
    public static void getTeacherMessages(long teacherId, int page, int pageSize, CommonCallback callBack) {
        // Same parameters as getTeacherCourses, sent to the messages URL.
        SchoParams params = new SchoParams();
        params.put("teacherId", teacherId);
        params.put("pageNo", page);
        params.put("pageSize", pageSize);
        get(ApiUrls.getUrlTeacherMessages(), params.params, callBack);
    }

    /** Leaves a message for a teacher; the result is the message. */
    public static void leaveTeacherMessage(long teacherId, String content, CommonCallback callBack) {
        // content goes in the POST body, so a long message does not lengthen the URL.
        SchoParams params = new SchoParams();
        params.put("teacherId", teacherId);
        params.put("content", content);
        post(ApiUrls.getUrlTeacherMessageAdd(), params.params, callBack);
    }

    // Enterprise tasks, information and exams
    /** The signed-in user's tasks (TaskBean), newest first; pages from 1. */
    public static void getTaskList(int page, int pageSize, CommonCallback callBack) {
        // The key here is page, not pageNo as in most lists; getInformationList uses page too.
        SchoParams params = new SchoParams();
        params.put("page", page);
        params.put("pageSize", pageSize);
        get(ApiUrls.getUrlTaskList(), params.params, callBack);
    }

    /** A feedback task item with the user's feedback (TaskDetailItemVo). */
    public static void getTaskFeedbackDetail(String taskItemId, String taskId, CommonCallback callBack) {
        // Both ids are text and go in the query string.
        SchoParams params = new SchoParams();
        params.put("taskItemId", taskItemId);
        params.put("taskId", taskId);
        get(ApiUrls.getUrlTaskFeedbackDetail(), params.params, callBack);
    }

    /** Stores the user's feedback on the task item: progress, summary, pictures ("u1,u2,"), place. */
    public static void submitTaskFeedback(TaskDetailItemVo item, CommonCallback callBack) {
        // Flattens the item and its TaskItemUserBean into form fields. getTaskItemUserVo must not
        // return null, or the call throws on the caller's thread before onPreStart.
        SchoParams params = new SchoParams();
        params.put("taskItemId", item.getId());
        params.put("taskId", item.getTaskId());
        TaskItemUserBean feedback = item.getTaskItemUserVo();
        // completionRate is sent as whatever type the bean holds, turned into text by encode.
        params.put("completionRate", feedback.getCompletionRate());
        // Null text fields become "", so encode does not send the word null.
        params.put("remarks", feedback.getRemarks() == null ? "" : feedback.getRemarks());
        // imageUrlSet is one string of addresses, each followed by a comma, as the method note
        // shows.
        params.put("imageUrlSet", feedback.getImageUrlSet() == null ? "" : feedback.getImageUrlSet());
        params.put("address", feedback.getAddress() == null ? "" : feedback.getAddress());
        post(ApiUrls.getUrlTaskFeedbackSubmit(), params.params, callBack);
    }

    /** Uploads a picture; the result is its url. */
    public static void commonUpload(File file, CommonCallback callBack) {
        upload(ApiUrls.getUrlCommonUpload(), "file", file, callBack);
    }

    /** A form task item's form (TaskFormDefinitionBean) with the user's last values. */
    public static void getTaskMultipleFormDetail(String taskItemId, String taskId, String objId, CommonCallback callBack) {
        SchoParams params = new SchoParams();
        params.put("taskItemId", taskItemId);
        params.put("taskId", taskId);
        params.put("objId", objId);
        get(ApiUrls.getUrlTaskFormDetail(), params.params, callBack);
    }

    /** Sends the filled form (its fields carrying their values) for its task item. */
    public static void submitTaskMultipleForm(TaskFormDefinitionBean form, CommonCallback callBack) {
        SchoParams params = new SchoParams();
        params.put("taskItemId", form.getTaskItemId());
        // The whole form, values included, is serialised to one JSON string. taskItemId is also
        // sent on its own beside it.
        params.put("form", JsonUtils.objectToJson(form));
        post(ApiUrls.getUrlTaskFormSubmit(), params.params, callBack);
    }

    /** Marks the user's task item as started. */
    public static void startTask(long taskItemId, CommonCallback callBack) {
        // Pairs with finishTask or finishUndoTask, called for the same taskItemId.
        SchoParams params = new SchoParams();
        params.put("taskItemId", taskItemId);
        post(ApiUrls.getUrlStartTask(), params.params, callBack);
    }

    /** Marks the user's task item (an exam, survey or vote taken) done. */
    public static void finishUndoTask(long taskItemId, CommonCallback callBack) {
        // Sends the same request as finishTask; only the callback type differs.
        SchoParams params = new SchoParams();
        params.put("taskItemId", taskItemId);
        post(ApiUrls.getUrlFinishTask(), params.params, callBack);
    }

    /** Reports the class item courseItemId (the exam examId) finished. */
    public static void finishClassTask(long courseItemId, long examId, int finishStates, CommonCallback callBack) {
        // Same URL as recordClassItem, with type set to 3, an empty resultId and the examId as
        // objId. Only this method sends finishStates.
        SchoParams params = new SchoParams();
        params.put("courseItemId", courseItemId);
        params.put("type", 3);
        params.put("resultId", "");
        params.put("objId", examId);
        params.put("finishStates", finishStates);
        post(ApiUrls.getUrlRecordClassItem(), params.params, callBack);
    }

    /** An exam's (survey's, vote's, evaluation's) start page (ExamActivityBean); params: activityId. */
    public static void getPrepareExam(SchoParams params, CommonCallback callBack) {
        get(ApiUrls.getUrlPrepareExam(), params.params, callBack);
    }

    /**
     * The paper (ExamPaperQuestionsVo[]) of an exam (type 1) or of an evaluation (type 2), handed out
     * to the user for an attempt whose id each question carries.
     */
    public static void getExamPager(long examId, int type, HttpCallBack callBack) {
        // Plain HttpCallBack, so the question array is not unwrapped here.
        SchoParams params = new SchoParams();
        params.put("examId", examId);
        params.put("type", type);
        get(ApiUrls.getUrlExamPaper(), params.params, callBack);
    }

    /** Hands the attempt in with its answers (null entries: not answered); the result is its score. */
    public static void submitExamBatch(long examResultId, ExamSubmitBean[] answers, CommonCallback callBack) {
        // Drops null slots, so answers may be indexed by question with gaps for unanswered ones.
        // For example, [a, null, b] sends [a, b]. answers itself must not be null.
        List<ExamSubmitBean> given = new ArrayList<ExamSubmitBean>();
        for (ExamSubmitBean answer : answers) {
            if (answer != null) {
                given.add(answer);
            }
        }
        SchoParams params = new SchoParams();
        params.put("examResultId", examResultId);
        // The list is serialised to one JSON string and sent as a single form field.
        params.put("answers", JsonUtils.listToJson(given));
        post(ApiUrls.getUrlExamSubmit(), params.params, callBack);
    }

    /** Keeps one answer of an attempt without handing it in. */
    public static void submitExam2(ExamSubmitBean answer, HttpCallBack callBack) {
        // Same URL as submitExam but without finish, so the attempt stays open. The attempt id
        // comes from the answer itself.
        SchoParams params = new SchoParams();
        params.put("examResultId", answer.getExamResultId());
        params.put("answer", JsonUtils.objectToJson(answer));
        post(ApiUrls.getUrlExamAnswer(), params.params, callBack);
    }

    /** Keeps the last answer of an attempt and hands the attempt in. */
    public static void submitExam(ExamSubmitBean answer, CommonCallback callBack) {
        SchoParams params = new SchoParams();
        params.put("examResultId", answer.getExamResultId());
        params.put("answer", JsonUtils.objectToJson(answer));
        // finish=1 is the only difference from submitExam2, and it is what hands the attempt in.
        params.put("finish", 1);
        post(ApiUrls.getUrlExamAnswer(), params.params, callBack);
    }

    /** The user's handed-in attempts of the exam (ExamResultVo[]), the last one last. */
    public static void getExamResult(long examId, CommonCallback callBack) {
        // examId goes in the query string as decimal text.
        SchoParams params = new SchoParams();
        params.put("examId", examId);
        get(ApiUrls.getUrlExamResults(), params.params, callBack);
    }

    /**
     * The exam's questions with the user's last answers, the right ones and how everyone answered
     * (ExamPaperQuestionsVo[]); empty while the user has handed nothing in.
     */
    public static void getExamAnanlysisResult(long examId, CommonCallback callBack) {
        // Same key and URL style as getExamResult, sent to the analysis URL.
        SchoParams params = new SchoParams();
        params.put("examId", examId);
        get(ApiUrls.getUrlExamAnalysis(), params.params, callBack);
    }

    /** A survey's or vote's questions with how everyone answered; empty while nobody has. */
    public static void getNotExamAnanlysisResult(long id, CommonCallback callBack) {
        // The argument id is sent under the key examId, like the other exam calls.
        SchoParams params = new SchoParams();
        params.put("examId", id);
        get(ApiUrls.getUrlExamStatistics(), params.params, callBack);
    }

    /** How many users handed the survey or vote in (ExamResultVo[] with finishedUserCount). */
    public static void getVotePeopleNum(String id, CommonCallback callBack) {
        // id is text here, while getNotExamAnanlysisResult takes a long. Both are sent as examId.
        SchoParams params = new SchoParams();
        params.put("examId", id);
        get(ApiUrls.getUrlExamJoined(), params.params, callBack);
    }

    /** The company's news items (InformationVo), newest first; pages from 1. */
    public static void getInformationList(int page, int pageSize, CommonCallback callBack) {
        // Uses page, like getTaskList, rather than pageNo.
        SchoParams params = new SchoParams();
        params.put("page", page);
        params.put("pageSize", pageSize);
        get(ApiUrls.getUrlInformationList(), params.params, callBack);
    }

    // Enterprise classes: lists, search, home, introduction, joining, members, notices, QR sign-in,
    // sign-in statistics, questions and their answers, other users' profiles
    /** Classes of the user's org: type "my" (joined) or "all"; TrainingClassVo[], pages from 1. */
    public static void getClassList(String type, int page, int pageSize, CommonCallback callBack) {
        // type is sent unchecked, so only the texts my and all are meaningful.
        SchoParams params = new SchoParams();
        params.put("type", type);
        params.put("pageNo", page);
        params.put("pageSize", pageSize);
        get(ApiUrls.getUrlClassList(), params.params, callBack);
    }

    /** Classes whose name holds name; TrainingClassVo[], 10 a page. */
    public static void getClassSearchResult(int page, String name, HttpCallBack callBack) {
        // The page size is set to 10.
        SchoParams params = new SchoParams();
        params.put("name", name);
        params.put("pageNo", page);
        params.put("pageSize", 10);
        get(ApiUrls.getUrlClassSearch(), params.params, callBack);
    }

    /** A class's home (ClassItemVo): notice and answer counts, stages with their items. Members only. */
    public static void getClassDetailInfo(String classId, HttpCallBack callBack) {
        // Plain HttpCallBack, unlike getClassStudents, so the caller unwraps the envelope itself.
        SchoParams params = new SchoParams();
        params.put("classId", classId);
        get(ApiUrls.getUrlClassDetail(), params.params, callBack);
    }

    /** A class with its teachers and the user's joinStatus (TrainingClassVo). */
    public static void getClassIntroduction(String classId, HttpCallBack callBack) {
        // classId is the only value, sent in the query string.
        SchoParams params = new SchoParams();
        params.put("classId", classId);
        get(ApiUrls.getUrlClassIntroduction(), params.params, callBack);
    }

    /** Joins the class (or applies, when it needs approval); msg says which. */
    public static void getAttendClass(String classId, HttpCallBack callBack) {
        // Sent as a POST with classId in the body.
        SchoParams params = new SchoParams();
        params.put("classId", classId);
        post(ApiUrls.getUrlClassJoin(), params.params, callBack);
    }

    /** The class's members (StudentInfoVo[]), pages from 1. */
    public static void getClassStudents(String classId, int page, int pageSize, CommonCallback callBack) {
        // Caller-chosen paging, unlike the class lists below, which always ask for 10.
        SchoParams params = new SchoParams();
        params.put("classId", classId);
        params.put("pageNo", page);
        params.put("pageSize", pageSize);
        get(ApiUrls.getUrlClassStudents(), params.params, callBack);
    }

    /** The class's notices (CourseNoticeInfoVo[]), newest first, 10 a page. */
    public static void getClassNotice(int page, String classId, HttpCallBack callBack) {
        // The argument order here is page, then classId, the reverse of getClassStudents.
        SchoParams params = new SchoParams();
        params.put("classId", classId);
        params.put("pageNo", page);
        params.put("pageSize", 10);
        get(ApiUrls.getUrlClassNotices(), params.params, callBack);
    }

    /** Signs in with the text of a sign-in QR code (classId "" when any class); the result is {classId, signName}. */
    public static void classSign(String classId, String code, CommonCallback callBack) {
        SchoParams params = new SchoParams();
        // A null classId becomes "", which is the value meaning any class.
        params.put("classId", classId == null ? "" : classId);
        // code is the scanned QR text, sent in the POST body and percent-encoded by encode.
        params.put("code", code);
        post(ApiUrls.getUrlClassSign(), params.params, callBack);
    }

    /** The user's sign-ins in the class (AttenHistoryVo[]), newest first, 10 a page. */
    public static void getSignedHistory(int page, String classId, HttpCallBack callBack) {
        // Ten a page, with the same argument order as getClassNotice.
        SchoParams params = new SchoParams();
        params.put("classId", classId);
        params.put("pageNo", page);
        params.put("pageSize", 10);
        get(ApiUrls.getUrlClassSignHistory(), params.params, callBack);
    }

    /** Each sign-in of the class with its late, signed and unsigned counts (SignDefineVo[]). */
    public static void getClassSignStatistics(String classId, CommonCallback callBack) {
        // classId is the only value, sent in the query string.
        SchoParams params = new SchoParams();
        params.put("classId", classId);
        get(ApiUrls.getUrlClassSignStatistics(), params.params, callBack);
    }

    /** The class's questions (QuestionVo[]), newest first, 10 a page. */
    public static void getQAlist(long classId, int page, HttpCallBack callBack) {
        // classId is a long here but text in the other class calls.
        SchoParams params = new SchoParams();
        params.put("classId", classId);
        params.put("pageNo", page);
        params.put("pageSize", 10);
        get(ApiUrls.getUrlClassQuestions(), params.params, callBack);
    }

    /** Asks a question in the class; imgURLs are addresses of uploaded pictures. */
    public static void addClassQuestion(String classId, String title, String content, List<String> imgURLs,
                                        CommonCallback callBack) {
        // imgURLs becomes one JSON array string, so ["a.png", "b.png"] goes out as that array's
        // text, and an empty list gives [].
        SchoParams params = new SchoParams();
        params.put("classId", classId);
        params.put("title", title);
        params.put("content", content);
        params.put("imgURLs", new org.json.JSONArray(imgURLs).toString());
        post(ApiUrls.getUrlClassQuestionAdd(), params.params, callBack);
    }

    /** Uploads a picture of a class question; the result is its address. */
    public static void uploadClassPicture(String path, CommonCallback callBack) {
        // Same multipart form as the other uploads, sent to the class URL.
        upload(ApiUrls.getUrlClassUpload(), "file", new File(path), callBack);
    }

    /** Answers to a class question (CommentVo[]), newest or (hot) hottest first. */
    public static void getClassComments(String subjectId, int page, int pageSize, boolean hot, HttpCallBack callBack) {
        // Class questions use the object type classQuestion in the shared comment list.
        getComments("classQuestion", subjectId, page, pageSize, hot, callBack);
    }

    /** Answers a class question. */
    public static void postClassComment(String content, String subjectId, HttpCallBack callBack) {
        // parentId "0" makes this a top-level answer.
        sendComment("classQuestion", subjectId, "0", content, callBack);
    }

    /** Replies to the answer targetCommentId of a class question. */
    public static void postclassquestion(String subjectId, String targetCommentId, String content,
                                         HttpCallBack callBack) {
        // The answer being replied to goes in as parentId.
        sendComment("classQuestion", subjectId, targetCommentId, content, callBack);
    }

    /** Another user's profile (UserInfoVo) with level and points. */
    public static void getStudyPersonInfo(long userId, HttpCallBack callBack) {
        // userId names the other user; the viewer is known from the token header.
        SchoParams params = new SchoParams();
        params.put("userId", userId);
        get(ApiUrls.getUrlPersonInfo(), params.params, callBack);
    }

    // Circle topics: circles, topics, likes, pictures, posting, colleagues, rewards
    /** Topics of the user's org: type 0 hottest, 1 newest, 2 of the user's circles; groupId and keyword narrow them ("" for all). */
    public static void getCircleTopics(int type, String groupId, String keyword, int page, int pageSize,
                                       CommonCallback callBack) {
        // groupId and keyword are sent even when empty, as empty values.
        SchoParams params = new SchoParams();
        params.put("type", type);
        params.put("groupId", groupId);
        params.put("keyword", keyword);
        params.put("pageNo", page);
        params.put("pageSize", pageSize);
        get(ApiUrls.getUrlCircleTopics(), params.params, callBack);
    }

    /** A topic (TopicVo); onSuccess gets the topic's JSON itself, a refusal goes to onFailure. */
    public static void getTopicDetail(String subjectId, HttpCallBack callBack) {
        // Goes through html, so a refusal reaches onFailure with errorNo -1 and the server's msg.
        SchoParams params = new SchoParams();
        params.put("subjectId", subjectId);
        get(ApiUrls.getUrlTopicDetail(), params.params, html(callBack));
    }

    /** Likes a topic; the result is its new number of likes, a refusal when already liked. */
    public static void postZan(String subjectId, CommonCallback callBack) {
        // A refusal comes back as a false flag, which CommonCallback routes to onError, not
        // onNetworkError.
        SchoParams params = new SchoParams();
        params.put("subjectId", subjectId);
        post(ApiUrls.getUrlTopicLike(), params.params, callBack);
    }

    /** The users who liked a topic (AwesomeUserVo), newest first. */
    public static void getTopicUpUser(String topicId, int page, int pageSize, CommonCallback callBack) {
        // The argument topicId is sent under the key subjectId.
        SchoParams params = new SchoParams();
        params.put("subjectId", topicId);
        params.put("pageNo", page);
        params.put("pageSize", pageSize);
        get(ApiUrls.getUrlTopicLikers(), params.params, callBack);
    }

    /** Uploads a picture of a topic or comment; the result is its address. */
    public static void sendPostPicture(String filePath, CommonCallback callBack) {
        // Multipart upload to the circle URL.
        upload(ApiUrls.getUrlCircleUpload(), "file", new File(filePath), callBack);
    }

    /** Deletes the user's own topic. */
    public static void delCirlceToplic(String subjectId, CommonCallback callBack) {
        // A POST carrying only subjectId.
        SchoParams params = new SchoParams();
        params.put("subjectId", subjectId);
        post(ApiUrls.getUrlTopicDelete(), params.params, callBack);
    }

    /** Publishes a topic in the circle: topicJson is an ImgUrlVo whose imgURLs are uploaded; the result is the TopicVo. */
    public static void postTopic(String groupId, String topicJson, CommonCallback callBack) {
        // topicJson goes out as one form value named topic, with groupId choosing the circle.
        SchoParams params = new SchoParams();
        params.put("groupId", groupId);
        params.put("topic", topicJson);
        post(ApiUrls.getUrlTopicPost(), params.params, callBack);
    }

    /** Changes the user's own topic to topicJson (an ImgUrlVo: all its pictures uploaded, mentions added and removed). */
    public static void editTopic(String subjectId, String topicJson, CommonCallback callBack) {
        // Same topic field as postTopic, keyed by subjectId instead of groupId.
        SchoParams params = new SchoParams();
        params.put("subjectId", subjectId);
        params.put("topic", topicJson);
        post(ApiUrls.getUrlTopicEdit(), params.params, callBack);
    }

    /** A circle (MyCircleVo) as the user sees it. */
    public static void getCircleInfoById(String groupId, CommonCallback callBack) {
        // groupId is the only value, sent in the query string.
        SchoParams params = new SchoParams();
        params.put("groupId", groupId);
        get(ApiUrls.getUrlCircleInfo(), params.params, callBack);
    }

    /** The circles the user has joined (MyCircleVo); pageSize 0 gives them all. */
    public static void getMyCircleList(int page, int pageSize, CommonCallback callBack) {
        // pageSize 0 is sent as is here, unlike topicals, which leaves out paging for 0.
        SchoParams params = new SchoParams();
        params.put("pageNo", page);
        params.put("pageSize", pageSize);
        get(ApiUrls.getUrlMyCircles(), params.params, callBack);
    }

    /** The circles of the user's org whose name or description holds keyword ("" for all), joined ones first. */
    public static void getCircleList(String keyword, int page, int pageSize, CommonCallback callBack) {
        // keyword is sent even when empty.
        SchoParams params = new SchoParams();
        params.put("keyword", keyword);
        params.put("pageNo", page);
        params.put("pageSize", pageSize);
        get(ApiUrls.getUrlCircleList(), params.params, callBack);
    }

    /** Joins a circle; the result is the circle as it is now. */
    public static void joinCircle(String groupId, CommonCallback callBack) {
        // A POST carrying only groupId.
        SchoParams params = new SchoParams();
        params.put("groupId", groupId);
        post(ApiUrls.getUrlCircleJoin(), params.params, callBack);
    }

    /** Quits a circle; the result is the circle as it is now. */
    public static void quitCircle(String groupId, CommonCallback callBack) {
        // Same single parameter as joinCircle, sent to the quit URL.
        SchoParams params = new SchoParams();
        params.put("groupId", groupId);
        post(ApiUrls.getUrlCircleQuit(), params.params, callBack);
    }

    /** The members of a circle (UserInfo3rdVo), by the index letter of their names. */
    public static void getColleagueListInGroup(String groupId, HttpCallBack callBack) {
        // groupId is the only value, sent in the query string.
        SchoParams params = new SchoParams();
        params.put("groupId", groupId);
        get(ApiUrls.getUrlCircleColleagues(), params.params, callBack);
    }

    /** The courses the user has collected (CourseItemBean) whose title holds keyword; size is their number. */
    public static void getMyCourseCollection(int page, int pageSize, String keyword, HttpCallBack callBack) {
        // Plain HttpCallBack, so size stays readable beside result.
        SchoParams params = new SchoParams();
        params.put("pageNo", page);
        params.put("pageSize", pageSize);
        params.put("keyword", keyword);
        get(ApiUrls.getUrlCourseCollection(), params.params, callBack);
    }

    /** The user's coins: {coins, coinName}. */
    public static void getMyCoins(CommonCallback callBack) {
        get(ApiUrls.getUrlMyCoins(), null, callBack);
    }

    /** Gives coins to the author of an object (objType "DSHT" topic, "DSZL" library item); the result is the user's coins left. */
    public static void award(String objType, String objId, int coins, CommonCallback callBack) {
        // coins is the amount given, sent as decimal text in the POST body.
        SchoParams params = new SchoParams();
        params.put("objType", objType);
        params.put("objId", objId);
        params.put("coins", coins);
        post(ApiUrls.getUrlAward(), params.params, callBack);
    }

    // Activities, raffle history, clock-in and work reports
    /** A page of the org's activities (ActivityInfoVo), newest first. */
    public static void getActivityList(int page, int pageSize, CommonCallback callBack) {
        // Caller-chosen paging only.
        SchoParams params = new SchoParams();
        params.put("pageNo", page);
        params.put("pageSize", pageSize);
        get(ApiUrls.getUrlActivityList(), params.params, callBack);
    }

    /** How many times the user has passed the activity; the result is the count as text. */
    public static void getActivityPassed(String enterObjType, String enterObjId, String activityId,
                                         HttpCallBack callBack) {
        // Takes the same three values as postFinishActivity, without resultId and passed.
        SchoParams params = new SchoParams();
        params.put("enterObjType", enterObjType);
        params.put("enterObjId", enterObjId);
        params.put("activityId", activityId);
        get(ApiUrls.getUrlActivityPassed(), params.params, callBack);
    }

    /** A page of the prizes the user has won (AwardHistoryVo), newest first. */
    public static void getRaffleHistory(int pageNo, int pageSize, HttpCallBack callBack) {
        // Caller-chosen paging only.
        SchoParams params = new SchoParams();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        get(ApiUrls.getUrlRaffleHistory(), params.params, callBack);
    }

    /** A page of the user's clock-in records (ClockRecordVo) of a type: -1 all, 1 normal, 999 abnormal. */
    public static void getClockRecords(int type, int page, int pageSize, CommonCallback callBack) {
        // type is sent as decimal text, including -1.
        SchoParams params = new SchoParams();
        params.put("type", type);
        params.put("pageNo", page);
        params.put("pageSize", pageSize);
        get(ApiUrls.getUrlClockRecords(), params.params, callBack);
    }

    /** A page of the work reports the user has sent (TaskItemExtVo), newest first. */
    public static void getMyPostReports(int page, int pageSize, CommonCallback callBack) {
        // Caller-chosen paging only.
        SchoParams params = new SchoParams();
        params.put("pageNo", page);
        params.put("pageSize", pageSize);
        get(ApiUrls.getUrlMyPostReports(), params.params, callBack);
    }

    /** A work report with its content (TaskItemExtVo). */
    public static void getWorkReportDetail(String taskItemId, CommonCallback callBack) {
        // taskItemId is the only value, sent in the query string.
        SchoParams params = new SchoParams();
        params.put("taskItemId", taskItemId);
        get(ApiUrls.getUrlWorkReportDetail(), params.params, callBack);
    }

    /** Recalls a work report the user sent. */
    public static void recallWorkReport(String taskItemId, CommonCallback callBack) {
        // A POST with the same taskItemId that getWorkReportDetail reads.
        SchoParams params = new SchoParams();
        params.put("taskItemId", taskItemId);
        post(ApiUrls.getUrlRecallWorkReport(), params.params, callBack);
    }

    // Data library, collected data and topics
    /** A library item (UserLibraryDetailVo) as the user sees it: liked, rewarded, collected, read. */
    public static void getDataDetail(String libraryId, CommonCallback callBack) {
        // libraryId is text here but a long in putDataUp and submitDataHistory.
        SchoParams params = new SchoParams();
        params.put("libraryId", libraryId);
        get(ApiUrls.getUrlDataDetail(), params.params, callBack);
    }

    /** Likes a library item; the result is its new number of likes, a refusal when already liked. */
    public static void putDataUp(long libraryId, HttpCallBack callBack) {
        // libraryId is the only value, sent in the POST body.
        SchoParams params = new SchoParams();
        params.put("libraryId", libraryId);
        post(ApiUrls.getUrlDataUp(), params.params, callBack);
    }

    /**
     * Library items (UserLibraryVo): isShare 1 the shared ones, -1 any; resTypeId -1 any type; search in
     * the title ("" none); creator the author's id (null any); orderBy "new" or "hot"; classify a label id
     * ("" any).
     */
    public static void getAllData(int page, int pageSize, int isShare, int resTypeId, String search, String creator,
                                  String orderBy, String classify, CommonCallback callBack) {
        // Every filter is always sent. Null search, creator and classify become "", while orderBy
        // goes out as given.
        SchoParams params = new SchoParams();
        params.put("pageNo", page);
        params.put("pageSize", pageSize);
        params.put("isShare", isShare);
        params.put("resTypeId", resTypeId);
        params.put("search", search == null ? "" : search);
        params.put("creator", creator == null ? "" : creator);
        params.put("orderBy", orderBy);
        params.put("classify", classify == null ? "" : classify);
        get(ApiUrls.getUrlDataList(), params.params, callBack);
    }

    /** The labels of library items of the user's org (UserLibraryClassifyVo). */
    public static void getDataLabel(CommonCallback callBack) {
        get(ApiUrls.getUrlDataLabels(), null, callBack);
    }

    /** Leave to upload one file (OSSSignatureBean): where it will be and the signature to send it with. */
    public static void getAliyunToken(String fileName, CommonCallback callBack) {
        // The first step of a library upload: the signature returned here feeds fileUpload.
        SchoParams params = new SchoParams();
        params.put("fileName", fileName);
        get(ApiUrls.getUrlDataUploadSign(), params.params, callBack);
    }

    /** Uploads the file to the place the signature gives; a refusal goes to onFailure. */
    public static void fileUpload(File file, OSSSignatureBean signature, HttpCallBack callBack) {
        // The query string is built here by hand, because upload sends no parameters of its own.
        String url;
        try {
            // dir and signature are percent-encoded so that their characters survive in the query
            // string.
            url = ApiUrls.getUrlDataUpload() + "?dir=" + URLEncoder.encode(signature.getDir(), "UTF-8")
                    + "&signature=" + URLEncoder.encode(signature.getSignature(), "UTF-8");
        } catch (IOException e) {
            // UTF-8 is always supported, so this path is not expected to run. If it did, it would
            // throw on the caller's thread.
            throw new IllegalStateException(e);
        }
        // Wrapped in html, so a false flag reaches onFailure(-1, msg) and a true one reaches
        // onSuccess as the result text.
        upload(url, "file", file, html(callBack));
    }

    /** Publishes a library item of uploaded files; the result is its new libraryId. */
    public static void createData(UploadDataVo data, CommonCallback callBack) {
        SchoParams params = new SchoParams();
        // The whole UploadDataVo is serialised to JSON and sent as the single field data.
        params.put("data", JsonUtils.objectToJson(data));
        post(ApiUrls.getUrlDataCreate(), params.params, callBack);
    }

    /** The user read the library item at readTime (ms). */
    public static void submitDataHistory(long libraryId, long readTime, CommonCallback callBack) {
        // readTime is a long of milliseconds, sent as decimal text.
        SchoParams params = new SchoParams();
        params.put("libraryId", libraryId);
        params.put("readTime", readTime);
        post(ApiUrls.getUrlDataHistory(), params.params, callBack);
    }

    /** The stars of the org's library (UserLibraryCelebrityVo): its authors, most liked first. */
    public static void getStarStudents(int page, int pageSize, CommonCallback callBack) {
        // Caller-chosen paging only.
        SchoParams params = new SchoParams();
        params.put("pageNo", page);
        params.put("pageSize", pageSize);
        get(ApiUrls.getUrlDataStars(), params.params, callBack);
    }

    /** The library items the user has collected (UserLibraryVo) whose title holds keyWord. */
    public static void getMyDataCollection(int page, int pageSize, String keyWord, CommonCallback callBack) {
        // The argument keyWord is sent under the lowercase key keyword.
        SchoParams params = new SchoParams();
        params.put("pageNo", page);
        params.put("pageSize", pageSize);
        params.put("keyword", keyWord);
        get(ApiUrls.getUrlDataCollection(), params.params, callBack);
    }

    /** The circle topics the user has collected (TopicVo) whose title or text holds keyWord. */
    public static void getMyTopicCollection(int page, int pageSize, String keyWord, CommonCallback callBack) {
        // Same keys as getMyDataCollection, sent to the topic collection URL.
        SchoParams params = new SchoParams();
        params.put("pageNo", page);
        params.put("pageSize", pageSize);
        params.put("keyword", keyWord);
        get(ApiUrls.getUrlTopicCollection(), params.params, callBack);
    }

    // Circle votes: posting a vote, recording the user's vote, the results of an ended vote
    /** Posts a vote (a DiscussVoteSubjectPVo) in the circle; it becomes a topic whose objId is its paper. */
    public static void postVote(String groupId, DiscussVoteSubjectPVo vote, CommonCallback callBack) {
        // The vote is serialised to one JSON field beside groupId.
        SchoParams params = new SchoParams();
        params.put("groupId", groupId);
        params.put("vote", JsonUtils.objectToJson(vote));
        post(ApiUrls.getUrlPostVote(), params.params, callBack);
    }

    /** Records that the user has voted (the answers handed in by submitExamBatch) on the vote topic. */
    public static void submitVote(int type, String subjectId, CommonCallback callBack) {
        // Records only the fact of voting; the answers themselves go through submitExamBatch.
        SchoParams params = new SchoParams();
        params.put("type", type);
        params.put("subjectId", subjectId);
        post(ApiUrls.getUrlSubmitVote(), params.params, callBack);
    }

    /** The results (ExamPaperQuestionsVo[] with counts) of a vote paper once the vote has ended. */
    public static void getVoteResultIfFinishedAndNeverJoined(long voteId, CommonCallback callBack) {
        // voteId is sent under examId, the key the exam paper calls use.
        SchoParams params = new SchoParams();
        params.put("examId", voteId);
        get(ApiUrls.getUrlVoteResult(), params.params, callBack);
    }
}
