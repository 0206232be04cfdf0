/*
 * Describes one category by id, name and count, all as text, together with a list of
 * GoodCatsChildList entries. It defines no equals or hashCode, so instances compare by identity.
 */
package com.welrolio.groupforpad.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodCatsList implements Serializable {

    private static final long serialVersionUID = 1L;
    String category_id;
    String category_name;
    String category_count;
    ArrayList<GoodCatsChildList> list;

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCategory_count() {
        return category_count;
    }

    public void setCategory_count(String category_count) {
        this.category_count = category_count;
    }

    public ArrayList<GoodCatsChildList> getList() {
        return list;
    }

    public void setList(ArrayList<GoodCatsChildList> list) {
        this.list = list;
    }

    /**
     * Output is comma-separated: category_id, category_name and category_count, then each child's
     * toString in list order. An empty list leaves just the three fields, and a null list throws
     * NullPointerException.
     */
    @Override
    public String toString() {
        String text = category_id + "," + category_name + "," + category_count;
        for (GoodCatsChildList child : list) {
            text += "," + child.toString();
        }
        return text;

    }

}
