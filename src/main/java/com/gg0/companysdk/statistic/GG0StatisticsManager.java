/*
 * Builds a protocol-19 install record of "||"-separated fields and uploads it through
 * AbsStatistic. The context comes from GG0BuySDKManager's static field, so that field has to be
 * set before upload19Statistics is called.
 */
package com.gg0.companysdk.statistic;

import android.content.Context;

import com.cs.bd.commerce.util.AppUtils;
import com.cs.bd.commerce.util.Machine;
import com.cs.bd.subscribe.statistic.AbsStatistic;
import com.cs.bd.subscribe.util.SystemUtils;
import com.cs.statistic.StatisticsManager;
import com.gg0.companysdk.buysdk.GG0BuySDKManager;

/**
 * 游戏的19协议(安装)统计
 */
public class GG0StatisticsManager extends AbsStatistic {

    private final static int OPERATION_LOG_SEQ = 19;

    public static void upload19Statistics(boolean isNewUser, String channel) {
        Context context = GG0BuySDKManager.context;
        StringBuilder sb = new StringBuilder();
        sb.append(OPERATION_LOG_SEQ);
        sb.append("||").append(Machine.getAndroidId(context));
        sb.append("||").append(SystemUtils.getTime());
        sb.append("||").append(channel);
        // New users are written as 1, everyone else as 0.
        sb.append("||").append(isNewUser ? 1 : 0);
        sb.append("||").append(AppUtils.getAppVersionCode(context));
        sb.append("||").append(AppUtils.getAppVersionName(context));
        sb.append("||").append(Machine.getCountry(context));
        sb.append("||").append(StatisticsManager.getUserId(context));
        uploadData(context, sb.toString());
    }
}
