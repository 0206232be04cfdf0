package com.welrolio.groupforpad.parsers;

/**
 * The goods lists of the API (a city's, a search's, the recommended and the nearby ones): a Group
 * of TodaysGoods with the list's time, city and paging headers, or a Response on a code.
 */
public class GoodsListParser extends TodaysGoodsParser {
}
