/*
 * Region tree node whose subs list starts out empty and holds its child regions.
 */
package com.hh.welfares.beans;

import java.util.ArrayList;
import java.util.List;

public class RegionBean {

    public long reg_id;
    public String reg_name;
    public List<RegionBean> subs = new ArrayList<RegionBean>();
}
