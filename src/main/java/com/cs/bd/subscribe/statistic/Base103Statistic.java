/*
 * Formats one protocol-103 record from StatisticParams plus device, app and product data, then
 * uploads and logs it. The order of the appends is the record layout. Inserting or moving a field
 * shifts the position of every later field.
 */
package com.cs.bd.subscribe.statistic;

import android.content.Context;

import com.cs.bd.commerce.util.AppUtils;
import com.cs.bd.commerce.util.Machine;
import com.cs.bd.subscribe.SubscribeManager;
import com.cs.bd.subscribe.util.Logger;
import com.cs.bd.subscribe.util.SystemUtils;
import com.cs.statistic.StatisticsManager;

/**
 * 103协议的统计
 */
public class Base103Statistic extends AbsStatistic {

    private final static int OPERATION_LOG_SEQ = 103;

    /**
     * Fields are joined by "||" in a fixed order, starting with log sequence 103. Null fields are
     * written as "null".
     */
    protected static void uploadData(StatisticParams params) {
        Context context = params.context;
        StringBuilder sb = new StringBuilder();
        sb.append(OPERATION_LOG_SEQ);
        sb.append("||").append(Machine.getAndroidId(context));
        // Local time formatted as yyyy-MM-dd HH:mm:ss.
        sb.append("||").append(SystemUtils.getTime());
        sb.append("||").append(params.funId);
        sb.append("||").append(params.sender);
        sb.append("||").append(params.optionCode);
        // optionResults is an int that defaults to 0 when never set, so this field is never
        // written as "null", unlike the string fields.
        sb.append("||").append(params.optionResults);
        sb.append("||").append(Machine.getCountry(context));
        sb.append("||").append(SubscribeManager.getInstance(context).getProduct().getChannel());
        sb.append("||").append(AppUtils.getAppVersionCode(context));
        sb.append("||").append(AppUtils.getAppVersionName(context));
        sb.append("||").append(params.entrance);
        sb.append("||").append(params.tabCategory);
        sb.append("||").append(params.position);
        sb.append("||").append(StatisticsManager.getUserId(context));
        sb.append("||").append(params.associatedObj);
        sb.append("||").append(params.aId);
        sb.append("||").append(params.remark);
        String data = sb.toString();
        // Because of the argument types, this call resolves to the inherited
        // AbsStatistic.uploadData(Context, String), not to this method.
        uploadData(context, data);
        Logger.i("SubscribeSdkUpStatistic( ", data, " )");
    }
}
