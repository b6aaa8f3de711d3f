/*
 * Wraps a Serializable list of collected-article entries under the field body, and each entry is a
 * plain bean of seven string fields that default to empty strings. The list starts empty, and
 * setBody ignores null, so a null argument keeps whichever list was already there.
 */
package com.prirator.mm.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsCollections implements Serializable {
    
    private List<Collections> body = new ArrayList<Collections>();

    public List<Collections> getBody() {
        return body;
    }

    public void setBody(List<Collections> body) {
        // A null argument is ignored, so after construction getBody can only return the initial
        // empty list or the last non-null list passed in.
        if(null != body) {
            this.body = body;
        }
    }

    /**
     * Within this file the simple name Collections refers to this nested class, so any use of
     * java.util.Collections here needs the fully qualified name. It must stay Serializable because
     * serializing the outer object serializes every element of body with it.
     */
    public static class Collections implements Serializable {
        
        private String articleId = "";
        private String cltDesc = "";
        private String cltTime = "";
        private String cltTimeStr = "";
        private String cltTitle = "";
        private String imgUrl = "";
        private String srcUrl = "";
        
        public String getArticleId() {
            return articleId;
        }
        public void setArticleId(String articleId) {
            this.articleId = articleId;
        }
        public String getCltDesc() {
            return cltDesc;
        }
        public void setCltDesc(String cltDesc) {
            this.cltDesc = cltDesc;
        }
        public String getCltTime() {
            return cltTime;
        }
        public void setCltTime(String cltTime) {
            this.cltTime = cltTime;
        }
        public String getCltTimeStr() {
            return cltTimeStr;
        }
        public void setCltTimeStr(String cltTimeStr) {
            this.cltTimeStr = cltTimeStr;
        }
        public String getCltTitle() {
            return cltTitle;
        }
        public void setCltTitle(String cltTitle) {
            this.cltTitle = cltTitle;
        }
        public String getImgUrl() {
            return imgUrl;
        }
        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
        public String getSrcUrl() {
            return srcUrl;
        }
        public void setSrcUrl(String srcUrl) {
            this.srcUrl = srcUrl;
        }
        
        
    }
    
}
