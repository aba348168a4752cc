/*
 * Adds to PlaceholderModel a string type tag and six distinct int codes, 1 through 6, with no
 * instance state or behaviour of its own.
 */
package com.garnevex.chop.kf.bo;

import com.garnevex.chop.model.PlaceholderModel;

/**
 * 在线客服记录的类型
 */
public class KfRecord extends PlaceholderModel {
	public static final String TYPE_KF_RECORD = "TYPE_KF_RECORD";

	public static final int COMPONENT_DETAIL = 1;
	public static final int COMPONENT_ORDER = 2;
	public static final int CHOP_DETAIL = 3;
	public static final int WASTE_DETAIL = 4;
	public static final int ORDER_DETAIL = 5;
	public static final int WASTE_ORDER = 6;
}
