/*
 * Holds one deal's data as a mutable bean whose accessors store and return values with no checks
 * or conversion. The id is a long and the three price figures are doubles. Counts, times, flags,
 * fees and locations are kept as strings, so any parsing or arithmetic is left to the caller.
 * equals, hashCode and toString all cover the same set of fields: every field except groupNotice,
 * tradearea, seven_refund, timeout_refund and distanceOfShopToCurrentLocation. Instances are
 * Serializable, so the field set is also part of their serialized form.
 */
package com.welrolio.groupforpad.entity;

import java.io.Serializable;

/**
 * 首页今日团购商品实体类
 *
 *
 */
public class TodaysGoods implements GroupPurchaseEntity, Serializable {

    /**
     * Java serialization checks this value when an instance is read back; changing it makes
     * previously serialized instances fail to load with an InvalidClassException.
     */
    private static final long serialVersionUID = 6815392504719827320L;
    /**
     * Defaults to 0 when never set. It does not decide equality alone: two instances with the same
     * goodId but, say, a different goodNowTime compare unequal.
     */
    private long    goodId;
    private String  goodTitle;                         // 商品名称
    /**
     * This and the later snake_case fields keep their underscores in accessor names, as in
     * getShort_title, so renaming a field also renames its public accessors.
     */
    private String  short_title;
    private String  goodRules;                         // 商品规则
    /**
     * goodValue, goodPrice and goodSave are set independently; nothing here derives goodSave from
     * the other two or keeps them consistent. Unset values read as 0.0.
     */
    private double  goodValue;                         // 商品原价
    private double  goodPrice;                         // 团购价
    /**
     * Stored as text and never computed from goodValue or goodPrice in this class.
     */
    private String  goodRebate;                        // 商品折扣
    private double  goodSave;

    private String  goodStartTime;                     // 商品开始时间
    private String  goodDeadLine;                      // 商品结束时间
    /**
     * Takes part in equals and hashCode, so two copies of the same deal taken at different moments
     * are unequal whenever this string differs.
     */
    private String  goodNowTime;                       // 当前时间

    /**
     * A string like the other timing fields; nothing here counts it down or relates it to
     * goodDeadLine.
     */
    private String  goodLeftSecond;
    private String  goodExpire;                        // 商品是否过期
    private String  goodConveyFee;

    private String  goodDescription;
    /**
     * goodBought, goodMinBought and goodMaxBought are strings, so comparing them needs parsing by
     * the caller, and a null means not set.
     */
    private String  goodBought;                        // 商品已购买数量
    private String  goodMinBought;
    private String  goodMaxBought;
    private String  goodSpName;
    private String  goodSpUrl;
    private String  goodPhone;

    private String  goodUserCanBuy;
    private String  minPerUser;
    private String  goodNoPay;
    private String  expireHint;
    private String  goodPayByMobile;

    /**
     * Both coordinates are held in one string whose format is not checked here.
     */
    private String  spLatLng;
    private String  free_convey_amount;

    private String  sp_address;
    private String  category;
    private String  sp_id;
    private String  type;
    /**
     * Left out of equals, hashCode and toString. It can therefore be updated on an instance
     * already held in a HashSet or used as a HashMap key without changing its hash bucket.
     */
    private String  distanceOfShopToCurrentLocation;
    private String  timeout_refund;
    private String  tradearea;
    private String  seven_refund;

    /**
     * Also left out of equals, hashCode and toString, along with tradearea, seven_refund and
     * timeout_refund. Two deals that differ only in these five fields compare equal.
     */
    private String groupNotice;

    public String getGroupNotice() {
        return groupNotice;
    }

    public void setGroupNotice(String groupNotice) {
        this.groupNotice = groupNotice;
    }

    public String getTradearea() {
        return tradearea;
    }
    public void setTradearea(String tradearea) {
        this.tradearea = tradearea;
    }
    public String getSeven_refund() {
        return seven_refund;
    }

    public void setSeven_refund(String seven_refund) {
        this.seven_refund = seven_refund;
    }

    public String getTimeout_refund() {
        return timeout_refund;
    }

    public void setTimeout_refund(String timeout_refund) {
        this.timeout_refund = timeout_refund;
    }

    public String getDistanceOfShopToCurrentLocation() {
	return distanceOfShopToCurrentLocation;
    }

    /**
     * Stores the string as given; the value is not computed from spLatLng anywhere in this class.
     */
    public void setDistanceOfShopToCurrentLocation(String distanceOfShopToCurrentLocation) {
	this.distanceOfShopToCurrentLocation = distanceOfShopToCurrentLocation;
    }

    public String getType() {
	return type;
    }

    public void setType(String type) {
	this.type = type;
    }

    public String getShort_title() {
	return short_title;
    }

    public void setShort_title(String short_title) {
	this.short_title = short_title;
    }

    public String getSp_id() {
	return sp_id;
    }

    public void setSp_id(String sp_id) {
	this.sp_id = sp_id;
    }

    public String getCategory() {
	return category;
    }

    public void setCategory(String category) {
	this.category = category;
    }

    public String getSp_address() {
	return sp_address;
    }

    public void setSp_address(String sp_address) {
	this.sp_address = sp_address;
    }

    public String getFree_convey_amount() {
	return free_convey_amount;
    }

    public void setFree_convey_amount(String free_convey_amount) {
	this.free_convey_amount = free_convey_amount;
    }

    /**
     * Returns 0 for an instance whose id was never set.
     */
    public long getGoodId() {
        return goodId;
    }

    public void setGoodId(long goodId) {
        this.goodId = goodId;
    }

    public String getGoodTitle() {
        return goodTitle;
    }

    public void setGoodTitle(String goodTitle) {
        this.goodTitle = goodTitle;
    }

    public String getGoodRules() {
        return goodRules;
    }

    public void setGoodRules(String goodRules) {
        this.goodRules = goodRules;
    }

    public double getGoodValue() {
        return goodValue;
    }

    public void setGoodValue(double goodValue) {
        this.goodValue = goodValue;
    }

    public double getGoodPrice() {
        return goodPrice;
    }

    public void setGoodPrice(double goodPrice) {
        this.goodPrice = goodPrice;
    }

    public String getGoodRebate() {
        return goodRebate;
    }

    public void setGoodRebate(String goodRebate) {
        this.goodRebate = goodRebate;
    }

    public double getGoodSave() {
        return goodSave;
    }

    public void setGoodSave(double goodSave) {
        this.goodSave = goodSave;
    }

    public String getGoodStartTime() {
        return goodStartTime;
    }

    public void setGoodStartTime(String goodStartTime) {
        this.goodStartTime = goodStartTime;
    }

    public String getGoodDeadLine() {
        return goodDeadLine;
    }

    public void setGoodDeadLine(String goodDeadLine) {
        this.goodDeadLine = goodDeadLine;
    }

    public String getGoodNowTime() {
        return goodNowTime;
    }

    public void setGoodNowTime(String goodNowTime) {
        this.goodNowTime = goodNowTime;
    }

    public String getGoodLeftSecond() {
        return goodLeftSecond;
    }

    public void setGoodLeftSecond(String goodLeftSecond) {
        this.goodLeftSecond = goodLeftSecond;
    }

    public String getGoodExpire() {
        return goodExpire;
    }

    public void setGoodExpire(String goodExpire) {
        this.goodExpire = goodExpire;
    }

    public String getGoodConveyFee() {
        return goodConveyFee;
    }

    public void setGoodConveyFee(String goodConveyFee) {
        this.goodConveyFee = goodConveyFee;
    }

    public String getGoodDescription() {
        return goodDescription;
    }

    public void setGoodDescription(String goodDescription) {
        this.goodDescription = goodDescription;
    }

    public String getGoodBought() {
        return goodBought;
    }

    public void setGoodBought(String goodBought) {
        this.goodBought = goodBought;
    }

    public String getGoodMinBought() {
        return goodMinBought;
    }

    public void setGoodMinBought(String goodMinBought) {
        this.goodMinBought = goodMinBought;
    }

    public String getGoodMaxBought() {
        return goodMaxBought;
    }

    public void setGoodMaxBought(String goodMaxBought) {
        this.goodMaxBought = goodMaxBought;
    }

    public String getGoodSpName() {
        return goodSpName;
    }

    public void setGoodSpName(String goodSpName) {
        this.goodSpName = goodSpName;
    }

    public String getGoodSpUrl() {
        return goodSpUrl;
    }

    public void setGoodSpUrl(String goodSpUrl) {
        this.goodSpUrl = goodSpUrl;
    }

    public String getGoodPhone() {
        return goodPhone;
    }

    public void setGoodPhone(String goodPhone) {
        this.goodPhone = goodPhone;
    }

    public String getGoodUserCanBuy() {
        return goodUserCanBuy;
    }

    public void setGoodUserCanBuy(String goodUserCanBuy) {
        this.goodUserCanBuy = goodUserCanBuy;
    }

    public String getGoodNoPay() {
        return goodNoPay;
    }

    public void setGoodNoPay(String goodNoPay) {
        this.goodNoPay = goodNoPay;
    }

    public String getExpireHint() {
        return expireHint;
    }

    public void setExpireHint(String expireHint) {
        this.expireHint = expireHint;
    }

    public String getGoodPayByMobile() {
        return goodPayByMobile;
    }

    public void setGoodPayByMobile(String goodPayByMobile) {
        this.goodPayByMobile = goodPayByMobile;
    }

    public String getSpLatLng() {
	return spLatLng;
    }

    public void setSpLatLng(String spLatLng) {
	this.spLatLng = spLatLng;
    }

    public String getMinPerUser() {
	return minPerUser;
    }

    public void setMinPerUser(String minPerUser) {
	this.minPerUser = minPerUser;
    }

    /**
     * Builds a 31-based polynomial over the 32 compared fields, starting from 1. A null string
     * adds 0 but is still multiplied through, so field order matters. Any field added to equals
     * must be added here too, or equal objects could hash differently.
     */
    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime * result + (category == null ? 0 : category.hashCode());
	result = prime * result + (expireHint == null ? 0 : expireHint.hashCode());
	result = prime * result + (free_convey_amount == null ? 0 : free_convey_amount.hashCode());
	result = prime * result + (goodBought == null ? 0 : goodBought.hashCode());
	result = prime * result + (goodConveyFee == null ? 0 : goodConveyFee.hashCode());
	result = prime * result + (goodDeadLine == null ? 0 : goodDeadLine.hashCode());
	result = prime * result + (goodDescription == null ? 0 : goodDescription.hashCode());
	result = prime * result + (goodExpire == null ? 0 : goodExpire.hashCode());
	// Folds the 64-bit id into an int by XOR-ing its high and low halves, which is the same as
	// Long.hashCode. Example: 4294967303 has a high half of 1 and a low half of 7, and 7 XOR 1
	// gives 6.
	result = prime * result + (int) (goodId ^ (goodId >>> 32));
	result = prime * result + (goodLeftSecond == null ? 0 : goodLeftSecond.hashCode());
	result = prime * result + (goodMaxBought == null ? 0 : goodMaxBought.hashCode());
	result = prime * result + (goodMinBought == null ? 0 : goodMinBought.hashCode());
	result = prime * result + (goodNoPay == null ? 0 : goodNoPay.hashCode());
	result = prime * result + (goodNowTime == null ? 0 : goodNowTime.hashCode());
	result = prime * result + (goodPayByMobile == null ? 0 : goodPayByMobile.hashCode());
	result = prime * result + (goodPhone == null ? 0 : goodPhone.hashCode());
	// The variable temp is reused for all three doubles. Hashing their raw bit patterns keeps this
	// consistent with equals, so 0.0 and -0.0 hash differently, just as they compare unequal
	// below.
	long temp;
	temp = Double.doubleToLongBits(goodPrice);
	result = prime * result + (int) (temp ^ (temp >>> 32));
	result = prime * result + (goodRebate == null ? 0 : goodRebate.hashCode());
	result = prime * result + (goodRules == null ? 0 : goodRules.hashCode());
	temp = Double.doubleToLongBits(goodSave);
	result = prime * result + (int) (temp ^ (temp >>> 32));
	result = prime * result + (goodSpName == null ? 0 : goodSpName.hashCode());
	result = prime * result + (goodSpUrl == null ? 0 : goodSpUrl.hashCode());
	result = prime * result + (goodStartTime == null ? 0 : goodStartTime.hashCode());
	result = prime * result + (goodTitle == null ? 0 : goodTitle.hashCode());
	result = prime * result + (goodUserCanBuy == null ? 0 : goodUserCanBuy.hashCode());
	temp = Double.doubleToLongBits(goodValue);
	result = prime * result + (int) (temp ^ (temp >>> 32));
	result = prime * result + (minPerUser == null ? 0 : minPerUser.hashCode());
	result = prime * result + (short_title == null ? 0 : short_title.hashCode());
	result = prime * result + (spLatLng == null ? 0 : spLatLng.hashCode());
	result = prime * result + (sp_address == null ? 0 : sp_address.hashCode());
	result = prime * result + (sp_id == null ? 0 : sp_id.hashCode());
	result = prime * result + (type == null ? 0 : type.hashCode());
	return result;
    }

    /**
     * Checks identity first, then null, then the exact runtime class, so a subclass instance never
     * equals a TodaysGoods. It then compares fields one by one and returns false at the first
     * mismatch.
     */
    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	if (getClass() != obj.getClass())
	    return false;
	// This cast cannot fail, because the class check above has already passed.
	TodaysGoods other = (TodaysGoods) obj;
	// Each string field follows the same null-safe pattern: two nulls count as equal, and a null
	// paired with a non-null value does not.
	if (category == null) {
	    if (other.category != null)
		return false;
	} else if (!category.equals(other.category))
	    return false;
	if (expireHint == null) {
	    if (other.expireHint != null)
		return false;
	} else if (!expireHint.equals(other.expireHint))
	    return false;
	if (free_convey_amount == null) {
	    if (other.free_convey_amount != null)
		return false;
	} else if (!free_convey_amount.equals(other.free_convey_amount))
	    return false;
	if (goodBought == null) {
	    if (other.goodBought != null)
		return false;
	} else if (!goodBought.equals(other.goodBought))
	    return false;
	if (goodConveyFee == null) {
	    if (other.goodConveyFee != null)
		return false;
	} else if (!goodConveyFee.equals(other.goodConveyFee))
	    return false;
	if (goodDeadLine == null) {
	    if (other.goodDeadLine != null)
		return false;
	} else if (!goodDeadLine.equals(other.goodDeadLine))
	    return false;
	if (goodDescription == null) {
	    if (other.goodDescription != null)
		return false;
	} else if (!goodDescription.equals(other.goodDescription))
	    return false;
	if (goodExpire == null) {
	    if (other.goodExpire != null)
		return false;
	} else if (!goodExpire.equals(other.goodExpire))
	    return false;
	// Compared as a primitive, so no null case arises.
	if (goodId != other.goodId)
	    return false;
	if (goodLeftSecond == null) {
	    if (other.goodLeftSecond != null)
		return false;
	} else if (!goodLeftSecond.equals(other.goodLeftSecond))
	    return false;
	if (goodMaxBought == null) {
	    if (other.goodMaxBought != null)
		return false;
	} else if (!goodMaxBought.equals(other.goodMaxBought))
	    return false;
	if (goodMinBought == null) {
	    if (other.goodMinBought != null)
		return false;
	} else if (!goodMinBought.equals(other.goodMinBought))
	    return false;
	if (goodNoPay == null) {
	    if (other.goodNoPay != null)
		return false;
	} else if (!goodNoPay.equals(other.goodNoPay))
	    return false;
	if (goodNowTime == null) {
	    if (other.goodNowTime != null)
		return false;
	} else if (!goodNowTime.equals(other.goodNowTime))
	    return false;
	if (goodPayByMobile == null) {
	    if (other.goodPayByMobile != null)
		return false;
	} else if (!goodPayByMobile.equals(other.goodPayByMobile))
	    return false;
	if (goodPhone == null) {
	    if (other.goodPhone != null)
		return false;
	} else if (!goodPhone.equals(other.goodPhone))
	    return false;
	// Comparing bit patterns rather than using == makes NaN equal to NaN and treats 0.0 and -0.0
	// as different. This matches the hashing above.
	if (Double.doubleToLongBits(goodPrice) != Double.doubleToLongBits(other.goodPrice))
	    return false;
	if (goodRebate == null) {
	    if (other.goodRebate != null)
		return false;
	} else if (!goodRebate.equals(other.goodRebate))
	    return false;
	if (goodRules == null) {
	    if (other.goodRules != null)
		return false;
	} else if (!goodRules.equals(other.goodRules))
	    return false;
	if (Double.doubleToLongBits(goodSave) != Double.doubleToLongBits(other.goodSave))
	    return false;
	if (goodSpName == null) {
	    if (other.goodSpName != null)
		return false;
	} else if (!goodSpName.equals(other.goodSpName))
	    return false;
	if (goodSpUrl == null) {
	    if (other.goodSpUrl != null)
		return false;
	} else if (!goodSpUrl.equals(other.goodSpUrl))
	    return false;
	if (goodStartTime == null) {
	    if (other.goodStartTime != null)
		return false;
	} else if (!goodStartTime.equals(other.goodStartTime))
	    return false;
	if (goodTitle == null) {
	    if (other.goodTitle != null)
		return false;
	} else if (!goodTitle.equals(other.goodTitle))
	    return false;
	if (goodUserCanBuy == null) {
	    if (other.goodUserCanBuy != null)
		return false;
	} else if (!goodUserCanBuy.equals(other.goodUserCanBuy))
	    return false;
	if (Double.doubleToLongBits(goodValue) != Double.doubleToLongBits(other.goodValue))
	    return false;
	if (minPerUser == null) {
	    if (other.minPerUser != null)
		return false;
	} else if (!minPerUser.equals(other.minPerUser))
	    return false;
	if (short_title == null) {
	    if (other.short_title != null)
		return false;
	} else if (!short_title.equals(other.short_title))
	    return false;
	if (spLatLng == null) {
	    if (other.spLatLng != null)
		return false;
	} else if (!spLatLng.equals(other.spLatLng))
	    return false;
	if (sp_address == null) {
	    if (other.sp_address != null)
		return false;
	} else if (!sp_address.equals(other.sp_address))
	    return false;
	if (sp_id == null) {
	    if (other.sp_id != null)
		return false;
	} else if (!sp_id.equals(other.sp_id))
	    return false;
	if (type == null) {
	    if (other.type != null)
		return false;
	} else if (!type.equals(other.type))
	    return false;
	// Reached only when all 32 compared fields match; the five excluded fields play no part.
	return true;
    }

    @Override
    public String toString() {
	// Lists the same 32 fields as equals, in declaration order, and prints unset strings as
	// "null". Text from goodDescription or goodRules appears in full, so the output can be long.
	return "TodaysGoods [goodId=" + goodId + ", goodTitle=" + goodTitle + ", short_title=" + short_title
		+ ", goodRules=" + goodRules + ", goodValue=" + goodValue + ", goodPrice=" + goodPrice + ", goodRebate="
		+ goodRebate + ", goodSave=" + goodSave + ", goodStartTime=" + goodStartTime + ", goodDeadLine="
		+ goodDeadLine + ", goodNowTime=" + goodNowTime + ", goodLeftSecond=" + goodLeftSecond + ", goodExpire="
		+ goodExpire + ", goodConveyFee=" + goodConveyFee + ", goodDescription=" + goodDescription
		+ ", goodBought=" + goodBought + ", goodMinBought=" + goodMinBought + ", goodMaxBought="
		+ goodMaxBought + ", goodSpName=" + goodSpName + ", goodSpUrl=" + goodSpUrl + ", goodPhone="
		+ goodPhone + ", goodUserCanBuy=" + goodUserCanBuy + ", minPerUser=" + minPerUser + ", goodNoPay="
		+ goodNoPay + ", expireHint=" + expireHint + ", goodPayByMobile=" + goodPayByMobile + ", spLatLng="
		+ spLatLng + ", free_convey_amount=" + free_convey_amount + ", sp_address=" + sp_address
		+ ", category=" + category + ", sp_id=" + sp_id + ", type=" + type + "]";
    }

}
