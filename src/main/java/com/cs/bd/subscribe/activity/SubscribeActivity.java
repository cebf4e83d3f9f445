package com.cs.bd.subscribe.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.commerce.util.imagemanager.AsyncImageLoader;
import com.cs.bd.commerce.util.imagemanager.AsyncImageManager;
import com.cs.bd.subscribe.R;
import com.cs.bd.subscribe.StatusCode;
import com.cs.bd.subscribe.SubscribeHelper;
import com.cs.bd.subscribe.SubscribeManager;
import com.cs.bd.subscribe.billing.Billing;
import com.cs.bd.subscribe.billing.BillingManager;
import com.cs.bd.subscribe.billing.PurchasesResult;
import com.cs.bd.subscribe.billing.SkuDetails;
import com.cs.bd.subscribe.client.custom.SubscribeData;
import com.cs.bd.subscribe.client.param.SubscribeParams;
import com.cs.bd.subscribe.client.param.SubscribeStatus;
import com.cs.bd.subscribe.statistic.Statistics;
import com.cs.bd.subscribe.statistic.pay.Statistc59;
import com.cs.bd.subscribe.util.Logger;
import com.cs.bd.subscribe.util.ResourcesFinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubscribeActivity extends Activity {

    /**
     * Must be set through setSubscribeData before the activity starts, because onCreate
     * dereferences it with no null check. It is static, so every instance shares it.
     */
    private static SubscribeData subscribeData;
    /**
     * Must be set through setSubscribeParams before the activity starts, because onCreate reads
     * userAgreementUri from it straight away.
     */
    private static SubscribeParams subscribeParams;
    private List<String> mSkuList = new ArrayList<>();
    private List<String> mInApp = new ArrayList<>();
    private List<String> mSubs = new ArrayList<>();
    private SubscribeStatus mSubscribeStatus;
    List<Purchase> mPurchases;
    BillingManager mBillingManager;
    boolean isBilling;
    private String currentSelectSubscribeId;
    private String mOldSku;
    private int currentSelectPrice;
    private boolean hadUpSubPageShow = false;
    /**
     * Counts the outstanding SKU type queries. checkSubs and checkInApp each decrement it once, on
     * an empty list or when their response arrives. onPageShow reports the page only after it
     * reaches 0.
     */
    private int checkSkuState = 2;
    private String currentSubscribeItemType;
    private Context mContext;
    private int mShowStyle;
    String mCfgType;


    private TextView tvSubscribeTitle;
    private TextView tvSubscribeSubtitle;
    private TextView tvSubscribeDescribe;
    private TextView tvMore;
    private TextView tvUserAgreement;

    private Button btnSubscribeConfirm;
    private Button btnCloseLeft;
    private Button btnCloseRight;
    private TextView btnCloseBottom;
    private List<SubscribeItemViewHolder> subscribeItemViews;

    BroadcastReceiver keyReceiver;


    /**
     * The order matters. initView must run first, because initData writes into its views and fills
     * mSkuList. setBilling must run after initData, because its setup callback queries Google Play
     * with that list.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mCfgType = getIntent().getStringExtra("cfgType");
        initView();
        initData();
        initBanner();
        initListener();
        setBilling();
        HijackHomeKey();
        setNavigationBar();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // set theme
        mShowStyle = getIntent().getIntExtra("showStyle", 0);
        // The dialog theme must be applied before setContentView to take effect. Styles 6 and 7
        // show as a transparent dialog that ignores outside touches.
        if (mShowStyle == 6 || mShowStyle == 7) {
            setTheme(R.style.Theme_AppCompat_Light_Dialog_MinWidth);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            setFinishOnTouchOutside(false);
        }

        // Only styles 1 to 7 have layouts. Any other value falls back to style 4, which loads
        // "subscribe_style_4".
        boolean showStyleLegal = 1 <= mShowStyle && mShowStyle <= 7;
        if (!showStyleLegal) {
            Logger.e("Subscribe show style illegal,use default Style.");
            mShowStyle = 4;
        }
        setContentView(new ResourcesFinder(this).getLayoutId("subscribe_style_" + mShowStyle));

        // find views
        tvSubscribeTitle = findViewById(R.id.subscribe_title);
        tvSubscribeSubtitle = findViewById(R.id.subscribe_subtitle);
        tvSubscribeDescribe = findViewById(R.id.subscribe_describe);
        tvMore = findViewById(R.id.subscribe_more);

        tvUserAgreement = findViewById(R.id.subscribe_user_agreement);
        // The agreement link is hidden when no URI is given. initListener shows it and wires it up
        // otherwise.
        if (subscribeParams.userAgreementUri == null) {
            tvUserAgreement.setVisibility(View.INVISIBLE);
        }
        tvUserAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvUserAgreement.getPaint().setAntiAlias(true);

        btnSubscribeConfirm = findViewById(R.id.subscribe_btn_confirm);
        btnCloseLeft = findViewById(R.id.subscribe_btn_close_left);
        btnCloseRight = findViewById(R.id.subscribe_btn_close_right);
        btnCloseBottom = findViewById(R.id.subscribe_btn_close_bottom);
        btnCloseBottom.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
        btnCloseBottom.getPaint().setAntiAlias(true);//抗锯齿

        subscribeItemViews = new ArrayList<>();
        // Cases 3 to 5 fall through into 6 and 7. Styles 3 to 5 get three item views, styles 6 and
        // 7 get two, and styles 1 and 2 get none.
        switch (mShowStyle) {
            case 3:
            case 4:
            case 5: {
                RelativeLayout item3 = findViewById(R.id.subscribe_item_3);
                subscribeItemViews.add(new SubscribeItemViewHolder(item3));
                // 不加break,继续添加后面的订阅项
            }
            case 6:
            case 7: {
                RelativeLayout item2 = findViewById(R.id.subscribe_item_2);
                subscribeItemViews.add(new SubscribeItemViewHolder(item2));
                RelativeLayout item1 = findViewById(R.id.subscribe_item_1);
                subscribeItemViews.add(new SubscribeItemViewHolder(item1));
                break;
            }
            default: {
                break;
            }
        }

        // After reversing, index 0 is item_1. For style 4 the list [item3, item2, item1] becomes
        // [item1, item2, item3]. initData fills and pre-checks the views by this index.
        Collections.reverse(subscribeItemViews); // 订阅项顺序倒序排列

        // The shake is applied only when the layout actually shows the confirm button.
        if (subscribeData.getDefaultButtonEffect() == 1 && btnSubscribeConfirm.getVisibility() == View.VISIBLE) {
            Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.subscribr_button_shake_anim);
            btnSubscribeConfirm.startAnimation(shakeAnim);
        }

        //调整第一个订阅项的高度
        if (mShowStyle == 3 && subscribeData.getSubscribeItems().size() == 2) {
            DrawUtils.resetDensity(this);
            subscribeItemViews.get(0).tvTitle.getLayoutParams().height = DrawUtils.dip2px(84);
        }

    }

    /**
     * 初始化订阅页背景图
     */

    private void initBanner() {
        final View bannerView = findViewById(R.id.subscribe_banner);
        // Both an empty URL and the literal "null" mean no banner.
        if (subscribeData.getBanner().isEmpty() || subscribeData.getBanner().equals("null")) {
            Logger.i("Subscribe Bannner url is null.");
            return;
        }

        // Posting defers the load until after layout, so the view's width and height are measured
        // before they are used as the scale target.
        bannerView.post(new Runnable() {
            @Override
            public void run() {
                AsyncImageManager.getInstance(getBaseContext()).loadImage("banner", subscribeData.getBanner(),
                        new AsyncImageLoader.ImageScaleConfig(
                                bannerView.getWidth(),
                                bannerView.getHeight(),
                                true),
                        new AsyncImageLoader.AsyncNetBitmapOperator() {
                            @Override
                            public Bitmap operateBitmap(Bitmap bitmap) {
                                return bitmap;
                            }
                        }, new AsyncImageLoader.SimpleImageLoadResultCallBack() {
                            @Override
                            public void imageLoadSuccess(String s, Bitmap bitmap, String s1) {
                                // 根据不同样式调用不同方法设置图片
                                if (mShowStyle == 6 || mShowStyle == 7) {
                                    ((ImageView) bannerView).setImageBitmap(bitmap);
                                } else {
                                    bannerView.setBackground(new BitmapDrawable(getResources(), bitmap));
                                }
                            }
                        });
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        tvSubscribeTitle.setText(subscribeData.getTitle());
        tvSubscribeSubtitle.setText(subscribeData.getSubTitle());
        tvSubscribeDescribe.setText(subscribeData.getDescription());
        btnSubscribeConfirm.setText(subscribeData.getButtonConfirmText());
        tvMore.setText(subscribeData.getMoreText());

        // Every item view is hidden first. Only the views that receive an item are shown again at
        // the end.
        for (SubscribeItemViewHolder vh : subscribeItemViews) {
            vh.view.setVisibility(View.GONE);
        }

        // The item whose priceId equals the configured default is moved to the front of the shared
        // item list, so it lands in view 0, which is pre-checked. If several items match, the last
        // one wins. If none matches, the first item is selected.
        if (subscribeData.getDefaultSelectPrice() > 0) {

            int defaultSelectPrice = subscribeData.getDefaultSelectPrice();
            SubscribeData.SubscribeItem selectedItem = null;
            boolean hasSetDefaultSelected = false;
            for (SubscribeData.SubscribeItem item : subscribeData.getSubscribeItems()) {
                if (item.getPriceId() == defaultSelectPrice) {
                    selectedItem = item;
                    hasSetDefaultSelected = true;
                    currentSelectSubscribeId = item.getSubscribeId();
                    if (subscribeItemViews.size() != 0) {
                        subscribeItemViews.get(0).cbItemSelect.setChecked(true);
                    }
                }
            }
            if (selectedItem != null) {
                subscribeData.getSubscribeItems().remove(selectedItem);
                subscribeData.getSubscribeItems().add(0, selectedItem);
            }
            if (!hasSetDefaultSelected) {
                if (subscribeItemViews.size() == 0) {
                    return;
                }
                currentSelectSubscribeId = subscribeData.getSubscribeItems().get(0).getSubscribeId();
                subscribeItemViews.get(0).cbItemSelect.setChecked(true);
            }
        } else {
            if (subscribeItemViews.size() == 0) {
                return;
            }
            currentSelectSubscribeId = subscribeData.getSubscribeItems().get(0).getSubscribeId();
            subscribeItemViews.get(0).cbItemSelect.setChecked(true);
        }

        // The loop is bounded by both lists, so surplus items are dropped. mSkuList holds only the
        // SKUs actually shown, and only those are queried on Google Play.
        for (int i = 0; i < subscribeData.getSubscribeItems().size() && i < subscribeItemViews.size(); i++) {
            SubscribeData.SubscribeItem item = subscribeData.getSubscribeItems().get(i);
            mSkuList.add(item.getSubscribeId());
            SubscribeItemViewHolder vh = subscribeItemViews.get(i);
            vh.tvTitle.setText(item.getItemTitle());
            // A subtitle given as the literal "null" is shown empty.
            vh.tvSubtitle.setText(item.getItemSubTitle().equals("null") ? "" : item.getItemSubTitle());

            if (!item.getLabel().isEmpty()) {
                vh.tvLabel.setText(item.getLabel());
                vh.tvLabel.setVisibility(View.VISIBLE);
                if (mShowStyle == 3) {
                    // The drawable name is numbered from 1. The second item uses
                    // "btn_item_price_2_corner".
                    vh.tvTitle.setBackgroundResource(new ResourcesFinder(this)
                            .getDrawableId("btn_item_price_" + (i + 1) + "_corner"));
                }
            }
            vh.view.setTag(vh);
            vh.view.setVisibility(View.VISIBLE);
            // subscribeId is later matched against purchased and one-time SKUs to grey out this
            // item.
            vh.subscribeId = item.getSubscribeId();
            vh.priceId = item.getPriceId();
        }


    }


    /**
     * 设置Google内购,查询该用户流水,检查该用户以前的订阅情况
     */

    private void setBilling() {
        String key = SubscribeManager.getInstance(this).getGpBillingBse64PublicKey();
        mBillingManager = new BillingManager(this, key, new Billing.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {
                // Both type queries use the shown SKUs, and both must finish before the page-show
                // event is sent.
                Logger.i("onBillingClientSetupFinished");
                checkSubs(mSkuList);
                checkInApp(mSkuList);
            }

            @Override
            public void onConsumeFinished(String token, StatusCode result) {
                Logger.i("onConsumeFinished");
                mSubscribeStatus = new SubscribeStatus(result);
            }

            @Override
            public void onPurchasesUpdated(PurchasesResult purchasesResult) {
                Logger.i("onPurchasesUpdated");
                mSubscribeStatus = new SubscribeStatus(purchasesResult.getResponseCode());
                // 如果购买状态码不为OK
                if (!purchasesResult.getResponseCode().equals(StatusCode.OK)) {
                    Statistics.upPayState(SubscribeActivity.this.mContext, "2", currentSelectSubscribeId, currentSubscribeItemType,
                            String.valueOf(purchasesResult.getResponseCode().codeValue),
                            String.valueOf(subscribeParams.scene.getId()) + (subscribeParams.scene.getParam() == null ? ""
                                    : ("_" + subscribeParams.scene.getParam()))
                            ,
                            "1." + mShowStyle, "", mCfgType);
                    return;
                }

                // 检查订阅列表中是否有当前购买的商品
                boolean hasCurrentOrder = false;
                if (purchasesResult.getPurchasesList() != null) {
                    for (com.cs.bd.subscribe.billing.Purchase purchase : purchasesResult.getPurchasesList()) {
                        // A purchase counts only if it matches the currently selected SKU. A match
                        // closes the page with the purchase attached to the status.
                        if (currentSelectSubscribeId.equals(purchase.getSku())) {
                            hasCurrentOrder = true;
                            Logger.i("Purchase success! subscribe id -> " + currentSelectSubscribeId);
                            mSubscribeStatus.setPurchase(purchase);
                            Statistc59.uploadGpPaySuccess(SubscribeActivity.this.mContext, purchase.getSku(), purchase.getOrderId());
                            Statistics.upPayState(SubscribeActivity.this.mContext, "1", currentSelectSubscribeId, currentSubscribeItemType,
                                    String.valueOf(purchasesResult.getResponseCode().codeValue),
                                    String.valueOf(subscribeParams.scene.getId()) + (subscribeParams.scene.getParam() == null ? ""
                                            : ("_" + subscribeParams.scene.getParam()))
                                    ,
                                    "1." + mShowStyle, purchase.getOrderId(), mCfgType);
                            onClose();
                            break;
                        }
                    }
                }
                // 未找到当前购买的商品时,主动查询所有订阅
                if (!hasCurrentOrder) {
                    SubscribeHelper.queryAllSubsPurchases(mContext, new Billing.IQueryListener() {
                        @Override
                        public void onQueryPurchasesFinished(PurchasesResult result) {
                            // 检查订阅列表中是否有当前购买的商品
                            if (result.getPurchasesList() != null) {
                                for (com.cs.bd.subscribe.billing.Purchase purchase : result.getPurchasesList()) {
                                    if (currentSelectSubscribeId.equals(purchase.getSku())) {
                                        Logger.i("Purchase success! subscribe id -> " + currentSelectSubscribeId);
                                        mSubscribeStatus.setPurchase(purchase);
                                        Statistc59.uploadGpPaySuccess(SubscribeActivity.this.mContext, purchase.getSku(), purchase.getOrderId());
                                        Statistics.upPayState(SubscribeActivity.this.mContext, "1", currentSelectSubscribeId, currentSubscribeItemType,
                                                String.valueOf(result.getResponseCode().codeValue),
                                                String.valueOf(subscribeParams.scene.getId()) + (subscribeParams.scene.getParam() == null ? ""
                                                        : ("_" + subscribeParams.scene.getParam()))
                                                ,
                                                "1." + mShowStyle, purchase.getOrderId(), mCfgType);

                                        onClose();
                                        break;
                                    }
                                }
                            }
                        }
                    });
                }
            }

            // This handles the user's existing purchases. Auto-renewing SKUs that match a shown
            // item are greyed out and made unclickable. Non-auto-renewing ones are only reported
            // and stay selectable.
            @Override
            public void onQueryPurchasesFinished(PurchasesResult purchasesResult) {
                Logger.i("onQueryPurchasesFinished");
                if (purchasesResult.getPurchasesList() != null) {
                    for (com.cs.bd.subscribe.billing.Purchase purchase : purchasesResult.getPurchasesList()) {
                        String type = "";
                        // "1" marks a subscription and "2" a one-time product, as found by
                        // checkSubs and checkInApp. A SKU those queries have not classified yet is
                        // not reported.
                        if (mSubs.contains(purchase.getSku())) {
                            type = "1";
                        } else if (mInApp.contains(purchase.getSku())) {
                            type = "2";
                        }
                        if (!type.equals("")) {
                            if (!purchase.isAutoRenewing()) {
                                Statistics.upOrderQuery(SubscribeActivity.this.mContext, "1", "2", purchase.getSku(), purchase.getOrderId(), type);
                                continue;
                            } else {
                                Statistics.upOrderQuery(SubscribeActivity.this.mContext, "1", "1", purchase.getSku(), purchase.getOrderId(), type);
                            }
                        }
                        for (SubscribeItemViewHolder vh : subscribeItemViews) {
                            if (purchase.getSku().equals(vh.subscribeId)) {
                                Logger.i("Already Purchase. subscribe id -> " + purchase.getSku());
                                // Only the last matching purchase is kept. It is passed to
                                // initiatePurchaseFlow as the SKU being replaced.
                                mOldSku = purchase.getSku();
                                vh.tvTitle.setPaintFlags(vh.tvTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                vh.tvTitle.setAlpha(0.5f);
                                vh.tvSubtitle.setPaintFlags(vh.tvSubtitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                vh.tvSubtitle.setAlpha(0.5f);
                                vh.cbItemSelect.setChecked(false);
                                vh.cbItemSelect.setAlpha(0.5f);
                                vh.view.setClickable(false);
                                vh.tvLabel.setVisibility(View.INVISIBLE);

                                if (mShowStyle == 3) {
                                    int idx = subscribeItemViews.indexOf(vh);
                                    vh.tvTitle.setBackgroundResource(new ResourcesFinder(SubscribeActivity.this)
                                            .getDrawableId("btn_item_price_" + (idx + 1) + "_round"));
                                }
                            }
                        }
                    }
                }

                // Any non-OK query result is shown to the user as a toast with its message.
                if (purchasesResult.getResponseCode() != StatusCode.OK) {
                    Toast.makeText(mContext, purchasesResult.getResponseCode().msg, Toast.LENGTH_SHORT).show();
                }

                // hadUpSubPageShow makes sure the page-show event is sent only once. Here it
                // carries "-2" when billing is unavailable, and the polling thread in onPageShow
                // then skips its own report.
                if (purchasesResult.getResponseCode().equals(StatusCode.BILLING_UNAVAILABLE) && !hadUpSubPageShow) {
                    Statistics.upSubPageShow(SubscribeActivity.this.mContext, "1", String.valueOf(subscribeParams.scene.getId()) + (subscribeParams.scene.getParam() == null ? ""
                            : ("_" + subscribeParams.scene.getParam()))
                            , "1." + mShowStyle, mCfgType, "-2");
                    hadUpSubPageShow = true;
                }

                // Every shown SKU without a purchase is reported as not owned, with a null order
                // id and its cached type.
                for (String s : mSkuList) {
                    boolean hasSubsOrder = false;
                    if (purchasesResult.getPurchasesList() != null) {
                        for (com.cs.bd.subscribe.billing.Purchase purchase : purchasesResult.getPurchasesList()) {
                            if (s.equals(purchase.getSku())) {
                                hasSubsOrder = true;
                                break;
                            }
                        }
                    }
                    if (!hasSubsOrder) {
                        //未购买的商品,Orderid 为null
                        Statistics.upOrderQuery(SubscribeActivity.this.mContext, "2", "2", s, null,
                                SubscribeManager.getInstance(mContext).getSkuTypeByCache(s));
                    }
                }
            }
        });
    }

    /**
     * 在gp上检查所有商品是否为订阅商品
     */
    private void checkSubs(List<String> skuList) {
        // An empty list still counts as a finished query, so the page-show wait does not block on
        // it.
        if (skuList.size() <= 0) {
            Logger.e("所有商品的集合为空！");
            checkSkuState--;
            return;
        }
        Logger.e("SUBS——skuList-->" + skuList.size());
        mBillingManager.querySkuDetailsAsync("subs", skuList, new Billing.SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(StatusCode responseCode, List<SkuDetails> skuDetailsList) {
                Logger.e("checkSubs onSkuDetailsResponse:" + skuDetailsList.size());
                if (responseCode != StatusCode.OK) {
                    Logger.e("Unsuccessful query for type: " + "subs" + ". Error code: " + responseCode);
                } else if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    for (int i = 0; i < skuDetailsList.size(); i++) {
                        SkuDetails skuDetails = skuDetailsList.get(i);
                        mSubs.add(skuDetails.getSku());
                    }
                }
                checkSkuState--;
            }


        });

    }

    /**
     * 在gp上检查所有商品是否为一次性商品
     */
    private void checkInApp(final List<String> skuList) {
        if (skuList.size() <= 0) {
            Logger.e("所有商品的集合为空！");
            checkSkuState--;
            onPageShow();
            return;
        }
        Logger.e("INAPP--skuList-->" + skuList.size());
        mBillingManager.querySkuDetailsAsync("inapp", skuList, new Billing.SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(StatusCode responseCode, List<SkuDetails> skuDetailsList) {
                Logger.e("checkInApp onSkuDetailsResponse:" + skuDetailsList.size());
                if (responseCode != StatusCode.OK) {
                    Logger.e("Unsuccessful query for type: " + "subs" + ". Error code: " + responseCode);
                } else if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    for (int i = 0; i < skuDetailsList.size(); i++) {
                        SkuDetails skuDetails = skuDetailsList.get(i);
                        // A SKU that Google Play knows as a one-time product is greyed out and
                        // made unclickable, the same way as an owned subscription.
                        mInApp.add(skuDetails.getSku());
						/*一次性商品对应的订阅项置为不可选*/
                        for (SubscribeItemViewHolder vh : subscribeItemViews) {
                            if (skuDetails.getSku().equals(vh.subscribeId)) {
                                Logger.i("Already Purchase InApp. subscribe id -> " + skuDetails.getSku());
                                vh.tvTitle.setPaintFlags(vh.tvTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                vh.tvTitle.setAlpha(0.5f);
                                vh.tvSubtitle.setPaintFlags(vh.tvSubtitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                vh.tvSubtitle.setAlpha(0.5f);
                                vh.cbItemSelect.setChecked(false);
                                vh.cbItemSelect.setAlpha(0.5f);
                                vh.view.setClickable(false);
                                vh.tvLabel.setVisibility(View.INVISIBLE);

                                if (mShowStyle == 3) {
                                    int idx = subscribeItemViews.indexOf(vh);
                                    vh.tvTitle.setBackgroundResource(new ResourcesFinder(SubscribeActivity.this)
                                            .getDrawableId("btn_item_price_" + (idx + 1) + "_round"));
                                }
                            }
                        }

                    }
                }
                checkSkuState--;
            }


        });
        // This runs after the in-app query has been issued. checkInApp is called after checkSubs,
        // so both queries are already pending when polling starts.
        onPageShow();
    }

    /**
     * Polls every 500 ms on a background thread until both SKU type queries have finished. The
     * event then carries the classified SKU list.
     */
    private void onPageShow() {
        // upSubPageShow 统计
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (checkSkuState > 0) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!hadUpSubPageShow) {
                    Statistics.upSubPageShow(SubscribeActivity.this.mContext, "1", String.valueOf(subscribeParams.scene.getId())
                            + (subscribeParams.scene.getParam() == null ? ""
                            : ("_" + subscribeParams.scene.getParam()))
                            , "1." + mShowStyle, mCfgType, getSkuMsg());
                    hadUpSubPageShow = true;
                }
            }
        }).start();
    }

    /**
     * 用于组拿用户可购买的订阅项的类型与id  mSubs是订阅项的集合，mInApp是一次性商品的集合
     *
     * @return 类型-skuId#类型-skuId，没有可识别类型的商品时为-1
     */
    private String getSkuMsg() {
        // The separators are kept even for unclassified SKUs. For [a, b, c], with a a subscription
        // and c one-time, the result is "1-a##2-c".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mSkuList.size(); i++) {
            String sku = mSkuList.get(i);
            if (mSubs.contains(sku)) {
                sb.append("1" + "-" + sku);
            } else if (mInApp.contains(sku)) {
                sb.append("2" + "-" + sku);
            }
            if (i != mSkuList.size() - 1) {
                sb.append("#");

            }
        }
        // 若没有任何商品能识别为一次性商品或订阅商品，则让msg为-1
        return sb.toString().replaceAll("#", "").equals("") ? "-1" : sb.toString();
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        // The close buttons and item clicks are wired before the confirm button, but none of them
        // depend on each other.
        setCloseButton();
        setSubscribeItem();
        btnSubscribeConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseSubscribe();
            }
        });

        if (subscribeParams.userAgreementUri != null) {
            tvUserAgreement.setVisibility(View.VISIBLE);
            tvUserAgreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubscribeActivity.this.startActivity(new Intent(
                            Intent.ACTION_VIEW, subscribeParams.userAgreementUri));
                }
            });
        }
    }

    /**
     * 订阅按钮点击事件，用于执行订阅操作
     */
    private void purchaseSubscribe() {
        // While the Google Play purchase dialog is showing, the home-key receiver must not
        // relaunch this page. onResume clears the flag again.
        isBilling = true; // 若已经现出google支付结果框,那么不能再监听至系统按钮
        Logger.e("购买商品里的订阅集合: " + mSubs.toString());
        // Anything not known as a one-time product is bought as a subscription. This also applies
        // while the type queries are still pending.
        if (mInApp.contains(currentSelectSubscribeId)) {
            currentSubscribeItemType = BillingClient.SkuType.INAPP;
        } else {
            currentSubscribeItemType = BillingClient.SkuType.SUBS;
        }

        Statistc59.uploadGpPayClick(mContext, currentSelectSubscribeId, null);

        // currentSelectPrice is set only when an item is clicked, so it is 0 if the user buys the
        // pre-selected item without clicking. The last field reads, for example, "1-skuId".
        Statistics.upBtClick(mContext, String.valueOf(currentSelectPrice),
                String.valueOf(subscribeParams.scene.getId())
                        + (subscribeParams.scene.getParam() == null ? "" : ("_" + subscribeParams.scene.getParam()))
                , "1." + mShowStyle, mCfgType, (currentSubscribeItemType.equals(BillingClient.SkuType.SUBS) ? "1" : "2") + "-" + currentSelectSubscribeId);
        Logger.e("购买类型: " + currentSubscribeItemType + "旧的SKU: " + mOldSku + ";新的SKU:" + currentSelectSubscribeId);
        mBillingManager.initiatePurchaseFlow(currentSelectSubscribeId, mOldSku, currentSubscribeItemType);
    }

    private void setCloseButton() {
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Statistics.upSubPageClose(SubscribeActivity.this.mContext, String.valueOf(subscribeData.getCloseButtonPosition()), String.valueOf(subscribeParams.scene.getId())
                        + (subscribeParams.scene.getParam() == null ? ""
                        : ("_" + subscribeParams.scene.getParam()))
                        , "1." + mShowStyle, mCfgType, getSkuMsg());
                onClose();
            }
        };

        // All close buttons start hidden. Only the one chosen by getCloseButtonPosition is shown,
        // and with no matching case the page has no close button.
        btnCloseLeft.setVisibility(View.GONE);
        btnCloseRight.setVisibility(View.GONE);
        btnCloseBottom.setVisibility(View.GONE);
        switch (subscribeData.getCloseButtonPosition()) {
            case 2: { // 延迟5秒后显示右上角关闭按钮
                // INVISIBLE keeps the button's layout space. Its listener is attached only when
                // the 5 second timer finishes, so it cannot be used earlier. The 500 ms tick does
                // nothing.
                btnCloseRight.setVisibility(View.INVISIBLE);
                new CountDownTimer(5000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // nothing to do
                    }

                    @Override
                    public void onFinish() {
                        // The timer can fire after the activity has finished, because nothing
                        // cancels it.
                        if (btnCloseRight != null) {
                            btnCloseRight.setVisibility(View.VISIBLE);
                            btnCloseRight.setOnClickListener(listener);
                        }
                    }
                }.start();
                break;
            }
            case 3: { // 立即显示右上角关闭按钮
                btnCloseRight.setVisibility(View.VISIBLE);
                btnCloseRight.setOnClickListener(listener);
                break;
            }
            case 4: // 左上角关闭按钮
            case 6: { // 左上角关闭按钮
                btnCloseLeft.setVisibility(View.VISIBLE);
                btnCloseLeft.setOnClickListener(listener);
                break;
            }
            case 5: { // 底部文字关闭按钮
                btnCloseBottom.setVisibility(View.VISIBLE);
                btnCloseBottom.setOnClickListener(listener);
                break;
            }
            default: { // 默认不显示关闭按钮
                break;
            }
        }
    }

    private void setSubscribeItem() {
        for (final SubscribeItemViewHolder vh : subscribeItemViews) {
            vh.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (SubscribeItemViewHolder vh1 : subscribeItemViews) {
                        vh1.cbItemSelect.setChecked(false);
                    }
                    // Each view's tag is its own holder, set in initData.
                    SubscribeItemViewHolder clickHolder = (SubscribeItemViewHolder) view.getTag();
                    clickHolder.cbItemSelect.setChecked(true);
                    // The position in the view list maps to the same position in the item list,
                    // matching the order initData used when filling the views.
                    SubscribeData.SubscribeItem currentSelectSubscribeItem = subscribeData.getSubscribeItems().get(subscribeItemViews.indexOf(vh));
                    currentSelectSubscribeId = currentSelectSubscribeItem.getSubscribeId();
                    currentSelectPrice = currentSelectSubscribeItem.getPriceId();
                    Logger.i("SubscribeActivity -> current select SubscribeId : " + currentSelectSubscribeId);
                    // Layouts that hide the confirm button start the purchase as soon as an item
                    // is tapped.
                    if (btnSubscribeConfirm.getVisibility() == View.GONE) {
                        purchaseSubscribe();
                    }
                }
            });
        }
    }

    public static void setSubscribeData(SubscribeData subscribeData) {
        SubscribeActivity.subscribeData = subscribeData;
    }

    public static void setSubscribeParams(SubscribeParams subscribeParams) {
        SubscribeActivity.subscribeParams = subscribeParams;
    }


    /**
     * USER_CLOSED_SUBSCRIBE is used only when no billing result has set a status yet. The callback
     * is invoked before finish().
     */
    public void onClose() {
        if (mSubscribeStatus == null) {
            mSubscribeStatus = new SubscribeStatus(StatusCode.USER_CLOSED_SUBSCRIBE);
        }
        subscribeParams.iSubscribe.onSubscribeFinish(mSubscribeStatus);
        finish();
    }

    @Override
    public void onBackPressed() {
        // When the back key is hijacked it is ignored entirely. Otherwise the close is reported
        // with reason "5".
        if (!subscribeData.isIfHijackReturnKey()) {

            Statistics.upSubPageClose(mContext, "5", String.valueOf(subscribeParams.scene.getId())
                    + (subscribeParams.scene.getParam() == null ? ""
                    : ("_" + subscribeParams.scene.getParam()))
                    , "1." + mShowStyle, mCfgType, getSkuMsg());
            onClose();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the page means no purchase dialog is in front, so the home-key relaunch is
        // allowed again.
        isBilling = false; // 当从传入调用状态变为居于当前页面的状态时,可以继续监听状态
    }

    private void HijackHomeKey() {
        keyReceiver = new BroadcastReceiver() {//需要重启的广播接收器
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The system sends ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" when the home
                // key is pressed. The press itself cannot be blocked.
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra("reason");
                    if (reason != null) {
                        if (reason.equals("homekey")) {
                            if (subscribeData.isIfHijackHomeKey()) {
                                // Relaunches this activity through a PendingIntent with
                                // FLAG_ACTIVITY_NEW_TASK, unless a purchase flow is in progress.
                                if (!isBilling) {
                                    Intent intent1 = new Intent();
                                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent1.setAction(Intent.ACTION_MAIN);
                                    intent1.addCategory(Intent.CATEGORY_LAUNCHER);
                                    ComponentName cn = new ComponentName(SubscribeActivity.this, SubscribeActivity.class);
                                    intent1.setComponent(cn);
                                    PendingIntent restartIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent1, 0);
                                    try {
                                        restartIntent.send();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // When home-key hijacking is off, the close is reported with
                                // reason "6", but the activity is not finished.
                                Statistics.upSubPageClose(mContext, "6", String.valueOf(subscribeParams.scene.getId())
                                        + (subscribeParams.scene.getParam() == null ? ""
                                        : ("_" + subscribeParams.scene.getParam()))
                                        , "1." + mShowStyle, mCfgType, getSkuMsg());
                            }
                        }
                    }

                }
            }
        };
        // Registered in onCreate and unregistered in onDestroy, so it lives for the whole
        // activity.
        registerReceiver(keyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (keyReceiver != null) {
            unregisterReceiver(keyReceiver);
        }
    }

    private void setNavigationBar() {
        // API 21 and later draw the content under transparent status and navigation bars. API 19
        // and 20 fall back to translucent bars.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Binds one subscription row. subscribeId and priceId stay unset until initData assigns an
     * item to the row.
     */
    private class SubscribeItemViewHolder {

        RelativeLayout view;
        TextView tvTitle;
        TextView tvSubtitle;
        TextView tvLabel;
        CheckBox cbItemSelect;

        String subscribeId;
        int priceId;

        SubscribeItemViewHolder(RelativeLayout view) {
            this.view = view;
            tvTitle = view.findViewById(R.id.subscribe_price_title);
            tvSubtitle = view.findViewById(R.id.subscribe_price_subtitle);
            tvLabel = view.findViewById(R.id.subscribe_price_tag);
            cbItemSelect = view.findViewById(R.id.subscribe_price_check);

            // The label stays hidden until initData finds a non-empty label for the row.
            tvLabel.setVisibility(View.INVISIBLE);
        }
    }
}
