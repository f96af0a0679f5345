/*
 * Opens commerce pages through ALPTBLinkPartnerSDK. openOrderPage and openProductPage build a
 * route JSON with page taobaoOrder or taobaoProduct and params {id}, then run it through
 * OpenHandler. The route reaches JumpDispatcher's special-page branch, which calls back into
 * openOrderDetail or openProductDetail here. Each SDK jump sets a link key, a back URL and a
 * fallback strategy, and only logs the SDK's result.
 */
package com.bravadex.tmreader.common.jump;

import android.content.Context;

import com.alibaba.alibclinkpartner.ALPTBLinkPartnerSDK;
import com.alibaba.alibclinkpartner.param.ALPJumpFailedStrategy;
import com.alibaba.alibclinkpartner.param.jump.ALPDetailParam;
import com.alibaba.alibclinkpartner.param.jump.ALPURIParam;
import com.bravadex.android.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class TaobaoRouter {

	/**
	 * 跳转淘宝订单详情页
	 *
	 * @param context 上下文
	 * @param id      订单id
	 */
	public static void openOrderPage(Context context, String id) {
		// Example: id "123" builds {"page":"taobaoOrder","params":{"id":"123"}}, which the
		// dispatcher routes to openOrderDetail.
		try {
			JSONObject obj = new JSONObject();
			obj.put("page", "taobaoOrder");
			JSONObject params = new JSONObject();
			params.put("id", id);
			obj.put("params", params);
			OpenHandler openHandler = new OpenHandler(context, obj);
			openHandler.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 跳转商品详情页
	 *
	 * @param context 上下文
	 * @param id      商品id
	 */
	public static void openProductPage(Context context, String id) {
		try {
			JSONObject json = new JSONObject();
			json.put("page", "taobaoProduct");
			JSONObject params = new JSONObject();
			params.put("id", id);
			json.put("params", params);
			OpenHandler openHandler = new OpenHandler(context, json);
			openHandler.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 跳转到淘宝商品详情页
	 */
	public static void openProductDetail(Context context, JSONObject params) {
		// optString turns a missing id into an empty product id rather than null.
		String productId = params.optString("id");

		ALPDetailParam detailParam = new ALPDetailParam(productId);
		detailParam.linkKey = "taobao";
		detailParam.backUrl = "tmallreader://";

		// 兜底策略：如果打开淘系失败会以什么逻辑继续
		ALPJumpFailedStrategy strategy = new ALPJumpFailedStrategy();
		strategy.mode = 4;

		LogUtils.debug("TaoBaoRouterHelper", "productId:" + productId);
		// The SDK's return value is only logged; exceptions from the jump are printed and
		// swallowed.
		try {
			LogUtils.debug("TaoBaoRouterHelper", "ret:" + ALPTBLinkPartnerSDK.jumpDetail(context, detailParam, strategy));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 跳转到淘宝订单详情页
	 */
	public static void openOrderDetail(Context context, JSONObject params) {
		String orderId = params.optString("id");
		// The order id is appended to the order-detail URL without encoding.
		String targetUrl = "https://h5.m.taobao.com/mlapp/odetail.html?bizOrderId=" + orderId;
		ALPURIParam uriParam = new ALPURIParam(targetUrl);
		uriParam.linkKey = "taobao";
		uriParam.backUrl = "tmallreader://";

		ALPJumpFailedStrategy strategy = new ALPJumpFailedStrategy();
		strategy.mode = 4;

		LogUtils.debug("TaoBaoRouterHelper", "orderId:" + orderId);
		try {
			LogUtils.debug("TaoBaoRouterHelper", "ret:" + ALPTBLinkPartnerSDK.jumpURI(context, uriParam, strategy));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 打开淘宝链接
	 */
	public static void openUrl(Context context, JSONObject params) {
		String url = params.optString("url");
		try {
			// The url is URL-decoded once more after JSON parsing, so percent escapes in the
			// stored value become plain characters before the SDK sees it.
			url = URLDecoder.decode(String.valueOf(url), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ALPURIParam uriParam = new ALPURIParam(url);
		uriParam.linkKey = "taobao";
		uriParam.backUrl = "tmallreader://";

		ALPJumpFailedStrategy strategy = new ALPJumpFailedStrategy();
		strategy.mode = 4;

		LogUtils.debug("TaoBaoRouterHelper", "url:" + url);
		try {
			LogUtils.debug("TaoBaoRouterHelper", "ret:" + ALPTBLinkPartnerSDK.jumpURI(context, uriParam, strategy));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


}
