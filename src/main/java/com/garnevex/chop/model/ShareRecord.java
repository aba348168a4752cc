/*
 * Holds one share-statistics record as a plain bean; every field is set by the caller and read
 * back unchanged, with no check that platformType or contentType fall inside their listed codes.
 */
package com.garnevex.chop.model;

/**
 * 分享记录: the share statistics sent to the server (target, platform, content type, data id,
 * link and result).
 */
public class ShareRecord {
    private int target;//分享目标
    private int platformType;//平台: 1 QQ, 2 QQ空间, 3 微信, 4 朋友圈, 5 微博
    private int contentType;//内容: 1 整车, 2 车配, 3 废料
    /**
     * An int id, so a product id held as a long elsewhere must fit in int range before it is set
     * here.
     */
    private int dataId;//内容id
    private String link;//分享链接
    private String shareResult;//分享结果

    public ShareRecord() {
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getPlatformType() {
        return platformType;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getShareResult() {
        return shareResult;
    }

    public void setShareResult(String shareResult) {
        this.shareResult = shareResult;
    }

}
