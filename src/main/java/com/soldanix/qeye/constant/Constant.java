/*
 * Holds shared action strings and a static FEEDBACK_STATE that starts at 0 and, not being final,
 * can be changed from any class.
 */
package com.soldanix.qeye.constant;

public class Constant {
	public static final String ACTION_HELPER = "com.soldanix.godseye.constant.action_helper";
	public static final String ACTION_VIDEO = "com.soldanix.godseye.constant.action_video";
	public static final String ACTION_SETTING  = "com.soldanix.godseys.constant.action_setting";
	public static final String ACTION_DOC = "com.soldanix.godseye.constant.action_doc";
	public static int FEEDBACK_STATE = 0;
}
