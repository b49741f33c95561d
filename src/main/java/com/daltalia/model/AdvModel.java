/*
 * Banner data; the two-argument constructor fills only the image URL and link URL, leaving name
 * and type null.
 */
package com.daltalia.model;

public class AdvModel extends BaseModel {
    public String imgurl;
    public String url;
    public String bannername;
    public String bannertype;

    public AdvModel() {
    }

    public AdvModel(String url, String href) {
        this.imgurl = url;
        this.url = href;
    }
}
