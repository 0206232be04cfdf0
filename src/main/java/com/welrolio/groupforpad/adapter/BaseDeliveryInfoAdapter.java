/*
 * Abstract base that fixes BaseGroupAdapter's item type to DeliveryDetail; the constructor only
 * passes the context up.
 */
package com.welrolio.groupforpad.adapter;

import android.content.Context;

import com.welrolio.groupforpad.entity.DeliveryDetail;

public abstract class BaseDeliveryInfoAdapter extends BaseGroupAdapter<DeliveryDetail>{

	public BaseDeliveryInfoAdapter(Context context) {
		super(context);
	}

}
