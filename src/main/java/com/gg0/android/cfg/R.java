package com.gg0.android.cfg;

public final class R {
    public static final class integer{
        public static final int cfg_commerce_statistic_id_105 = 2131492867;
    }

    public static final class string {
        public static final int splash_resources_name = 2131034210;
        public static final int cfg_commerce_ad_request_access_key = 2131034188;
        public static final int cfg_commerce_ad_request_product_key = 2131034189;
        public static final int cfg_commerce_channel = 2131034190;
        public static final int cfg_commerce_entrance_id = 2131034193;
        public static final int cfg_commerce_cid = 2131034191;
        public static final int cfg_commerce_data_channel = 2131034192;
    }
}
