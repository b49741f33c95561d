/*
 * Image reference made of id, MD5 and URL strings; the id stays "-1" unless a caller supplies one.
 */
package com.daltalia.model;

public class ImageModel extends BaseModel {
    public String mImgId = "-1";
    public String mImgMd5;
    public String mImgUrl;

    public ImageModel() {
    }

    /**
     * URL-only form: the id becomes "-1" and the MD5 an empty string.
     */
    public ImageModel(String imgUrl) {
        this("-1", "", imgUrl);
    }

    public ImageModel(String imgId, String imgMd5, String imgUrl) {
        this.mImgId = imgId;
        this.mImgMd5 = imgMd5;
        this.mImgUrl = imgUrl;
    }

}
