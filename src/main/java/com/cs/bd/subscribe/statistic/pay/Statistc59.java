/*
 * Reports payment events under operation log 59 as one text record whose fields are joined by
 * "||". The three public helpers fill a Statistic59Params builder with the subscription-SDK order
 * type and pass it to uploadData. That method writes the fields in a fixed order, mixing builder
 * values with device, app and user values. It then hands the string to the two-argument upload
 * inherited from AbsStatistic. A Google Play payment click and its success share opcode j005 and
 * differ only in the result: 0 for the click, 1 for success.
 */
package com.cs.bd.subscribe.statistic.pay;

import android.content.Context;
import android.text.TextUtils;

import com.cs.bd.commerce.util.AppUtils;
import com.cs.bd.commerce.util.Machine;
import com.cs.bd.subscribe.statistic.AbsStatistic;
import com.cs.bd.subscribe.util.Logger;
import com.cs.bd.subscribe.util.SystemUtils;
import com.cs.statistic.StatisticsManager;

public class Statistc59 extends AbsStatistic {

	/**
	 * Log sequence number, written as the first field of every record.
	 */
	private final static int OPERATION_LOG_SEQ = 59;

	public final static String OP_GP_PAY_CLICK = "j005";
	public final static String OP_PAY_CHECK_SUCCESS = "p001";

	/**
	 * Order type written into every record this class builds.
	 */
	private final static String ORDER_TYPE_SUBSDK = "3";

	public static void uploadGpPayClick(Context context, String sender, String position) {
		uploadData(context, sender, OP_GP_PAY_CLICK, 0, null, position, null, null);
	}

	/**
	 * Reuses the click opcode. The result of 1, not a separate code, marks the payment as
	 * successful.
	 */
	public static void uploadGpPaySuccess(Context context, String sender, String position) {
		uploadData(context, sender, OP_GP_PAY_CLICK, 1, null, position, null, null);
	}

	public static void uploadPayCheckSuccess(Context context, String sender, String position) {
		uploadData(context, sender, OP_PAY_CHECK_SUCCESS, 1, null, position, null, null);
	}

	/**
	 * The public helpers pass null for entrance, associated object and remark.
	 */
	protected static void uploadData(Context context, String sender, String opcode,
			int optionResults, String entrance, String position, String associatedObj, String remarks) {
		Statistic59Params.Builder builder = new Statistic59Params.Builder(context, opcode)
				.orderType(ORDER_TYPE_SUBSDK);
		builder.sender(sender).optionResults(optionResults).entrance(entrance)
				.position(position).associatedObj(associatedObj).remark(remarks);
		uploadData(builder.build());
	}

	protected static void uploadData(Statistic59Params params) {
		// A record with an empty or null option code is dropped without being sent or logged.
		if (!TextUtils.isEmpty(params.optionCode)) {
			Context context = params.context;
			StringBuffer sb = new StringBuffer();
			// The field order below is the record format. Adding, removing or reordering a field
			// or a separator shifts every later field.
			sb.append(OPERATION_LOG_SEQ);
			sb.append("||");
			sb.append(Machine.getAndroidId(context));
			sb.append("||");
			sb.append(SystemUtils.getTime());
			sb.append("||");
			sb.append(params.strFunId); // 功能ID
			sb.append("||");
			sb.append(params.sender); // 发送者
			sb.append("||");
			sb.append(params.optionCode); // 操作码
			sb.append("||");
			sb.append(params.optionResults); // 执行结果
			sb.append("||");
			sb.append(Machine.getCountry(context)); // 国家
			sb.append("||");
			sb.append(params.channel); // 渠道
			sb.append("||");
			sb.append(AppUtils.getAppVersionCode(context)); // 版本号
			sb.append("||");
			sb.append(AppUtils.getAppVersionName(context)); // 版本名
			sb.append("||");
			sb.append(params.entrance); // 入口
			sb.append("||");
			sb.append(params.tabCategory); // 页面分类
			sb.append("||");
			sb.append(params.position); // 位置
			sb.append("||");
			// Constant field between position and user id, always "0".
			sb.append("0");
			sb.append("||");
			sb.append(StatisticsManager.getUserId(context)); // 用户ID
			sb.append("||");
			sb.append(params.associatedObj); // 关联对象
			sb.append("||");
			sb.append(params.remark); // 备注
			sb.append("||");
			sb.append(params.orderType); // 订单类型
			sb.append("||");
			sb.append(params.idFA); // 设备ID fa
			String data = sb.toString();

			// The finished record is uploaded first, then written to the log.
			uploadData(params.context, data);
			Logger.i("SubscribeSdkUpStatistic( ", data, " )");
		}
	}
}
