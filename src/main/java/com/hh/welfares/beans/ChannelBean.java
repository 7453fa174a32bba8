/*
 * Channel section: a tag name, gallery entries, its goods list and extra string parameters.
 */
package com.hh.welfares.beans;

import java.util.HashMap;
import java.util.List;

public class ChannelBean {
    public String tagName;
    public List<GalleryBean> gallery;
    public List<ItemBean> goodses;
    public HashMap<String, String> moreparam; // 更多参数
}
