/*
 * Connects a Unity game to a subscription SDK through static state and UnitySendMessage callbacks.
 * init keeps the activity and starts the SDK with client info that includes an install timestamp
 * saved on first use. prepareSubscribe launches a scene. When the scene's custom UI is shown, it
 * stores the event handle and the subscription data and messages Unity so the game can draw its
 * own screen. onBuyClick and quitSubscribe act on that stored handle and data, so they depend on
 * the UI having been shown. queryAllSubsPurchases caches a successful purchase result, which
 * didSubValid reads.
 */
package com.gg0.companysdk.subs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cs.bd.subscribe.SubscribeHelper;
import com.cs.bd.subscribe.billing.Billing;
import com.cs.bd.subscribe.billing.PurchasesResult;
import com.cs.bd.subscribe.client.ClientInfo;
import com.cs.bd.subscribe.client.UtmSrcInfo;
import com.cs.bd.subscribe.client.custom.ExitStatus;
import com.cs.bd.subscribe.client.custom.ICustomEvent;
import com.cs.bd.subscribe.client.custom.ICustomUI;
import com.cs.bd.subscribe.client.custom.SubscribeData;
import com.cs.bd.subscribe.client.param.ISubscribe;
import com.cs.bd.subscribe.client.param.Scene;
import com.cs.bd.subscribe.client.param.SubscribeParams;
import com.cs.bd.subscribe.client.param.SubscribeStatus;
import com.unity3d.player.UnityPlayer;

public class GG0SubsManager {
	public static final String TAG = "GG0SubsManager";
	/**
	 * Sent as the Unity message argument: "1" after a successful query, "0" after a failed or null
	 * result.
	 */
	private static final String QueryAllSubsPurchasesResultSuccess = "1";
	private static final String QueryAllSubsPurchasesResultFail = "0";

	/**
	 * Set by init and used by every later SDK call, so init must come first.
	 */
	private static Activity gameActivity;
	private static Scene subScene;
	private static ICustomUI subCustomUI;
	/**
	 * This field and subSubscribeData are filled on a background thread when the SDK shows the
	 * custom UI, and stay null until then.
	 */
	private static ICustomEvent subCustomEvent;
	private static SubscribeData subSubscribeData;
	/**
	 * Cleared at the start of each query and set only on success, so after a failed query it stays
	 * null.
	 */
	private static PurchasesResult subPurchasesResult;

	public static void init(Activity activity, String gpBase64PublicKey) {

		gameActivity = activity;

		// The UTM info is built from an empty channel and a user-from value of 1.
		String buyChannel = "";
		Integer userFrom = 1;

		ClientInfo.Builder builder = ClientInfo.newBuilder();
		builder.utmSrcInfo(new UtmSrcInfo(buyChannel, userFrom))
				.isUpgrade(false)
				.installTimeStamp(getInstallTimeStamp())
				.gpBillingBse64PublicKey(gpBase64PublicKey)
				.isTestServer(false);	//初始化参数中无此参数或传入false为正式服
		SubscribeHelper.init(gameActivity, builder.build());
	}

	/**
	 * Gives the first-use time in milliseconds. A missing or negative stored value leads to
	 * storing the current time, so the first call saves it and every later call returns that same
	 * value.
	 */
	private static long getInstallTimeStamp() {
		long res = -1;
		SharedPreferences sp = gameActivity.getSharedPreferences(
				"com.gg0.companysdk", Context.MODE_PRIVATE);
		String KEY_INSTALL_TIMESTAMP = "InstallTimeStamp";
		res = sp.getLong(KEY_INSTALL_TIMESTAMP, -1);
		if (res < 0) {
			res = System.currentTimeMillis();
			sp.edit().putLong(KEY_INSTALL_TIMESTAMP, res).apply();
		}
		return res;
	}

	public static void init(String gpBase64PublicKey) {

		init(UnityPlayer.currentActivity, gpBase64PublicKey);
	}

	public static void prepareSubscribe(int sceneId, final String callbackGameObjectName, final String callbackMethodName) {

		Log.i(TAG, "launchSubscribe");

		subCustomUI = new ICustomUI() {
			@Override
			public void show(SubscribeData subscribeData, final ICustomEvent subCustomEvent) {

				// The event and data are stored before Unity is messaged, so the game's handler
				// finds them set. onShow is reported afterwards for the stored scene.
				new Thread() {
					@Override
					public void run() {
						GG0SubsManager.subCustomEvent = subCustomEvent;
						GG0SubsManager.subSubscribeData = subscribeData;
						Log.i(TAG, "Got subCustomEvent and subSku");
						UnityPlayer.UnitySendMessage(
								callbackGameObjectName,
								callbackMethodName,
								"");
						GG0SubsManager.subCustomEvent.onShow(subScene);
					}
				}.start();

			}
		};

		// The scene returns the same custom UI whatever style id is requested.
		subScene = new Scene(sceneId) {

			@Override
			public ICustomUI getCustomUI(int styleId) {
				return GG0SubsManager.subCustomUI;
			}
		};

		SubscribeParams params = SubscribeParams.newBuilder()
				.setConfigStrategy(SubscribeParams.ConfigStrategy.LocalData)
				.userAgreementUri(null)
				.scene(subScene)
				.setListener(new ISubscribe() {
					@Override
					public void onSubscribeFinish(SubscribeStatus subscribeStatus) {
						Log.i(TAG, "onSubscribeFinish statusCode " + subscribeStatus.getStatusCode());
					}
				}).build();

		SubscribeHelper.launchSubscribe(gameActivity, params);
	}

	public static void quitSubscribe() {
		// Does nothing if no custom UI has been shown yet.
		if (subCustomEvent != null) {
			subCustomEvent.onExit(subScene, ExitStatus.CLOSE_BUTTON);
		}
	}

	public static void queryAllSubsPurchases(final String callbackGameObjectName, final String callbackMethodName) {

		subPurchasesResult = null;
		SubscribeHelper.queryAllSubsPurchases(gameActivity, new Billing.IQueryListener() {
			@Override
			public void onQueryPurchasesFinished(PurchasesResult purchasesResult) {

				// A null result is handled the same way as an unsuccessful one.
				if (purchasesResult != null && purchasesResult.isSuccess()) {

					subPurchasesResult = purchasesResult;
					Log.i(TAG, "purchasesResult Success");

					UnityPlayer.UnitySendMessage(callbackGameObjectName, callbackMethodName, QueryAllSubsPurchasesResultSuccess);
				}else{
					Log.i(TAG, "purchasesResult Fail");

					UnityPlayer.UnitySendMessage(callbackGameObjectName, callbackMethodName, QueryAllSubsPurchasesResultFail);
				}
			}
		});
	}

	public static boolean didSubValid (String subSku) {
		// Needs a successful queryAllSubsPurchases first, since the cached result is only set
		// there.
		return subPurchasesResult.isValid(subSku);
	}

	/**
	 * indexOfSku selects an item from the data stored when the UI was shown, for example 1 buys
	 * the second item. The status code goes back to Unity as a string.
	 */
	public static void onBuyClick(final String callbackGameObjectName, final String callbackMethodName, int indexOfSku) {

		Log.i(TAG, "onBuyClick");
		// An index outside the item list makes get throw.
		SubscribeData.SubscribeItem subItem = subSubscribeData.getSubscribeItems().get(indexOfSku);

		subCustomEvent.onBuyClick(gameActivity, subScene, subItem, null, new ISubscribe() {
			@Override
			public void onSubscribeFinish(SubscribeStatus subscribeStatus) {
				Log.i(TAG, "onBuyClick Result " + subscribeStatus.getStatusCode());
				UnityPlayer.UnitySendMessage(
						callbackGameObjectName, callbackMethodName, subscribeStatus.getStatusCode().toString());
			}
		});
}

	// 使用第一个订阅商品
	public static void onBuyClick(final String callbackGameObjectName, final String callbackMethodName) {

		Log.i(TAG, "onBuyClick");
		SubscribeData.SubscribeItem subItem = subSubscribeData.getSubscribeItems().get(0);

		subCustomEvent.onBuyClick(gameActivity, subScene, subItem, null, new ISubscribe() {
			@Override
			public void onSubscribeFinish(SubscribeStatus subscribeStatus) {
				Log.i(TAG, "onBuyClick Result " + subscribeStatus.getStatusCode());
				
				UnityPlayer.UnitySendMessage(
								callbackGameObjectName, callbackMethodName, subscribeStatus.getStatusCode().toString());
				
				// Unlike the indexed overload, this one closes the scene after reporting the
				// result to Unity.
				subCustomEvent.onExit(subScene, ExitStatus.CLOSE_BUTTON);
			}
		});
	}
}
