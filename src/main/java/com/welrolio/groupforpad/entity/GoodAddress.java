/*
 * Groups a good's id, name and sp_id with a list of GoodAddressChild entries. The fields have
 * package access, so classes in this package can read them without the getters.
 */
package com.welrolio.groupforpad.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodAddress implements Serializable {

    private static final long serialVersionUID = 1L;
    String good_id;
    String good_name;
    String sp_id;
    ArrayList<GoodAddressChild> list;

    public String getGood_id() {
        return good_id;
    }

    public void setGood_id(String good_id) {
        this.good_id = good_id;
    }

    public String getGood_name() {
        return good_name;
    }

    public void setGood_name(String good_name) {
        this.good_name = good_name;
    }

    public String getSp_id() {
        return sp_id;
    }

    public void setSp_id(String sp_id) {
        this.sp_id = sp_id;
    }

    public ArrayList<GoodAddressChild> getList() {
        return list;
    }

    public void setList(ArrayList<GoodAddressChild> list) {
        this.list = list;
    }

    /**
     * Joins the three fields and each child's toString with commas, for example
     * "7,Tea,3,child1,child2". The list must be set first, because a null list makes the loop
     * throw NullPointerException.
     */
    @Override
    public String toString() {
        String text = good_id + "," + good_name + "," + sp_id;
        for (GoodAddressChild child : list) {
            text += "," + child.toString();
        }
        return text;

    }

}
