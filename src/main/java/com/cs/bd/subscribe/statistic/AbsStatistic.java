/*
 * Base class for statistics; uploadData hands a finished record string to the statistics SDK.
 */
package com.cs.bd.subscribe.statistic;

import android.content.Context;

import com.cs.statistic.StatisticsManager;

/**
 * 统计的基类: 把拼好的一行统计数据交给统计SDK上传
 */
public abstract class AbsStatistic {

    protected static void uploadData(Context context, String data) {
        StatisticsManager.getInstance(context).upLoadStaticData(data);
    }
}
