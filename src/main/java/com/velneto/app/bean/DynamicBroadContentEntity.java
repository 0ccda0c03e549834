/*
 * Holds one response, with a success flag, a numeric code, a message, a paging flag and a single
 * nested ListBean record; both classes are mutable beans filled and read only through their getter
 * and setter pairs. No method does any work beyond storing or returning its field, so no setter
 * validates, converts or derives anything, and no call order is needed. A caller fills the outer
 * object, reaches the nested record through getList, and reads each value back exactly as it was
 * stored. Both classes implement Serializable, so the outer object can be written out with its
 * nested record.
 */
package com.velneto.app.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class structure; adding, removing
 * or retyping a field changes that value, and bytes written from an older shape of the class then
 * fail to deserialize.
 */
public class DynamicBroadContentEntity implements Serializable {

    /**
     * The succeed flag and code are stored separately and nothing here keeps them consistent; a
     * caller can set succeed to true with any code, so each must be checked on its own.
     */
    private boolean succeed;
    private int code;
    private String msg;
    /**
     * Despite its name, this field holds one ListBean and not a collection; it stays null until
     * setList is called, so getList().getTitle() on a fresh instance throws NullPointerException.
     */
    private ListBean list;
    /**
     * Defaults to false when never set, and this class gives it no link to the pageNum or pageSize
     * values held in the nested record.
     */
    private boolean hasNextPage;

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

    /**
     * Returns the stored reference itself, so any setter called on the returned ListBean changes
     * the record that this entity holds.
     */
    public ListBean getList() {
        return list;
    }

    public void setList(ListBean list) {
        this.list = list;
    }

    /**
     * Because the accessor is named isHasNextPage, JavaBeans introspection reports the property as
     * hasNextPage, matching the field name.
     */
    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    /**
     * This nested class must itself be Serializable, because the outer class holds it in a field;
     * if it were not, serializing the outer object would throw NotSerializableException whenever
     * list is non-null.
     */
    public static class ListBean implements Serializable {

        /**
         * Primitive fields such as id, categoryId and orgId default to 0 when not set, so a reader
         * cannot tell a missing value from a real zero.
         */
        private int id;
        private int categoryId;
        /**
         * Fields typed Object accept any value, and the getters return it without a cast, so
         * callers must check the runtime type themselves; serializing the whole record also fails
         * if any one of these holds an object that is not Serializable.
         */
        private Object userId;
        private int orgId;
        private String title;
        private String subTitle;
        private String labels;
        private String source;
        private Object author;
        private Object department;
        private Object summary;
        private String imageInfo;
        private String coverUrl;
        private String thumbnailUrl;
        private String body;
        private Object businessDomainId;
        /**
         * Boolean fields whose names begin with is, such as isTop, isEvent, isDeleted, isShow and
         * isPraise, have accessors named isIsTop and setIsTop, which JavaBeans introspection maps
         * back to properties named isTop and so on.
         */
        private boolean isTop;
        private boolean isEvent;
        private Object eventStartTime;
        private Object eventEndTime;
        private int mark;
        /**
         * The three long time fields and the String fields named with a Text suffix are stored
         * separately; setting publishedTime does not update publishedTimeText, and the reverse is
         * also true, so code that changes one must set the other itself.
         */
        private long publishedTime;
        private Object publishRange;
        private Object publishRangeName;
        private int readCount;
        private int followCount;
        private int state;
        private boolean isDeleted;
        private Object isShowReaded;
        private long createdTime;
        private long modifiedTime;
        private String videoInfo;
        private String videoUrl;
        private String videoCover;
        private boolean isShow;
        private Object praiseIconType;
        /**
         * Each field ending in Old is an Object paired by name with a current field, but nothing
         * in this class copies between them, so for example setTitle leaves titleOld unchanged.
         */
        private Object titleOld;
        private Object subTitleOld;
        private Object publishRangeOld;
        private Object publishRangeNameOld;
        private Object categoryIdOld;
        private Object businessDomainIdOld;
        private Object sourceOld;
        private Object coverUrlOld;
        private Object thumbnailUrlOld;
        private Object isEventOld;
        private Object eventStartTimeTextOld;
        private Object eventEndTimeTextOld;
        private Object isShowReadedOld;
        private Object labelsOld;
        private Object bodyOld;
        private Object frontendOauthUrl;
        private Object appCode;
        private Object sord;
        private Object sordFlag;
        /**
         * A String stored separately from createdTime, and it stays null unless setCreatedTimeText
         * is called.
         */
        private String createdTimeText;
        private Object categoryOneName;
        private Object categoryOneId;
        private Object categoryTwoId;
        private Object categoryTwoName;
        private Object domainName;
        private Object domainId;
        private Object domainIdS;
        private Object queryDomian;
        /**
         * Stored as a String apart from the boolean isTop; the two can disagree, since neither
         * setter touches the other field.
         */
        private String isTopStr;
        /**
         * Plain ints with no range check; a record that was never given paging values reports page
         * 0 of size 0.
         */
        private int pageNum;
        private int pageSize;
        private String publishedTimeText;
        private String eventStartTimeText;
        private String eventEndTimeText;
        /**
         * Both attachment fields are Object, so the shape of an attachment list or map is fixed
         * only by whatever code stores it.
         */
        private Object attachmentList;
        private Object categoryCode;
        private Object categoryTypeCode;
        private Object attachmentMap;
        private Object categoryName;
        private Object followId;
        private Object publishRangeJson;
        private Object parentCode;
        /**
         * The counters clickCount, readCount, followCount and praiseCount are ints that accept any
         * value, including negative ones, and they roll over silently past Integer.MAX_VALUE if
         * incremented outside this class.
         */
        private int clickCount;
        private Object examineOpinion;
        /**
         * enablePraise, isPraise and praiseCount are independent; setting isPraise to true does
         * not change praiseCount and is not blocked when enablePraise is false.
         */
        private boolean enablePraise;
        private boolean isPraise;
        private int praiseCount;
        private Object bid;
        private Object operation;
        private boolean contentManager;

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
         * Returns the raw Object as stored, so a caller expecting a number or a String must test
         * its type with instanceof before casting, or a ClassCastException follows.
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

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public Object getBusinessDomainId() {
            return businessDomainId;
        }

        public void setBusinessDomainId(Object businessDomainId) {
            this.businessDomainId = businessDomainId;
        }

        /**
         * Returns the primitive field, so it yields false rather than null when no value was ever
         * stored.
         */
        public boolean isIsTop() {
            return isTop;
        }

        public void setIsTop(boolean isTop) {
            this.isTop = isTop;
        }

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

        public int getMark() {
            return mark;
        }

        public void setMark(int mark) {
            this.mark = mark;
        }

        /**
         * Returns whatever long was stored, and 0 when unset; this class does not say what unit or
         * epoch the value uses, so any conversion depends on the code that set it.
         */
        public long getPublishedTime() {
            return publishedTime;
        }

        /**
         * Overwrites the stored time without touching publishedTimeText, so the two can drift
         * apart.
         */
        public void setPublishedTime(long publishedTime) {
            this.publishedTime = publishedTime;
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

        public int getReadCount() {
            return readCount;
        }

        /**
         * No validation is done, so any int, including a negative one, is kept as given.
         */
        public void setReadCount(int readCount) {
            this.readCount = readCount;
        }

        public int getFollowCount() {
            return followCount;
        }

        public void setFollowCount(int followCount) {
            this.followCount = followCount;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        /**
         * Reports only the stored flag; this class does not filter out or treat differently a
         * record whose flag is true, so callers must check it themselves.
         */
        public boolean isIsDeleted() {
            return isDeleted;
        }

        public void setIsDeleted(boolean isDeleted) {
            this.isDeleted = isDeleted;
        }

        public Object getIsShowReaded() {
            return isShowReaded;
        }

        public void setIsShowReaded(Object isShowReaded) {
            this.isShowReaded = isShowReaded;
        }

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

        public String getVideoInfo() {
            return videoInfo;
        }

        public void setVideoInfo(String videoInfo) {
            this.videoInfo = videoInfo;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public String getVideoCover() {
            return videoCover;
        }

        public void setVideoCover(String videoCover) {
            this.videoCover = videoCover;
        }

        public boolean isIsShow() {
            return isShow;
        }

        public void setIsShow(boolean isShow) {
            this.isShow = isShow;
        }

        public Object getPraiseIconType() {
            return praiseIconType;
        }

        public void setPraiseIconType(Object praiseIconType) {
            this.praiseIconType = praiseIconType;
        }

        /**
         * Returns the separately stored Object, which stays null even after setTitle has been
         * called, unless setTitleOld was also called.
         */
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

        public Object getCategoryIdOld() {
            return categoryIdOld;
        }

        public void setCategoryIdOld(Object categoryIdOld) {
            this.categoryIdOld = categoryIdOld;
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

        public Object getBodyOld() {
            return bodyOld;
        }

        public void setBodyOld(Object bodyOld) {
            this.bodyOld = bodyOld;
        }

        public Object getFrontendOauthUrl() {
            return frontendOauthUrl;
        }

        public void setFrontendOauthUrl(Object frontendOauthUrl) {
            this.frontendOauthUrl = frontendOauthUrl;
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

        /**
         * Returns the stored text as is, which may be null even when getCreatedTime returns a
         * non-zero value.
         */
        public String getCreatedTimeText() {
            return createdTimeText;
        }

        public void setCreatedTimeText(String createdTimeText) {
            this.createdTimeText = createdTimeText;
        }

        public Object getCategoryOneName() {
            return categoryOneName;
        }

        public void setCategoryOneName(Object categoryOneName) {
            this.categoryOneName = categoryOneName;
        }

        public Object getCategoryOneId() {
            return categoryOneId;
        }

        public void setCategoryOneId(Object categoryOneId) {
            this.categoryOneId = categoryOneId;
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

        public Object getQueryDomian() {
            return queryDomian;
        }

        public void setQueryDomian(Object queryDomian) {
            this.queryDomian = queryDomian;
        }

        /**
         * Returns the String form held apart from isIsTop; compare both when deciding whether a
         * record is pinned, since this class does not keep them in step.
         */
        public String getIsTopStr() {
            return isTopStr;
        }

        public void setIsTopStr(String isTopStr) {
            this.isTopStr = isTopStr;
        }

        /**
         * Returns 0 when unset, so a caller using this value as a page index cannot tell an unset
         * value from an explicit zero.
         */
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

        public String getPublishedTimeText() {
            return publishedTimeText;
        }

        public void setPublishedTimeText(String publishedTimeText) {
            this.publishedTimeText = publishedTimeText;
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

        /**
         * The result is an Object, so iterating it requires a cast to a collection type known from
         * the producer; a wrong guess raises ClassCastException at the cast.
         */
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

        public Object getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(Object categoryName) {
            this.categoryName = categoryName;
        }

        public Object getFollowId() {
            return followId;
        }

        public void setFollowId(Object followId) {
            this.followId = followId;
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

        public boolean isEnablePraise() {
            return enablePraise;
        }

        public void setEnablePraise(boolean enablePraise) {
            this.enablePraise = enablePraise;
        }

        public boolean isIsPraise() {
            return isPraise;
        }

        public void setIsPraise(boolean isPraise) {
            this.isPraise = isPraise;
        }

        /**
         * Returns the stored count exactly as set; it is not recomputed from isPraise.
         */
        public int getPraiseCount() {
            return praiseCount;
        }

        public void setPraiseCount(int praiseCount) {
            this.praiseCount = praiseCount;
        }

        public Object getBid() {
            return bid;
        }

        public void setBid(Object bid) {
            this.bid = bid;
        }

        public Object getOperation() {
            return operation;
        }

        public void setOperation(Object operation) {
            this.operation = operation;
        }

        /**
         * Since the field name lacks an is prefix, this accessor follows the standard boolean
         * pattern and introspection reports the property as contentManager.
         */
        public boolean isContentManager() {
            return contentManager;
        }

        /**
         * Stores the flag only; no other field or method in this class reads it, so changing it
         * has no effect inside this class.
         */
        public void setContentManager(boolean contentManager) {
            this.contentManager = contentManager;
        }
    }
}
