/*
 * Abstract base that fixes BaseGroupAdapter's item type to BoughtGoods; the constructor only
 * passes the context up.
 */
package com.welrolio.groupforpad.adapter;

import android.content.Context;

import com.welrolio.groupforpad.entity.BoughtGoods;

public abstract class BaseBoughtGoodsTypeAdapter extends BaseGroupAdapter<BoughtGoods> {

	public BaseBoughtGoodsTypeAdapter(Context context) {
		super(context);
	}

}
