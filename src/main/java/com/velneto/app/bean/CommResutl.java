/*
 * Carries four plain properties, each read and written through its own accessor with no checks:
 * two int ids, and an error code and message held as strings.
 */
package com.velneto.app.bean;

public class CommResutl {
    private int auditId;
    private int contentId;
    /**
     * Strings that are never set stay null, and ids that are never set stay 0.
     */
    private String errcode;
    private String errmsg;

    public int getAuditId() {
        return auditId;
    }

    public void setAuditId(int auditId) {
        this.auditId = auditId;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }
}
