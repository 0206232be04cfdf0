/*
 * Holds one sub-item's id, title and five count-like values, all as strings behind plain getters
 * and setters. Setters store whatever text they are given, and nothing here relates left,
 * max_bought and the per-user limits to each other. equals and hashCode compare all seven fields
 * as exact text, so "5" and "05" differ and null matches only null. It is serializable and is
 * typed as a GroupPurchaseEntity.
 */
package com.welrolio.groupforpad.entity;

import java.io.Serializable;

/**
 * 
* @ClassName: SubGoods 
* @Description: 子单  
*
 */
public class SubGoods implements Serializable, GroupPurchaseEntity
{

    /**
     * A fixed stream version; changing it makes earlier serialized SubGoods data fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -2481876654214671044L;

    // 子单id
    private String id;

    // 子单名称
    private String title;

    // 子单剩余数量
    private String left;

    // 子单总数
    private String max_bought;

    // 子单购买最少
    private String min_per_user;

    // 子单购买最大值
    private String max_per_user;

    // 该子单还能买
    private String user_can_bought;

    /**
     * Getters return the stored string or null when never set; no defaults are filled in.
     */
    public String getId()
    {
        return id;
    }

    /**
     * Setters accept null or any text, including non-numeric text in the count fields, since no
     * value is parsed.
     */
    public void setId(String id)
    {
        this.id = id;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getLeft()
    {
        return left;
    }

    public void setLeft(String left)
    {
        this.left = left;
    }

    public String getMax_bought()
    {
        return max_bought;
    }

    public void setMax_bought(String max_bought)
    {
        this.max_bought = max_bought;
    }

    public String getMin_per_user()
    {
        return min_per_user;
    }

    public void setMin_per_user(String min_per_user)
    {
        this.min_per_user = min_per_user;
    }

    public String getMax_per_user()
    {
        return max_per_user;
    }

    public void setMax_per_user(String max_per_user)
    {
        this.max_per_user = max_per_user;
    }

    public String getUser_can_bought()
    {
        return user_can_bought;
    }

    public void setUser_can_bought(String user_can_bought)
    {
        this.user_can_bought = user_can_bought;
    }

    @Override
    public int hashCode()
    {
        // With id "1" (hash 49) and the rest null, the first step gives 31+49=80, and six more
        // multiplications by 31 give 71000294480, which wraps in int arithmetic to -2014149552, so
        // negative hashes are normal.
        final int prime = 31;
        int result = 1;
        // Fields are hashed alphabetically, matching the order in equals; any field added must be
        // hashed here only if equals also compares it, or equal objects could hash differently.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((left == null) ? 0 : left.hashCode());
        result = prime * result + ((max_bought == null) ? 0 : max_bought.hashCode());
        result = prime * result + ((max_per_user == null) ? 0 : max_per_user.hashCode());
        result = prime * result + ((min_per_user == null) ? 0 : min_per_user.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        result = prime * result + ((user_can_bought == null) ? 0 : user_can_bought.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // getClass rather than instanceof means a subclass instance never equals a plain SubGoods.
        if (getClass() != obj.getClass())
            return false;
        SubGoods other = (SubGoods) obj;
        // A null field matches only null; otherwise String.equals compares exact, case-sensitive
        // text.
        if (id == null)
        {
            if (other.id != null)
                return false;
        }
        else if (!id.equals(other.id))
            return false;
        if (left == null)
        {
            if (other.left != null)
                return false;
        }
        else if (!left.equals(other.left))
            return false;
        if (max_bought == null)
        {
            if (other.max_bought != null)
                return false;
        }
        else if (!max_bought.equals(other.max_bought))
            return false;
        if (max_per_user == null)
        {
            if (other.max_per_user != null)
                return false;
        }
        else if (!max_per_user.equals(other.max_per_user))
            return false;
        if (min_per_user == null)
        {
            if (other.min_per_user != null)
                return false;
        }
        else if (!min_per_user.equals(other.min_per_user))
            return false;
        if (title == null)
        {
            if (other.title != null)
                return false;
        }
        else if (!title.equals(other.title))
            return false;
        if (user_can_bought == null)
        {
            if (other.user_can_bought != null)
                return false;
        }
        else if (!user_can_bought.equals(other.user_can_bought))
            return false;
        // All seven fields matched by this point.
        return true;
    }

    @Override
    public String toString()
    {
        // Prints fields in declaration order, unlike the alphabetical order of hashCode and
        // equals; nulls print as "null".
        return "SubGoods [id=" + id + ", title=" + title + ", left=" + left + ", max_bought=" + max_bought
                + ", min_per_user=" + min_per_user + ", max_per_user=" + max_per_user + ", user_can_bought="
                + user_can_bought + "]";
    }

}
