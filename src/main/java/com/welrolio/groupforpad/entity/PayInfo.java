/*
 * Holds seven payment amounts as plain strings behind getters and setters, and compares them by
 * value. equals and hashCode cover every field, so two instances match only when all seven strings
 * are identical text or both null. Nothing is parsed or checked, so an amount written "10.0" and
 * one written "10.00" count as different values. It is serializable and is typed as a
 * GroupPurchaseEntity.
 */
package com.welrolio.groupforpad.entity;

import java.io.Serializable;

/**
 * @ClassName: PayInfo
 * @Description: 提交成功后 返回的订单信息
 */
public class PayInfo implements Serializable, GroupPurchaseEntity
{
    /**
     * A fixed stream version; changing it makes earlier serialized PayInfo data fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    // 使用电子券购买的奖励
    private String chargePay;

    // 使用电子券支付
    private String epursePayed;

    // 最终支付费用
    private String payed;

    // 应付总额
    private String shouldPay;

    // 应付第三方费用
    private String shouldThirdPartyPay;

    // 订单总额
    private String totalPay;

    // 账户余额
    private String userMoney;

    /**
     * Each accessor stores or returns the string exactly as given, with no parsing; fields stay
     * null until set, and null is accepted and handled by equals and hashCode.
     */
    public String getShouldThirdPartyPay()
    {
        return shouldThirdPartyPay;
    }

    public void setShouldThirdPartyPay(String shouldThirdPartyPay)
    {
        this.shouldThirdPartyPay = shouldThirdPartyPay;
    }

    public String getUserMoney()
    {
        return userMoney;
    }

    public void setUserMoney(String userMoney)
    {
        this.userMoney = userMoney;
    }

    public String getShouldPay()
    {
        return shouldPay;
    }

    public void setShouldPay(String shouldPay)
    {
        this.shouldPay = shouldPay;
    }

    public String getTotalPay()
    {
        return totalPay;
    }

    public void setTotalPay(String totalPay)
    {
        this.totalPay = totalPay;
    }

    public String getChargePay()
    {
        return chargePay;
    }

    public void setChargePay(String chargePay)
    {
        this.chargePay = chargePay;
    }

    public String getEpursePayed()
    {
        return epursePayed;
    }

    public void setEpursePayed(String epursePayed)
    {
        this.epursePayed = epursePayed;
    }

    public String getPayed()
    {
        return payed;
    }

    public void setPayed(String payed)
    {
        this.payed = payed;
    }

    @Override
    public int hashCode()
    {
        // Int arithmetic wraps silently: with all seven fields null the result is 31 to the
        // seventh power, 27512614111, which wraps to 1742810335 without any exception.
        final int prime = 31;
        int result = 1;
        // Fields are hashed in alphabetical order, the same order equals uses; a field hashed here
        // but not compared in equals would let equal objects hash differently, so add new fields
        // to both.
        result = prime * result + ((chargePay == null) ? 0 : chargePay.hashCode());
        result = prime * result + ((epursePayed == null) ? 0 : epursePayed.hashCode());
        result = prime * result + ((payed == null) ? 0 : payed.hashCode());
        result = prime * result + ((shouldPay == null) ? 0 : shouldPay.hashCode());
        result = prime * result + ((shouldThirdPartyPay == null) ? 0 : shouldThirdPartyPay.hashCode());
        result = prime * result + ((totalPay == null) ? 0 : totalPay.hashCode());
        result = prime * result + ((userMoney == null) ? 0 : userMoney.hashCode());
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
        // PayInfo.
        if (getClass() != obj.getClass())
            return false;
        PayInfo other = (PayInfo) obj;
        // Each block lets null match only null and otherwise compares exact text with
        // String.equals; the first mismatching field returns false.
        if (chargePay == null)
        {
            if (other.chargePay != null)
                return false;
        }
        else if (!chargePay.equals(other.chargePay))
            return false;
        if (epursePayed == null)
        {
            if (other.epursePayed != null)
                return false;
        }
        else if (!epursePayed.equals(other.epursePayed))
            return false;
        if (payed == null)
        {
            if (other.payed != null)
                return false;
        }
        else if (!payed.equals(other.payed))
            return false;
        if (shouldPay == null)
        {
            if (other.shouldPay != null)
                return false;
        }
        else if (!shouldPay.equals(other.shouldPay))
            return false;
        if (shouldThirdPartyPay == null)
        {
            if (other.shouldThirdPartyPay != null)
                return false;
        }
        else if (!shouldThirdPartyPay.equals(other.shouldThirdPartyPay))
            return false;
        if (totalPay == null)
        {
            if (other.totalPay != null)
                return false;
        }
        else if (!totalPay.equals(other.totalPay))
            return false;
        if (userMoney == null)
        {
            if (other.userMoney != null)
                return false;
        }
        else if (!userMoney.equals(other.userMoney))
            return false;
        // Reaching here means all seven fields matched.
        return true;
    }

    @Override
    public String toString()
    {
        // Lists every field in alphabetical order; null values print as "null".
        return "PayInfo [chargePay=" + chargePay + ", epursePayed=" + epursePayed + ", payed=" + payed + ", shouldPay="
                + shouldPay + ", shouldThirdPartyPay=" + shouldThirdPartyPay + ", totalPay=" + totalPay + ", userMoney="
                + userMoney + "]";
    }

}
