/*
 * Models a paged result: a success flag, a numeric code, a message, whether another page exists,
 * and a list of ListBean entries. Each ListBean is a wide record for one content item, holding
 * ids, titles, media URLs, counts, and times stored both as longs and as separate text fields.
 * Many of its fields are typed only as Object. Every member is a plain field accessor with no
 * validation or conversion, so each value reads back exactly as it was set. Both classes are
 * Serializable, but writing an instance succeeds only if every value it holds is serializable as
 * well.
 */
package com.velneto.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class's members. Adding,
 * removing or renaming a field or method changes it, and serialized copies made from the earlier
 * shape then fail to read back with InvalidClassException.
 */
public class DynamicBroadCastEntity implements Serializable {

    /**
     * succeed and code are stored independently, and nothing here checks that they agree. An
     * instance that is never filled in reads as false and 0.
     */
    private boolean succeed;
    private int code;
    private String msg;
    /**
     * Defaults to false when it is never set, which reads the same as an explicit "no further
     * page".
     */
    private boolean hasNextPage;
    /**
     * Stays null until setList runs. The List type itself is not Serializable, so serializing this
     * object works only when the concrete list assigned here is serializable.
     */
    private List<ListBean> list;

    public boolean isSucceed() {
        return succeed;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    /**
     * Returns the stored reference, not a copy, so adding or removing items through it changes
     * this entity.
     */
    public List<ListBean> getList() {
        return list;
    }

    /**
     * Keeps the given list as is. Later changes the caller makes to that list show through
     * getList.
     */
    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Declared static, so it can be created and serialized on its own. It holds no hidden
     * reference to an enclosing DynamicBroadCastEntity, which would otherwise be written out with
     * each item.
     */
    public static class ListBean implements Serializable {

        /**
         * The ints in this record start at 0 when never set, so a reader cannot tell an unset id
         * from a real 0.
         */
        private int id;
        private int categoryId;
        /**
         * Typed as Object, so any value can be stored here. A reader must check its runtime type
         * before casting. If the value is not serializable, writing the entity throws
         * NotSerializableException. The same holds for every Object field below.
         */
        private Object userId;
        private int orgId;
        private String title;
        private String subTitle;
        private String labels;
        private String source;
        /**
         * author, department and summary accept values of any type, and no conversion to text
         * happens in this class.
         */
        private Object author;
        private Object department;
        private Object summary;
        /**
         * imageInfo, coverUrl and thumbnailUrl are kept as raw strings. Nothing here parses or
         * checks their format.
         */
        private String imageInfo;
        private String coverUrl;
        private String thumbnailUrl;
        private Object body;
        private Object businessDomainId;
        /**
         * Primitive booleans cannot be null, so a missing flag reads as false rather than as
         * absent.
         */
        private boolean isTop;
        private boolean isEvent;
        /**
         * These event times are Object, while their text forms below are Strings. Nothing links
         * the two, so each must be set separately.
         */
        private Object eventStartTime;
        private Object eventEndTime;
        private Object isShowReaded;
        private Object publishRange;
        private Object publishRangeName;
        /**
         * readCount and followCount are independent ints with no lower bound enforced, and both
         * start at 0.
         */
        private int readCount;
        private int followCount;
        /**
         * The long times are stored as given, with no unit or time zone applied here.
         * createdTimeText and publishedTimeText are separate fields and are not derived from these
         * values.
         */
        private long createdTime;
        private long modifiedTime;
        private boolean isShow;
        private long publishedTime;
        /**
         * Any int is accepted for state. No range or set of allowed values is checked in this
         * class.
         */
        private int state;
        private boolean isDeleted;
        private Object appCode;
        private Object sord;
        private Object sordFlag;
        /**
         * This text is kept beside publishedTime, and setting one never updates the other.
         */
        private String publishedTimeText;
        private String createdTimeText;
        private Object attachmentList;
        private Object categoryCode;
        private Object categoryTypeCode;
        private Object attachmentMap;
        private Object categoryIdOld;
        private Object categoryName;
        private String eventStartTimeText;
        private String eventEndTimeText;
        private Object followId;
        private Object isPraise;
        private Object publishRangeJson;
        /**
         * Like the other Object fields, each field with the Old suffix is set and read on its own.
         * No code here copies it to or from the field of the same base name.
         */
        private Object parentCode;
        private Object bodyOld;
        private Object praiseIconType;
        private Object businessDomainIdOld;
        private Object sourceOld;
        private Object coverUrlOld;
        private Object thumbnailUrlOld;
        private Object isEventOld;
        private Object eventStartTimeTextOld;
        private Object eventEndTimeTextOld;
        private Object isShowReadedOld;
        private Object labelsOld;
        private Object frontendOauthUrl;
        private Object domainName;
        private Object domainId;
        private Object domainIdS;
        private Object titleOld;
        private Object subTitleOld;
        private Object publishRangeOld;
        private Object publishRangeNameOld;
        /**
         * A plain boolean whose accessor is isContentManager, unlike the flags whose field names
         * already begin with is.
         */
        private boolean contentManager;
        /**
         * The video fields are three unrelated strings. Nothing here requires them to be set
         * together.
         */
        private String videoInfo;
        private String videoCover;
        private String videoUrl;
        /**
         * A string kept alongside the boolean isTop. Neither value is computed from the other, so
         * they can disagree.
         */
        private String isTopStr;
        /**
         * pageNum and pageSize are stored per item, each starting at 0, and nothing here relates
         * them to the outer hasNextPage.
         */
        private int pageNum;
        private int pageSize;
        private Object queryDomian;
        private Object categoryOneId;
        private Object categoryOneName;
        private Object categoryTwoId;
        private Object categoryTwoName;
        private Object operation;
        /**
         * mark and clickCount are plain ints. clickCount is kept apart from readCount, and no
         * accessor combines them.
         */
        private int mark;
        private int clickCount;
        private Object examineOpinion;
        private Object bid;
        /**
         * praiseCount is an Object, unlike the int counts above, so a numeric reader has to check
         * and convert its type first.
         */
        private Object praiseCount;
        private Object enablePraise;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }

        /**
         * Hands back whatever object was stored, or null if it was never set.
         */
        public Object getUserId() {
            return userId;
        }

        public void setUserId(Object userId) {
            this.userId = userId;
        }

        public int getOrgId() {
            return orgId;
        }

        public void setOrgId(int orgId) {
            this.orgId = orgId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public String getLabels() {
            return labels;
        }

        public void setLabels(String labels) {
            this.labels = labels;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public Object getAuthor() {
            return author;
        }

        public void setAuthor(Object author) {
            this.author = author;
        }

        public Object getDepartment() {
            return department;
        }

        public void setDepartment(Object department) {
            this.department = department;
        }

        public Object getSummary() {
            return summary;
        }

        public void setSummary(Object summary) {
            this.summary = summary;
        }

        public String getImageInfo() {
            return imageInfo;
        }

        public void setImageInfo(String imageInfo) {
            this.imageInfo = imageInfo;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public void setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
        }

        public Object getBody() {
            return body;
        }

        public void setBody(Object body) {
            this.body = body;
        }

        public Object getBusinessDomainId() {
            return businessDomainId;
        }

        public void setBusinessDomainId(Object businessDomainId) {
            this.businessDomainId = businessDomainId;
        }

        /**
         * For the field isTop the accessors are named isIsTop and setIsTop. JavaBeans
         * introspection therefore reports a boolean property called isTop, not top.
         */
        public boolean isIsTop() {
            return isTop;
        }

        public void setIsTop(boolean isTop) {
            this.isTop = isTop;
        }

        /**
         * The same naming applies to isEvent: the property seen through the accessors is isEvent.
         */
        public boolean isIsEvent() {
            return isEvent;
        }

        public void setIsEvent(boolean isEvent) {
            this.isEvent = isEvent;
        }

        public Object getEventStartTime() {
            return eventStartTime;
        }

        public void setEventStartTime(Object eventStartTime) {
            this.eventStartTime = eventStartTime;
        }

        public Object getEventEndTime() {
            return eventEndTime;
        }

        public void setEventEndTime(Object eventEndTime) {
            this.eventEndTime = eventEndTime;
        }

        public Object getIsShowReaded() {
            return isShowReaded;
        }

        public void setIsShowReaded(Object isShowReaded) {
            this.isShowReaded = isShowReaded;
        }

        public Object getPublishRange() {
            return publishRange;
        }

        public void setPublishRange(Object publishRange) {
            this.publishRange = publishRange;
        }

        public Object getPublishRangeName() {
            return publishRangeName;
        }

        public void setPublishRangeName(Object publishRangeName) {
            this.publishRangeName = publishRangeName;
        }

        /**
         * Returns the stored count unchanged, and 0 if it was never set.
         */
        public int getReadCount() {
            return readCount;
        }

        public void setReadCount(int readCount) {
            this.readCount = readCount;
        }

        public int getFollowCount() {
            return followCount;
        }

        public void setFollowCount(int followCount) {
            this.followCount = followCount;
        }

        /**
         * Returns the raw long as set. Formatting it for display is left to the caller, since
         * createdTimeText is kept separately.
         */
        public long getCreatedTime() {
            return createdTime;
        }

        public void setCreatedTime(long createdTime) {
            this.createdTime = createdTime;
        }

        public long getModifiedTime() {
            return modifiedTime;
        }

        public void setModifiedTime(long modifiedTime) {
            this.modifiedTime = modifiedTime;
        }

        /**
         * The same doubled prefix applies here: the property read through the accessors is isShow.
         */
        public boolean isIsShow() {
            return isShow;
        }

        public void setIsShow(boolean isShow) {
            this.isShow = isShow;
        }

        public long getPublishedTime() {
            return publishedTime;
        }

        public void setPublishedTime(long publishedTime) {
            this.publishedTime = publishedTime;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        /**
         * The deleted flag follows the same pattern and starts at false, so an item that is never
         * set reads as not deleted.
         */
        public boolean isIsDeleted() {
            return isDeleted;
        }

        public void setIsDeleted(boolean isDeleted) {
            this.isDeleted = isDeleted;
        }

        public Object getAppCode() {
            return appCode;
        }

        public void setAppCode(Object appCode) {
            this.appCode = appCode;
        }

        public Object getSord() {
            return sord;
        }

        public void setSord(Object sord) {
            this.sord = sord;
        }

        public Object getSordFlag() {
            return sordFlag;
        }

        public void setSordFlag(Object sordFlag) {
            this.sordFlag = sordFlag;
        }

        public String getPublishedTimeText() {
            return publishedTimeText;
        }

        public void setPublishedTimeText(String publishedTimeText) {
            this.publishedTimeText = publishedTimeText;
        }

        public String getCreatedTimeText() {
            return createdTimeText;
        }

        public void setCreatedTimeText(String createdTimeText) {
            this.createdTimeText = createdTimeText;
        }

        public Object getAttachmentList() {
            return attachmentList;
        }

        public void setAttachmentList(Object attachmentList) {
            this.attachmentList = attachmentList;
        }

        public Object getCategoryCode() {
            return categoryCode;
        }

        public void setCategoryCode(Object categoryCode) {
            this.categoryCode = categoryCode;
        }

        public Object getCategoryTypeCode() {
            return categoryTypeCode;
        }

        public void setCategoryTypeCode(Object categoryTypeCode) {
            this.categoryTypeCode = categoryTypeCode;
        }

        public Object getAttachmentMap() {
            return attachmentMap;
        }

        public void setAttachmentMap(Object attachmentMap) {
            this.attachmentMap = attachmentMap;
        }

        public Object getCategoryIdOld() {
            return categoryIdOld;
        }

        public void setCategoryIdOld(Object categoryIdOld) {
            this.categoryIdOld = categoryIdOld;
        }

        public Object getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(Object categoryName) {
            this.categoryName = categoryName;
        }

        public String getEventStartTimeText() {
            return eventStartTimeText;
        }

        public void setEventStartTimeText(String eventStartTimeText) {
            this.eventStartTimeText = eventStartTimeText;
        }

        public String getEventEndTimeText() {
            return eventEndTimeText;
        }

        public void setEventEndTimeText(String eventEndTimeText) {
            this.eventEndTimeText = eventEndTimeText;
        }

        public Object getFollowId() {
            return followId;
        }

        public void setFollowId(Object followId) {
            this.followId = followId;
        }

        public Object getIsPraise() {
            return isPraise;
        }

        public void setIsPraise(Object isPraise) {
            this.isPraise = isPraise;
        }

        public Object getPublishRangeJson() {
            return publishRangeJson;
        }

        public void setPublishRangeJson(Object publishRangeJson) {
            this.publishRangeJson = publishRangeJson;
        }

        public Object getParentCode() {
            return parentCode;
        }

        public void setParentCode(Object parentCode) {
            this.parentCode = parentCode;
        }

        public Object getBodyOld() {
            return bodyOld;
        }

        public void setBodyOld(Object bodyOld) {
            this.bodyOld = bodyOld;
        }

        public Object getPraiseIconType() {
            return praiseIconType;
        }

        public void setPraiseIconType(Object praiseIconType) {
            this.praiseIconType = praiseIconType;
        }

        public Object getBusinessDomainIdOld() {
            return businessDomainIdOld;
        }

        public void setBusinessDomainIdOld(Object businessDomainIdOld) {
            this.businessDomainIdOld = businessDomainIdOld;
        }

        public Object getSourceOld() {
            return sourceOld;
        }

        public void setSourceOld(Object sourceOld) {
            this.sourceOld = sourceOld;
        }

        public Object getCoverUrlOld() {
            return coverUrlOld;
        }

        public void setCoverUrlOld(Object coverUrlOld) {
            this.coverUrlOld = coverUrlOld;
        }

        public Object getThumbnailUrlOld() {
            return thumbnailUrlOld;
        }

        public void setThumbnailUrlOld(Object thumbnailUrlOld) {
            this.thumbnailUrlOld = thumbnailUrlOld;
        }

        public Object getIsEventOld() {
            return isEventOld;
        }

        public void setIsEventOld(Object isEventOld) {
            this.isEventOld = isEventOld;
        }

        public Object getEventStartTimeTextOld() {
            return eventStartTimeTextOld;
        }

        public void setEventStartTimeTextOld(Object eventStartTimeTextOld) {
            this.eventStartTimeTextOld = eventStartTimeTextOld;
        }

        public Object getEventEndTimeTextOld() {
            return eventEndTimeTextOld;
        }

        public void setEventEndTimeTextOld(Object eventEndTimeTextOld) {
            this.eventEndTimeTextOld = eventEndTimeTextOld;
        }

        public Object getIsShowReadedOld() {
            return isShowReadedOld;
        }

        public void setIsShowReadedOld(Object isShowReadedOld) {
            this.isShowReadedOld = isShowReadedOld;
        }

        public Object getLabelsOld() {
            return labelsOld;
        }

        public void setLabelsOld(Object labelsOld) {
            this.labelsOld = labelsOld;
        }

        public Object getFrontendOauthUrl() {
            return frontendOauthUrl;
        }

        public void setFrontendOauthUrl(Object frontendOauthUrl) {
            this.frontendOauthUrl = frontendOauthUrl;
        }

        public Object getDomainName() {
            return domainName;
        }

        public void setDomainName(Object domainName) {
            this.domainName = domainName;
        }

        public Object getDomainId() {
            return domainId;
        }

        public void setDomainId(Object domainId) {
            this.domainId = domainId;
        }

        public Object getDomainIdS() {
            return domainIdS;
        }

        public void setDomainIdS(Object domainIdS) {
            this.domainIdS = domainIdS;
        }

        public Object getTitleOld() {
            return titleOld;
        }

        public void setTitleOld(Object titleOld) {
            this.titleOld = titleOld;
        }

        public Object getSubTitleOld() {
            return subTitleOld;
        }

        public void setSubTitleOld(Object subTitleOld) {
            this.subTitleOld = subTitleOld;
        }

        public Object getPublishRangeOld() {
            return publishRangeOld;
        }

        public void setPublishRangeOld(Object publishRangeOld) {
            this.publishRangeOld = publishRangeOld;
        }

        public Object getPublishRangeNameOld() {
            return publishRangeNameOld;
        }

        public void setPublishRangeNameOld(Object publishRangeNameOld) {
            this.publishRangeNameOld = publishRangeNameOld;
        }

        /**
         * Standard boolean accessor, so the property seen through it is contentManager.
         */
        public boolean isContentManager() {
            return contentManager;
        }

        public void setContentManager(boolean contentManager) {
            this.contentManager = contentManager;
        }

        public String getVideoInfo() {
            return videoInfo;
        }

        public void setVideoInfo(String videoInfo) {
            this.videoInfo = videoInfo;
        }

        public String getVideoCover() {
            return videoCover;
        }

        public void setVideoCover(String videoCover) {
            this.videoCover = videoCover;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        /**
         * Returns the stored text as set. It is not derived from isIsTop.
         */
        public String getIsTopStr() {
            return isTopStr;
        }

        public void setIsTopStr(String isTopStr) {
            this.isTopStr = isTopStr;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public Object getQueryDomian() {
            return queryDomian;
        }

        public void setQueryDomian(Object queryDomian) {
            this.queryDomian = queryDomian;
        }

        public Object getCategoryOneId() {
            return categoryOneId;
        }

        public void setCategoryOneId(Object categoryOneId) {
            this.categoryOneId = categoryOneId;
        }

        public Object getCategoryOneName() {
            return categoryOneName;
        }

        public void setCategoryOneName(Object categoryOneName) {
            this.categoryOneName = categoryOneName;
        }

        public Object getCategoryTwoId() {
            return categoryTwoId;
        }

        public void setCategoryTwoId(Object categoryTwoId) {
            this.categoryTwoId = categoryTwoId;
        }

        public Object getCategoryTwoName() {
            return categoryTwoName;
        }

        public void setCategoryTwoName(Object categoryTwoName) {
            this.categoryTwoName = categoryTwoName;
        }

        public Object getOperation() {
            return operation;
        }

        public void setOperation(Object operation) {
            this.operation = operation;
        }

        public int getMark() {
            return mark;
        }

        public void setMark(int mark) {
            this.mark = mark;
        }

        public int getClickCount() {
            return clickCount;
        }

        public void setClickCount(int clickCount) {
            this.clickCount = clickCount;
        }

        public Object getExamineOpinion() {
            return examineOpinion;
        }

        public void setExamineOpinion(Object examineOpinion) {
            this.examineOpinion = examineOpinion;
        }

        public Object getBid() {
            return bid;
        }

        public void setBid(Object bid) {
            this.bid = bid;
        }

        /**
         * Returns the praise count as whatever object was stored. Callers must check that it is a
         * number before using it as one.
         */
        public Object getPraiseCount() {
            return praiseCount;
        }

        public void setPraiseCount(Object praiseCount) {
            this.praiseCount = praiseCount;
        }

        public Object getEnablePraise() {
            return enablePraise;
        }

        public void setEnablePraise(Object enablePraise) {
            this.enablePraise = enablePraise;
        }
    }
}
