/*
 * Empty marker interface shared by the order, address, delivery and buy beans.
 */
package com.welrolio.groupforpad.entity;

public interface GroupPurchaseEntity {

}
