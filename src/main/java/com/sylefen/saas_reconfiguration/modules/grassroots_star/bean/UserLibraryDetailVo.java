/*
 * Serializable value object that describes one library item in full. It holds the resource
 * identifiers and URLs, the text and icons, the creator, and the interaction counters. It also
 * holds per-viewer booleans for like, reward, collect and read, plus course-package name, state
 * and display-reason fields. Every member is a plain getter or setter with no validation, so
 * whatever a caller stores is returned unchanged. It carries more than UserLibraryVo, which keeps
 * a subset under partly different names (viewNum and coinNum instead of readNumber and
 * obtainCoin).
 */
package com.sylefen.saas_reconfiguration.modules.grassroots_star.bean;

import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean.User;

import java.io.Serializable;
import java.util.List;

public class UserLibraryDetailVo implements Serializable {

    private static final long serialVersionUID = 4936740378480663584L;

    /**
     * Primitive ids, so an id that is never assigned reads as 0; nothing here tells a missing id
     * apart from a real 0.
     */
    private long libraryId;
    private long resId;
    private long resTypeId;
    /**
     * A second resource-type id stored next to resTypeId; the class never compares or links the
     * two.
     */
    private long targetResTypeId;
    private String resTypeName;
    /**
     * Two separate URL strings for the resource and its package, each possibly null, because
     * neither is initialised.
     */
    private String resUrl;
    private String resPackageUrl;
    /**
     * Plain int and long; no unit or range is enforced, so negative values pass through unchanged.
     */
    private int audioTime;
    private long pages;

    private String title;
    private String contents;
    /**
     * Three description strings (contents, description, minDescription) are kept independently,
     * and none is derived from another.
     */
    private String description;
    private String minDescription;
    /**
     * Three icon sizes are stored as separate strings, and nothing falls back from one size to
     * another when a value is null.
     */
    private String smallIcon;
    private String middleIcon;
    private String bigIcon;
    private int topFlag;
    /**
     * Holds the User reference as given, with no copy made.
     */
    private User creator;

    private long appraiseNum;//点赞数
    private long readNumber;//浏览数
    private long collectNumber;//收藏数
    /**
     * A String, while the neighbouring counters are longs, so arithmetic on it needs parsing
     * first.
     */
    private String obtainCoin;//获取积分数量
    /**
     * Both timestamps are raw longs; the class fixes no unit or epoch, and each defaults to 0 when
     * unset.
     */
    private long pubTime;//发布时间
    private long createDate;//创建时间
    /**
     * These four booleans default to false, so a field absent from the source reads as not liked,
     * not rewarded, not collected and not read.
     */
    private boolean appraiseFlag;//是否赞
    private boolean rewardFlag;//是否打赏
    private boolean collectFlag;//是否收藏
    private boolean readFlag;//是否阅过
    /**
     * Classification ids kept as plain strings, where UserLibraryVo keeps classification objects
     * instead.
     */
    private List<String> classifyIds;

    private String resName;//课程包名称
    /**
     * Raw int state that sits alongside displayReason; the class does not tie the two together.
     */
    private int ossState;//课程包状态
    private String displayReason;//不允许展示理由

    public long getLibraryId() {
        return libraryId;
    }

    public void setLibraryId(long libraryId) {
        this.libraryId = libraryId;
    }

    public long getResId() {
        return resId;
    }

    public void setResId(long resId) {
        this.resId = resId;
    }

    public long getResTypeId() {
        return resTypeId;
    }

    public void setResTypeId(long resTypeId) {
        this.resTypeId = resTypeId;
    }

    public long getTargetResTypeId() {
        return targetResTypeId;
    }

    public void setTargetResTypeId(long targetResTypeId) {
        this.targetResTypeId = targetResTypeId;
    }

    public String getResTypeName() {
        return resTypeName;
    }

    public void setResTypeName(String resTypeName) {
        this.resTypeName = resTypeName;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public String getResPackageUrl() {
        return resPackageUrl;
    }

    public void setResPackageUrl(String resPackageUrl) {
        this.resPackageUrl = resPackageUrl;
    }

    public int getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(int audioTime) {
        this.audioTime = audioTime;
    }

    public long getPages() {
        return pages;
    }

    public void setPages(long pages) {
        this.pages = pages;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(String smallIcon) {
        this.smallIcon = smallIcon;
    }

    public String getMiddleIcon() {
        return middleIcon;
    }

    public void setMiddleIcon(String middleIcon) {
        this.middleIcon = middleIcon;
    }

    public String getBigIcon() {
        return bigIcon;
    }

    public void setBigIcon(String bigIcon) {
        this.bigIcon = bigIcon;
    }

    public int getTopFlag() {
        return topFlag;
    }

    public void setTopFlag(int topFlag) {
        this.topFlag = topFlag;
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    public long getAppraiseNum() {
        return appraiseNum;
    }

    public void setAppraiseNum(long appraiseNum) {
        this.appraiseNum = appraiseNum;
    }

    public long getReadNumber() {
        return readNumber;
    }

    public void setReadNumber(long readNumber) {
        this.readNumber = readNumber;
    }

    public long getCollectNumber() {
        return collectNumber;
    }

    public void setCollectNumber(long collectNumber) {
        this.collectNumber = collectNumber;
    }

    public String getObtainCoin() {
        return obtainCoin;
    }

    public void setObtainCoin(String obtainCoin) {
        this.obtainCoin = obtainCoin;
    }

    public long getPubTime() {
        return pubTime;
    }

    public void setPubTime(long pubTime) {
        this.pubTime = pubTime;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public boolean isAppraiseFlag() {
        return appraiseFlag;
    }

    public void setAppraiseFlag(boolean appraiseFlag) {
        this.appraiseFlag = appraiseFlag;
    }

    public boolean isRewardFlag() {
        return rewardFlag;
    }

    public void setRewardFlag(boolean rewardFlag) {
        this.rewardFlag = rewardFlag;
    }

    public boolean isCollectFlag() {
        return collectFlag;
    }

    public void setCollectFlag(boolean collectFlag) {
        this.collectFlag = collectFlag;
    }

    public boolean isReadFlag() {
        return readFlag;
    }

    public void setReadFlag(boolean readFlag) {
        this.readFlag = readFlag;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public int getOssState() {
        return ossState;
    }

    public void setOssState(int ossState) {
        this.ossState = ossState;
    }

    public String getDisplayReason() {
        return displayReason;
    }

    public void setDisplayReason(String displayReason) {
        this.displayReason = displayReason;
    }

    /**
     * This accessor pair sits out of field order, but it follows the same plain pattern as the
     * others.
     */
    public String getMinDescription() {
        return minDescription;
    }

    public void setMinDescription(String minDescription) {
        this.minDescription = minDescription;
    }

    /**
     * Returns the stored list itself, so changes made through the returned list change this
     * object.
     */
    public List<String> getClassifyIds() {
        return classifyIds;
    }

    /**
     * Keeps the caller's list reference, so later edits to that list show up here, and null is
     * accepted.
     */
    public void setClassifyIds(List<String> classifyIds) {
        this.classifyIds = classifyIds;
    }
}
