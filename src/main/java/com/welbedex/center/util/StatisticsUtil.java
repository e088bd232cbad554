/*
 * Sends three kinds of analytics events (page views, app clicks and banner clicks) as asynchronous
 * POSTs on the shared DefaultThreadPool. Each method starts from DefaultParmasUtil's common
 * parameter list and adds its own fields. When CheckNetWorkUtil reports no network it returns
 * without sending, and the event is dropped rather than queued. Replies go through parseRet, which
 * treats a reply as success only when its "data" field is "1", and only the page-view call stores
 * that outcome in the "statistics" SharedPreferences.
 */
package com.welbedex.center.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welbedex.center.common.Constants;
import com.welbedex.center.net.AsyncHttpPost;
import com.welbedex.center.net.BaseRequest;
import com.welbedex.center.net.DefaultThreadPool;
import com.welbedex.center.net.ThreadCallBack;
import com.welbedex.center.net.util.CheckNetWorkUtil;
import com.welbedex.center.net.util.RequestParameter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsUtil {
    /**
     * Name of the preference file and the keys that scanPageViewStatistics writes.
     */
    public static final String STATISTICS_NAME = "statistics";
    public static final String PAGE_GAMECENTER = "game_center";
    public static final String TODAY = "today";

    /**
     * 打点页面浏览量
     *
     * @param pageview
     */
    public static void scanPageViewStatistics(final Context context, String pageview) {
        List<RequestParameter> parameter = DefaultParmasUtil.getDefaultParamsList(context);
        parameter.add(new RequestParameter("page", pageview));
        parameter.add(new RequestParameter("gfrom", ""));

        if (!CheckNetWorkUtil.checkNetWork(context)) {
            return;
        }

        ThreadCallBack callback = new ThreadCallBack() {

            @Override
            public void onCallbackFromThread(String result, int resultCode) {
            }

            @Override
            public void onCallbackFromThread(String result) {
                // Whatever page was passed, the outcome is stored under the single game_center key
                // together with today's date from SystemInfoUtils. Each call therefore overwrites
                // the previous flag, and a reply that fails to parse stores false.
                boolean isOk = parseRet(result);

                SharedPreferences sp = context.getSharedPreferences(STATISTICS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean(PAGE_GAMECENTER, isOk);
                edit.putString(TODAY, SystemInfoUtils.getTodayDate());
                // commit writes synchronously on whatever thread runs this callback, and its
                // boolean result is ignored.
                edit.commit();
            }
        };
        BaseRequest httpRequest = new AsyncHttpPost(callback, Constants.SCAN_PAGE_VIEW_URL, parameter, Constants.CONNECTION_SHORT_TIMEOUT, Constants.READ_SHORT_TIMEOUT, -1);

        DefaultThreadPool.getInstance().execute(httpRequest);

    }

    /**
     * 打点行为统计
     *
     * @param context
     */
    public static void behaviorStatistics(Context context, long appId) {
        List<RequestParameter> parameter = DefaultParmasUtil.getDefaultParamsList(context);

        parameter.add(new RequestParameter("app_id", String.valueOf(appId)));
        parameter.add(new RequestParameter("act", "1"));  // 1点击应用 2点击 banner
        parameter.add(new RequestParameter("gfid", ""));
        parameter.add(new RequestParameter("gfrom", ""));

        if (!CheckNetWorkUtil.checkNetWork(context)) {
            return;
        }

        ThreadCallBack callback = new ThreadCallBack() {

            // The two-argument callback is left empty, so only the one-argument callback acts on a
            // reply.
            @Override
            public void onCallbackFromThread(String result, int resultCode) {
            }

            @Override
            public void onCallbackFromThread(String result) {
                // The parse result is thrown away, so this event records nothing locally.
                parseRet(result);
            }
        };
        BaseRequest httpRequest = new AsyncHttpPost(callback, Constants.BEHAVIOR_STATISTICS_URL, parameter, Constants.CONNECTION_SHORT_TIMEOUT, Constants.READ_SHORT_TIMEOUT, -1);

        DefaultThreadPool.getInstance().execute(httpRequest);
    }

    /**
     * Banner点击统计打点
     *
     * @param context
     */
    public static void bannerStatistics(Context context, String bannerId) {
        List<RequestParameter> parameter = DefaultParmasUtil.getDefaultParamsList(context);
        parameter.add(new RequestParameter("type", ""));
        parameter.add(new RequestParameter("banner_id", bannerId));
        // "2" marks a banner click, matching the act codes noted in behaviorStatistics.
        parameter.add(new RequestParameter("act", "2"));
        parameter.add(new RequestParameter("gfid", ""));
        parameter.add(new RequestParameter("gfrom", ""));

        if (!CheckNetWorkUtil.checkNetWork(context)) {
            return;
        }

        ThreadCallBack callback = new ThreadCallBack() {

            @Override
            public void onCallbackFromThread(String result, int resultCode) {
            }

            @Override
            public void onCallbackFromThread(String result) {
                parseRet(result);
            }
        };
        BaseRequest httpRequest = new AsyncHttpPost(callback, Constants.BANNER_STATISTICS_URL, parameter, Constants.CONNECTION_SHORT_TIMEOUT, Constants.READ_SHORT_TIMEOUT, -1);

        DefaultThreadPool.getInstance().execute(httpRequest);
    }

    /**
     * 返回结果解析
     */
    private static boolean parseRet(String result) {
        try {
            // A reply that is not valid JSON throws JSONException, which is printed, and the
            // method returns false.
            JSONObject retObj = new JSONObject(result);
            if (retObj == null) {
                return false;
            }

            retObj.optString("ret");
            String data = retObj.optString("data");

            // Only "data" decides the result, compared without regard to case.
            // {"ret":"0","data":"1"} gives true; {"data":"0"} or a reply with no data field gives
            // false.
            if (!TextUtils.isEmpty(data) && data.equalsIgnoreCase("1")) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
