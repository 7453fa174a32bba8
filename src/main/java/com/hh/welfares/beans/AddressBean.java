/*
 * Data holder for one delivery address: consignee, phone numbers and street address under a
 * province, city, district and town hierarchy, each level kept as an id plus its name.
 */
package com.hh.welfares.beans;

public class AddressBean {
    public long address_id;
    public long user_id;
    public long province_id;
    public String province_name;
    public long city_id;
    public String city_name;
    public long district_id;
    public String district_name;
    public long town_id;
    public String town_name;
	public String consignee;
    public String address;
    public String zip_code;
    public String telephone;
    public String mobile;
    public int region_type;
    public int is_default;
}
