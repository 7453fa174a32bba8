/*
 * Data holder for a list of address beans, filled as a response entity.
 */
package com.hh.welfares.net.entity;

import com.hh.welfares.beans.AddressBean;

import java.util.ArrayList;

public class AddressInfo {
    public ArrayList<AddressBean> address_list;

}
