/*
 * Gallery entry: sequence number, title, image, link with its link type, and extra string
 * parameters.
 */
package com.hh.welfares.beans;

import java.util.HashMap;

public class GalleryBean {
    public int seqNo;
    public String title;
    public String image;
    public String link;
    public int linkType;
    public HashMap<String, String> parameter;
}
