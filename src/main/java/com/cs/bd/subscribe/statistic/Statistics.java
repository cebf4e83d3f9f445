/*
 * Static helpers that each report one subscription-SDK event, such as SDK start, config fetches,
 * page shows, clicks, closes, payment state, order queries and video plays. Every helper gets a
 * preset builder from newBuilder, adds the fields its event carries, and passes the built
 * StatisticParams to the uploadData method inherited from Base103Statistic. Each record therefore
 * shares the same function id, a success result of 1 and an entrance taken from the current
 * product.
 */
package com.cs.bd.subscribe.statistic;

import android.content.Context;

import com.cs.bd.subscribe.SubscribeManager;
import com.cs.bd.subscribe.client.Product;

/**
 * < 统计点打点类 >
 */

public class Statistics extends Base103Statistic {
	
	/**
	 * Operation codes: each helper sends exactly one of these as the event's option code.
	 */
	final static String OP_INIT = "sub_sdk_init";
	final static String OP_GET_CFG = "get_config";
	final static String OP_GET_AB_CFG = "get_buss_id";
	
	final static String OP_AD_PAGE_SHOW = "ad_page_f000";
	
	final static String OP_SUB_BEGIN = "sub_begin";
	final static String OP_SUB_PAGE_SHOW = "sub_page_f000";
	final static String OP_BT_CLICK = "sub_bu_a000";
	final static String OP_SUB_PAGE_CLOSE = "sub_page_close";
	final static String OP_PAY_STATE = "sub_pay_state";
	final static String OP_ORDER_QUERY = "sub_order_query";
	
	final static String OP_VIDEO_PLAY_TIMES = "video_f000_time";
	final static String OP_VIDEO_DOWNLOAD = "video_download";
	
	/**
	 * Function id stamped on every event built by newBuilder.
	 */
	final static int FUN_ID = 1572;
	
	/**
	 * < sdk初始化统计点 >
	 */
	public static void upSdkInit(Context context) {
		uploadData(newBuilder(context, OP_INIT).build());
	}
	
	/**
	 * < 获取服务器配置统计点 >
	 */
	public static void upGetCfg(Context context, String sender, String assObj) {
		uploadData(newBuilder(context, OP_GET_CFG).sender(sender)
				.associatedObj(assObj).build());
	}
	
	/**
	 * < 获取AB配置统计点 >
	 */
	public static void upGetAbCfg(Context context, String sender, String assObj) {
		uploadData(newBuilder(context, OP_GET_AB_CFG).sender(sender)
				.associatedObj(assObj).build());
	}
	
	/**
	 * < 广告页弹出统计点 >
	 */
	public static void upAdPageShow(Context context, String sender, String position, String assObj, String aId) {
		uploadData(newBuilder(context, OP_AD_PAGE_SHOW)
				.sender(sender).position(position).associatedObj(assObj).aId(aId).build());
	}
	
	/**
	 * < 订阅页流程开始统计点 >
	 * 
	 */
	public static void upSubBegin(Context context) {
		uploadData(newBuilder(context, OP_SUB_BEGIN).build());
	}
	
	/**
	 * < 订阅页弹出统计点 >
	 */
	public static void upSubPageShow(Context context, String sender, String position, String assObj, String remark, String aId) {
		uploadData(newBuilder(context, OP_SUB_PAGE_SHOW)
				.sender(sender).position(position).associatedObj(assObj).aId(aId).remark(remark).build());
	}
	
	/**
	 * <订阅页点击统计点>
	 */
	public static void upBtClick(Context context, String sender, String position, String assObj, String remark, String aId) {
		uploadData(newBuilder(context, OP_BT_CLICK)
				.sender(sender).position(position).associatedObj(assObj).aId(aId).remark(remark).build());
	}
	
	/**
	 * <订阅页关闭统计点>
	 */
	public static void upSubPageClose(Context context, String sender, String position, String assObj, String remark, String aId) {
		uploadData(newBuilder(context, OP_SUB_PAGE_CLOSE)
				.sender(sender).position(position).associatedObj(assObj).aId(aId).remark(remark).build());
	}
	
	/**
	 * <支付状态统计点>
	 *
	 * @param skuType
	 * 		付费方式，"subs" 记为 1，其余记为 2
	 */
	public static void upPayState(Context context, String sender, String sku, String skuType, String tab, String position, String assObj, String aId, String remark) {
		// The sender field packs three values as sender-type-sku. For example, sender "main",
		// skuType "subs" and sku "m1" give "main-1-m1". Any other skuType, including null, gives
		// type "2".
		uploadData(newBuilder(context, OP_PAY_STATE)
				.sender(sender + "-" + ("subs".equals(skuType)? "1" : "2") + "-" + sku).tabCategory(tab)
				.position(position).associatedObj(assObj).aId(aId).remark(remark).build());
	}
	
	/**
	 * <订单查询统计点>
	 */
	public static void upOrderQuery(Context context, String sender, String tab, String assObj, String aId, String position) {
		uploadData(newBuilder(context, OP_ORDER_QUERY)
				.sender(sender).tabCategory(tab)
				.associatedObj(assObj).aId(aId).position(position).build());
	}
	
	/**
	 * < 视频激活播放统计点 >
	 */
	public static void upVideoPlayTimes(Context context, String sender, String position) {
		uploadData(newBuilder(context, OP_VIDEO_PLAY_TIMES)
				.sender(sender).position(position).build());
	}
	
	/**
	 * < 视频下载统计点 >
	 */
	public static void upVideoDownload(Context context, String sender, String position) {
		uploadData(newBuilder(context, OP_VIDEO_DOWNLOAD)
				.sender(sender).position(position).build());
	}
	
	/**
	 * Every helper goes through this builder, so a change here alters all events of this class.
	 */
	static StatisticParams.Builder newBuilder(Context context, String optionCode) {
		// The product must already be available from SubscribeManager, because its statistic id is
		// read directly for the entrance field.
		Product product = SubscribeManager.getInstance(context).getProduct();
		// The result is always reported as 1, and the entrance is the product's statistic id
		// written as a decimal string.
		return new StatisticParams.Builder(context, FUN_ID, optionCode).optionResults(1)
				.entrance(String.valueOf(product.getStatisticId105()));
	}
}
