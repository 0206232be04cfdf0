/*
 * Holds one lottery entry as three text fields with plain accessors, and gives it value semantics:
 * two instances are equal, and hash alike, exactly when all three fields match as strings, with
 * null matching only null. It is serializable and is typed as a GroupPurchaseEntity.
 */
package com.welrolio.groupforpad.entity;

import java.io.Serializable;

/**
 * @ClassName: Lottery
 * @Description: 抽奖券
 */
public class Lottery implements Serializable, GroupPurchaseEntity
{

    /**
     * A fixed stream version; changing it makes previously serialized Lottery data fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    // 抽奖日期
    private String lottery_time;

    // 奖券号
    private String lottery_number;

    // 商品id
    private String lottery_source_id;

    public String getLottery_time()
    {
        return lottery_time;
    }

    public void setLottery_time(String lottery_time)
    {
        this.lottery_time = lottery_time;
    }

    public String getLottery_number()
    {
        return lottery_number;
    }

    public void setLottery_number(String lottery_number)
    {
        this.lottery_number = lottery_number;
    }

    public String getLottery_source_id()
    {
        return lottery_source_id;
    }

    public void setLottery_source_id(String lottery_source_id)
    {
        this.lottery_source_id = lottery_source_id;
    }

    @Override
    public int hashCode()
    {
        // Folds each field's hash in as result*31+h over the same fields equals checks, so equal
        // objects hash alike; with lottery_number "A" (hash 65) and the rest null: 31+65=96,
        // 96*31=2976, 2976*31=92256.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((lottery_number == null) ? 0 : lottery_number.hashCode());
        result = prime * result + ((lottery_source_id == null) ? 0 : lottery_source_id.hashCode());
        result = prime * result + ((lottery_time == null) ? 0 : lottery_time.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // getClass is used rather than instanceof, so a subclass instance never equals a plain
        // Lottery.
        if (getClass() != obj.getClass())
            return false;
        Lottery other = (Lottery) obj;
        // A null field matches only a null field; the order of these checks decides only which
        // mismatch returns first.
        if (lottery_number == null)
        {
            if (other.lottery_number != null)
                return false;
        }
        else if (!lottery_number.equals(other.lottery_number))
            return false;
        if (lottery_source_id == null)
        {
            if (other.lottery_source_id != null)
                return false;
        }
        else if (!lottery_source_id.equals(other.lottery_source_id))
            return false;
        if (lottery_time == null)
        {
            if (other.lottery_time != null)
                return false;
        }
        else if (!lottery_time.equals(other.lottery_time))
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        // Prints number, source id, then time, which is not declaration order; null fields print
        // as "null".
        return "Lottery [lottery_number=" + lottery_number + ", lottery_source_id=" + lottery_source_id
                + ", lottery_time=" + lottery_time + "]";
    }

}
