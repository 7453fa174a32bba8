/*
 * Special topic with a name, a description, gallery entries and a list of channels.
 */
package com.hh.welfares.beans;

import java.util.List;

public class BulletBean {
    public String special_name;
    public String special_desc;

    public List<GalleryBean> gallery;
    public List<ChannelBean> bullet;
}
