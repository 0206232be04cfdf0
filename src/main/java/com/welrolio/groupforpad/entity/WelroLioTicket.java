/*
 * Holds one ticket's details as twenty string fields, each with a getter and setter that store and
 * return the value exactly as given, with no parsing or checks. equals and hashCode cover all
 * twenty fields in the same alphabetical order, so two tickets match only when every field is the
 * same text or both are null, and equal tickets hash alike. toString writes all twenty in
 * declaration order, which differs from the order used by equals. Instances are serializable and
 * are typed as GroupPurchaseEntity.
 */
package com.welrolio.groupforpad.entity;

import java.io.Serializable;

public class WelroLioTicket implements GroupPurchaseEntity, Serializable
{
    /**
     * A fixed stream version; changing it makes tickets serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -6802903941610965105L;

    /**
     * Status is kept as text, so equals and hashCode distinguish codes by their exact string; "1"
     * and "01" count as different.
     */
    private String ticketStatus;// 返回的是状态码

    private String ticketGoodsId; // 所属大单ID

    private String ticketGoodsTitle;// 所属大单名称

    private String ticketCode;

    private String ticketPassword;

    private String ticketDiscription;

    /**
     * Expiry and its hint are separate strings; nothing here derives one from the other or keeps
     * them consistent.
     */
    private String ticketExpire;

    private String ticketExpireHint;

    private String ticketSpName; // 商户名

    private String ticketSpPhone; // 商户电话

    private String ticketSpAddress; // 商户地址

    /**
     * Add and use times are stored unparsed, so the same moment written in two formats makes two
     * tickets unequal.
     */
    private String ticketAddTime;

    private String ticketHelpPhone;

    private String ticketHelpEmail;

    private String ticketSpAddressPic;

    private String ticketSpBusinessHours;

    private String ticketUseTime;

    /**
     * The three donor fields are independent; any of them may be null while the others are set.
     */
    private String ticketDonorId;

    private String ticketDonorName;

    private String ticketDonorSay;

    /**
     * Getters return the stored string; every field starts null, so a new ticket returns null from
     * each getter until its setter is called.
     */
    public String getTicketGoodsId()
    {
        return ticketGoodsId;
    }

    /**
     * Setters take null or any text and store it directly; a null stored here later matches only
     * another null in equals.
     */
    public void setTicketGoodsId(String ticketGoodsId)
    {
        this.ticketGoodsId = ticketGoodsId;
    }

    public String getTicketStatus()
    {
        return ticketStatus;
    }

    public void setTicketStatus(String ticketStatus)
    {
        this.ticketStatus = ticketStatus;
    }

    public String getTicketGoodsTitle()
    {
        return ticketGoodsTitle;
    }

    public void setTicketGoodsTitle(String ticketGoodsTitle)
    {
        this.ticketGoodsTitle = ticketGoodsTitle;
    }

    public String getTicketCode()
    {
        return ticketCode;
    }

    public void setTicketCode(String ticketCode)
    {
        this.ticketCode = ticketCode;
    }

    public String getTicketPassword()
    {
        return ticketPassword;
    }

    public void setTicketPassword(String ticketPassword)
    {
        this.ticketPassword = ticketPassword;
    }

    public String getTicketDiscription()
    {
        return ticketDiscription;
    }

    public void setTicketDiscription(String ticketDiscription)
    {
        this.ticketDiscription = ticketDiscription;
    }

    public String getTicketExpire()
    {
        return ticketExpire;
    }

    public void setTicketExpire(String ticketExpire)
    {
        this.ticketExpire = ticketExpire;
    }

    public String getTicketExpireHint()
    {
        return ticketExpireHint;
    }

    public void setTicketExpireHint(String ticketExpireHint)
    {
        this.ticketExpireHint = ticketExpireHint;
    }

    public String getTicketSpName()
    {
        return ticketSpName;
    }

    public void setTicketSpName(String ticketSpName)
    {
        this.ticketSpName = ticketSpName;
    }

    public String getTicketSpPhone()
    {
        return ticketSpPhone;
    }

    public void setTicketSpPhone(String ticketSpPhone)
    {
        this.ticketSpPhone = ticketSpPhone;
    }

    public String getTicketSpAddress()
    {
        return ticketSpAddress;
    }

    public void setTicketSpAddress(String ticketSpAddress)
    {
        this.ticketSpAddress = ticketSpAddress;
    }

    public String getTicketAddTime()
    {
        return ticketAddTime;
    }

    public void setTicketAddTime(String ticketAddTime)
    {
        this.ticketAddTime = ticketAddTime;
    }

    public String getTicketHelpPhone()
    {
        return ticketHelpPhone;
    }

    public void setTicketHelpPhone(String ticketHelpPhone)
    {
        this.ticketHelpPhone = ticketHelpPhone;
    }

    public String getTicketHelpEmail()
    {
        return ticketHelpEmail;
    }

    public void setTicketHelpEmail(String ticketHelpEmail)
    {
        this.ticketHelpEmail = ticketHelpEmail;
    }

    public String getTicketSpAddressPic()
    {
        return ticketSpAddressPic;
    }

    public void setTicketSpAddressPic(String ticketSpAddressPic)
    {
        this.ticketSpAddressPic = ticketSpAddressPic;
    }

    public String getTicketSpBusinessHours()
    {
        return ticketSpBusinessHours;
    }

    public void setTicketSpBusinessHours(String ticketSpBusinessHours)
    {
        this.ticketSpBusinessHours = ticketSpBusinessHours;
    }

    public String getTicketUseTime()
    {
        return ticketUseTime;
    }

    public void setTicketUseTime(String ticketUseTime)
    {
        this.ticketUseTime = ticketUseTime;
    }

    public String getTicketDonorId()
    {
        return ticketDonorId;
    }

    public void setTicketDonorId(String ticketDonorId)
    {
        this.ticketDonorId = ticketDonorId;
    }

    public String getTicketDonorName()
    {
        return ticketDonorName;
    }

    public void setTicketDonorName(String ticketDonorName)
    {
        this.ticketDonorName = ticketDonorName;
    }

    public String getTicketDonorSay()
    {
        return ticketDonorSay;
    }

    public void setTicketDonorSay(String ticketDonorSay)
    {
        this.ticketDonorSay = ticketDonorSay;
    }

    @Override
    public int hashCode()
    {
        // Twenty multiply-and-add steps overflow int quickly and wrap silently; with ticketAddTime
        // "A" (hash 65) the first step alone gives 31+65=96 before nineteen further
        // multiplications by 31.
        final int prime = 31;
        int result = 1;
        // Fields are hashed alphabetically, as equals compares them; swapping two lines changes
        // hash values but not equality. A field hashed here but not compared in equals would let
        // equal tickets hash differently, so add new fields to both.
        result = prime * result + ((ticketAddTime == null) ? 0 : ticketAddTime.hashCode());
        result = prime * result + ((ticketCode == null) ? 0 : ticketCode.hashCode());
        result = prime * result + ((ticketDiscription == null) ? 0 : ticketDiscription.hashCode());
        result = prime * result + ((ticketDonorId == null) ? 0 : ticketDonorId.hashCode());
        result = prime * result + ((ticketDonorName == null) ? 0 : ticketDonorName.hashCode());
        result = prime * result + ((ticketDonorSay == null) ? 0 : ticketDonorSay.hashCode());
        result = prime * result + ((ticketExpire == null) ? 0 : ticketExpire.hashCode());
        result = prime * result + ((ticketExpireHint == null) ? 0 : ticketExpireHint.hashCode());
        result = prime * result + ((ticketGoodsId == null) ? 0 : ticketGoodsId.hashCode());
        result = prime * result + ((ticketGoodsTitle == null) ? 0 : ticketGoodsTitle.hashCode());
        result = prime * result + ((ticketHelpEmail == null) ? 0 : ticketHelpEmail.hashCode());
        result = prime * result + ((ticketHelpPhone == null) ? 0 : ticketHelpPhone.hashCode());
        result = prime * result + ((ticketPassword == null) ? 0 : ticketPassword.hashCode());
        result = prime * result + ((ticketSpAddress == null) ? 0 : ticketSpAddress.hashCode());
        result = prime * result + ((ticketSpAddressPic == null) ? 0 : ticketSpAddressPic.hashCode());
        result = prime * result + ((ticketSpBusinessHours == null) ? 0 : ticketSpBusinessHours.hashCode());
        result = prime * result + ((ticketSpName == null) ? 0 : ticketSpName.hashCode());
        result = prime * result + ((ticketSpPhone == null) ? 0 : ticketSpPhone.hashCode());
        // Because a setter changes the hash, a ticket changed after being put in a hash-based set
        // or map key is no longer found under its new hash; remove it before changing it.
        result = prime * result + ((ticketStatus == null) ? 0 : ticketStatus.hashCode());
        result = prime * result + ((ticketUseTime == null) ? 0 : ticketUseTime.hashCode());
        return result;
    }

    /**
     * Comparing getClass rather than using instanceof means a subclass instance never equals a
     * WelroLioTicket, which keeps equals symmetric.
     */
    @Override
    public boolean equals(Object obj)
    {
        // Same reference: returns true at once, skipping all twenty comparisons.
        if (this == obj)
            return true;
        // This null test comes first, so obj.getClass below is never called on null.
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        // The cast cannot fail here because the exact classes matched above.
        WelroLioTicket other = (WelroLioTicket) obj;
        // Each block lets null match only null and otherwise uses String.equals for exact,
        // case-sensitive text; the first field that differs returns false.
        if (ticketAddTime == null)
        {
            if (other.ticketAddTime != null)
                return false;
        }
        else if (!ticketAddTime.equals(other.ticketAddTime))
            return false;
        if (ticketCode == null)
        {
            if (other.ticketCode != null)
                return false;
        }
        else if (!ticketCode.equals(other.ticketCode))
            return false;
        if (ticketDiscription == null)
        {
            if (other.ticketDiscription != null)
                return false;
        }
        else if (!ticketDiscription.equals(other.ticketDiscription))
            return false;
        if (ticketDonorId == null)
        {
            if (other.ticketDonorId != null)
                return false;
        }
        else if (!ticketDonorId.equals(other.ticketDonorId))
            return false;
        if (ticketDonorName == null)
        {
            if (other.ticketDonorName != null)
                return false;
        }
        else if (!ticketDonorName.equals(other.ticketDonorName))
            return false;
        if (ticketDonorSay == null)
        {
            if (other.ticketDonorSay != null)
                return false;
        }
        else if (!ticketDonorSay.equals(other.ticketDonorSay))
            return false;
        if (ticketExpire == null)
        {
            if (other.ticketExpire != null)
                return false;
        }
        else if (!ticketExpire.equals(other.ticketExpire))
            return false;
        if (ticketExpireHint == null)
        {
            if (other.ticketExpireHint != null)
                return false;
        }
        else if (!ticketExpireHint.equals(other.ticketExpireHint))
            return false;
        if (ticketGoodsId == null)
        {
            if (other.ticketGoodsId != null)
                return false;
        }
        else if (!ticketGoodsId.equals(other.ticketGoodsId))
            return false;
        if (ticketGoodsTitle == null)
        {
            if (other.ticketGoodsTitle != null)
                return false;
        }
        else if (!ticketGoodsTitle.equals(other.ticketGoodsTitle))
            return false;
        if (ticketHelpEmail == null)
        {
            if (other.ticketHelpEmail != null)
                return false;
        }
        else if (!ticketHelpEmail.equals(other.ticketHelpEmail))
            return false;
        if (ticketHelpPhone == null)
        {
            if (other.ticketHelpPhone != null)
                return false;
        }
        else if (!ticketHelpPhone.equals(other.ticketHelpPhone))
            return false;
        // The password is compared like every other field, so tickets differing only in password
        // are unequal.
        if (ticketPassword == null)
        {
            if (other.ticketPassword != null)
                return false;
        }
        else if (!ticketPassword.equals(other.ticketPassword))
            return false;
        if (ticketSpAddress == null)
        {
            if (other.ticketSpAddress != null)
                return false;
        }
        else if (!ticketSpAddress.equals(other.ticketSpAddress))
            return false;
        if (ticketSpAddressPic == null)
        {
            if (other.ticketSpAddressPic != null)
                return false;
        }
        else if (!ticketSpAddressPic.equals(other.ticketSpAddressPic))
            return false;
        if (ticketSpBusinessHours == null)
        {
            if (other.ticketSpBusinessHours != null)
                return false;
        }
        else if (!ticketSpBusinessHours.equals(other.ticketSpBusinessHours))
            return false;
        if (ticketSpName == null)
        {
            if (other.ticketSpName != null)
                return false;
        }
        else if (!ticketSpName.equals(other.ticketSpName))
            return false;
        if (ticketSpPhone == null)
        {
            if (other.ticketSpPhone != null)
                return false;
        }
        else if (!ticketSpPhone.equals(other.ticketSpPhone))
            return false;
        if (ticketStatus == null)
        {
            if (other.ticketStatus != null)
                return false;
        }
        else if (!ticketStatus.equals(other.ticketStatus))
            return false;
        // The last of the twenty comparisons.
        if (ticketUseTime == null)
        {
            if (other.ticketUseTime != null)
                return false;
        }
        else if (!ticketUseTime.equals(other.ticketUseTime))
            return false;
        // Every field matched, in value or as a pair of nulls.
        return true;
    }

    @Override
    public String toString()
    {
        // Writes all twenty fields in declaration order, every one included; null values print as
        // "null".
        return "WelroLioTicket [ticketStatus=" + ticketStatus + ", ticketGoodsId=" + ticketGoodsId + ", ticketGoodsTitle="
                + ticketGoodsTitle + ", ticketCode=" + ticketCode + ", ticketPassword=" + ticketPassword
                + ", ticketDiscription=" + ticketDiscription + ", ticketExpire=" + ticketExpire + ", ticketExpireHint="
                + ticketExpireHint + ", ticketSpName=" + ticketSpName + ", ticketSpPhone=" + ticketSpPhone
                + ", ticketSpAddress=" + ticketSpAddress + ", ticketAddTime=" + ticketAddTime + ", ticketHelpPhone="
                + ticketHelpPhone + ", ticketHelpEmail=" + ticketHelpEmail + ", ticketSpAddressPic="
                + ticketSpAddressPic + ", ticketSpBusinessHours=" + ticketSpBusinessHours + ", ticketUseTime="
                + ticketUseTime + ", ticketDonorId=" + ticketDonorId + ", ticketDonorName=" + ticketDonorName
                + ", ticketDonorSay=" + ticketDonorSay + "]";
    }
}
