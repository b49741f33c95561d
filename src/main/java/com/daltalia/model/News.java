/*
 * News entry: id, name, title and URL, all empty by default.
 */
package com.daltalia.model;

public class News extends BaseModel {
    public String mNewsId = "";
    public String mNewsName = "";
    public String mNewsTitle = "";
    public String mNewsUrl = "";
}
