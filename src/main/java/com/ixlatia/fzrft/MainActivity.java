/*
 * Connects a Unity game to the UJoySDK class on Android. onCreate starts SDK initialisation with
 * an advertising id fetched off the UI thread, adjusts the window for display cutouts, and
 * registers pay and login callbacks. The public Do* methods switch to the UI thread before calling
 * the SDK. DoCustom routes type-coded JSON requests either to SDK screens or to DoSendChannelData,
 * which turns numbered event codes into tracked event names and parameter maps. Login results go
 * back to Unity as a JSON string, and the SDK order id saved by the pay callback is reused later
 * when a recharge is reported.
 */
package com.ixlatia.fzrft;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sylavik.games.sdk.UJoyLoginCallback;
import com.sylavik.games.sdk.UJoyPayCallback;
import com.sylavik.games.sdk.UJoySDK;
import com.sylavik.games.sdk.UjoyInitCallback;
import com.sylavik.games.sdk.UjoyShareCallback;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

    private static final String TAG = "Ujoy_android";

    /**
     * Holds the goodId from the most recent pay callback with code 21 and is null until one
     * arrives. Event 16 in DoSendChannelData uses it instead of the orderId in its JSON when it
     * builds the pay event.
     */
    private  String sdkOrder=null;

    /**
     * One map instance that every parameterised branch of DoSendChannelData fills and passes to
     * trackEvent. This class never removes entries, so a key put for one event stays in the map
     * for later events until the same key is put again.
     */
    private Map<String,Object> map = new HashMap<>();
    /**
     * DoInit only starts a thread, and its initSdk call is queued to the UI thread. That queued
     * call therefore runs after onCreate returns, which is after the callbacks below have been
     * registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化
        DoInit();
        //适配刘海屏
        SetScreen();
        //初始化推送通道id
        UJoySDK.subscribeToTopic(this, "99999");
        //支付监听
        UJoySDK.setPayCallback(new UJoyPayCallback() {
            // Only codes 10, 1 and 21 are handled, and any other code falls through the switch
            // with no effect. For code 21 the third argument carries the SDK order id, which is
            // stored for later rather than logged.
            @Override
            public void payFinish(int i, String s, String goodId) {
                switch (i) {
                    case 10://支付成功
                        Log.i(TAG, "paySuccess ");
                        break;
                    case 1://支付失败
                        Log.i(TAG, "pay fail "+s);
                        break;
                    case 21://保存SDK订单号
                        sdkOrder=goodId;
                        break;

                }

            }
        });
        //登录监听
        UJoySDK.setLoginCallback(new UJoyLoginCallback() {

            // Packs openId, time and signature under the keys uid, time and signature, with time
            // kept as a JSON number rather than a string. The JSON is then sent to the
            // LoginCallback method of the Unity object AndroidSDKListener.
            @Override
            public void onLoginSuccess(LoginResult loginResult) {
                //用户的一些信息
                String uid = loginResult.getOpenId();  //用户的uid
                long time=loginResult.getTime();  //时间戳
                String sign =loginResult.getSignature();  //签名
                //把uid,time,signature拼接成json
                JSONObject jsonObject = new JSONObject();
                // Starts empty, so that if building the JSON throws, Unity still receives the
                // call, with an empty string.
                String result="";
                try {
                    jsonObject.put("uid",uid );
                    jsonObject.put("time",time );
                    jsonObject.put("signature",sign );
                    result = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //把得到的数据传给Unity
                UnityPlayer.UnitySendMessage("AndroidSDKListener", "LoginCallback", result);

            }

            // The failure, bind and logout results are only logged here, and unlike a successful
            // login none of them is forwarded to Unity.
            @Override
            public void onLoginFail(String msg) {
                Log.i(TAG, "Login Fail："+"========"+msg);
            }

            @Override
            public void onBindSuccess() {
                Log.i(TAG, "onBindSuccess");
                //绑定成功
            }

            @Override
            public void onBindFail(String msg) {
                Log.i(TAG, "onBindFail:"+msg);
                //绑定失败
            }

            @Override
            public void onLogoutSuccess() {
                Log.i(TAG, "LogoutSuccess");
                //账号注销成功

            }

        });


    }


    //1、初始化
    public void DoInit(){
        // The advertising id lookup runs on a worker thread, and initSdk is posted back to the UI
        // thread. If the lookup throws, the stack trace is printed and initSdk runs with an empty
        // id.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String adId = "";
                try {
                    //获取devid方法
                    adId=AdvertisingIdClient.getGoogleAdId(MainActivity.this);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // A final copy is needed because the inner Runnable can capture only effectively
                // final locals, and adId is reassigned inside the try.
                final String deviceId = adId;
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //具体的初始化方法
                        UJoySDK.initSdk(MainActivity.this, deviceId, new UjoyInitCallback() {
                            // A successful init is not reported anywhere; only a failure is
                            // logged.
                            @Override
                            public void onInitSuccess() {
                            }
                            @Override
                            public void onInitFail(String s) {
                                Log.i(TAG, "初始化失败"+s);
                            }
                        });

                    }
                });
            }
        }).start();
    }
    //2、登录
    public void DoLogin(){
        // runOnUiThread runs the block at once when called on the UI thread and otherwise queues
        // it there, so these entry points can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UJoySDK.quickLogin(MainActivity.this);
            }
        });

    }
    //3、支付
    public void DoPay(String Str){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Str must be a JSON object with orderId, productId, price, extra, serverId
                    // and roleId. A missing key makes getString throw JSONException, which is
                    // caught and printed, so no payment starts.
                    JSONObject payObject = new JSONObject(Str);
                    //创建orderinfo对象
                    OrderInfo order = new OrderInfo();

                    order.setGameOrderId(payObject.getString("orderId"));//订单id
                    order.setProductId(payObject.getString("productId"));//商品ID
                    // price and serverId arrive as strings and are parsed here; for example "4.99"
                    // becomes 4.99f and "12" becomes 12. Only JSONException is caught, so a value
                    // that isn't numeric throws NumberFormatException out of this runnable.
                    order.setPrice(Float.parseFloat(payObject.getString("price")));//商品价格
                    order.setExtra(payObject.getString("extra"));
                    order.setGameServerId(Integer.parseInt(payObject.getString("serverId")));//游戏的区服ID
                    order.setGameRoleId(payObject.getString("roleId"));//游戏角色ID
                    //这里没有角色昵称的字段
                    UJoySDK.googlePay(MainActivity.this, order);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });

    }
    //Activity回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the SDK after the base activity has handled it, with no
        // filtering by request code.
        UJoySDK.onActivityResult(MainActivity.this, requestCode, resultCode, data);
    }
    //销毁
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The SDK is told of the destruction only after the base activity's own teardown has run.
        UJoySDK.onDestory(MainActivity.this);
        }
        //重写onBackPressed方法
    @Override
    public void onBackPressed () {
            super.onBackPressed();
            finish();
    }

    //4、登出
    public void DoLogout(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UJoySDK.logout(MainActivity.this);
            }
        });
    }


    //5、自定义功能
    public void DoCustom(String info) throws JSONException {
        // info must be a JSON object with an integer type. A missing or non-integer type throws
        // JSONException to the caller, because this method declares the exception rather than
        // catching it. A type outside 1 to 5 matches no case and does nothing.
        JSONObject jsonObject = new JSONObject(info);
        int ptype=jsonObject.getInt("type");
        switch (ptype){
            case 1://数据上报
                // The remaining fields are passed on as the JSON for DoSendChannelData; for
                // example {"type":1,"event":"11"} is forwarded as {"event":"11"}.
                jsonObject.remove("type");
                DoSendChannelData(jsonObject.toString());
                break;
            // Types 2 to 4 only open an SDK screen and use nothing else from the JSON.
            case 2://客服会话

                jsonObject.remove("type");

                UJoySDK.showConversation(MainActivity.this);
                break;
            case 3://faq

                jsonObject.remove("type");
                UJoySDK.showFaqs(MainActivity.this);
                break;
            case 4: //管理账号

                jsonObject.remove("type");
                UJoySDK.accountBind(MainActivity.this);
                break;
            case 5: //分享到推特

                jsonObject.remove("type");
                // A missing path or desc makes getString throw JSONException out of DoCustom
                // before the share call is made.
                UJoySDK.shareToTwitter(MainActivity.this,jsonObject.getString("path"),
                        jsonObject.getString("desc"),
                        new UjoyShareCallback() {
                            @Override
                            public void shareSuccess() {
                                Log.i(TAG, "shareSuccess");
                            }

                            @Override
                            public void shareFail(String s) {
                                Log.i(TAG, "shareFail："+"======="+s);
                            }
                        });

                break;

        }
    }

    //上报数据
    public void DoSendChannelData(String jsonParam) {
        // pid 对应数字关系
        // 上报类别：进入游戏 1，创建角色 2，人物升级 3，退出游戏 4，新手引导 5，商城购买 6，资源变化情况 7，PVP 8，PVE 9
        // 自定义事件:10，开始加载 11，加载完成 12，首次充值 13，上报 进入商城 14，社交分享 15，充值 16
        try {
            // event is read with getString, which coerces a JSON number to text, so both 1 and "1"
            // select the first branch.
            JSONObject jsonObject = new JSONObject(jsonParam);
            String pid = jsonObject.getString("event");//获取pid
            //pid解析，分别调用不同的数据上报
            if (pid.equals("1")) {//进入游戏
                // Event 1 sends two events: first login_complete with no parameters, then login
                // with the server, role and level entries.
                UJoySDK.trackEvent("login_complete", null);
                map.put("gameServerId",jsonObject.getString("serverId"));
                map.put("gameRoleId",jsonObject.getString("roleId"));
                map.put("gameRoleLevel",jsonObject.getString("roleLevel"));
                UJoySDK.trackEvent("login",map);
            }
            else if (pid.equals("2")) {//创建角色
                map.put("gameRoleCreateTime",jsonObject.getString("roleCreateTime"));
                map.put("gameServerId",jsonObject.getString("serverId"));
                map.put("gameRoleId",jsonObject.getString("roleId"));
                map.put("gameRoleLevel",jsonObject.getString("roleLevel"));
                UJoySDK.trackEvent("create",map);
            }
            else if (pid.equals("3")) {//人物升级
               // roleLevel must be an integer string. Anything else throws NumberFormatException,
               // which the JSONException catch below does not handle.
               int level = Integer.parseInt(jsonObject.getString("roleLevel"));//获取角色当前等级
               //10级以内每级上报，之后每5级上报一次
               if(level<=10 || (level > 10 && level%5 == 0)) {
                   UJoySDK.trackEvent("level_" + level, null);
               }
            }
            else if (pid.equals("4")) {//退出游戏
                map.put("gameLastLoginTime",jsonObject.getString("lastLoginTime"));
                map.put("gameServerId",jsonObject.getString("serverId"));
                map.put("gameRoleId",jsonObject.getString("roleId"));
                map.put("gameRoleLevel",jsonObject.getString("roleLevel"));
                UJoySDK.trackEvent("logout",map);
            }
            else if (pid.equals("5")) {//新手引导
                map.put("stepId",jsonObject.getString("stepId"));
                map.put("stepState",jsonObject.getString("guideState"));
                UJoySDK.trackEvent("guide",map);
            }
            else if (pid.equals("6")) {//商城购买
                map.put("mallType",jsonObject.getString("mallType"));//商品类型
                map.put("costType",jsonObject.getString("costType"));//货币类型
                map.put("cost",jsonObject.getString("mallCost"));//价格
                map.put("itemId",jsonObject.getString("mallItemId"));//商品ID
                map.put("beforeCount",jsonObject.getString("beforeCount"));//购买前持有数量
                map.put("addCount",jsonObject.getString("addCount"));//购买数量
                map.put("gameServerId",jsonObject.getString("serverId"));
                map.put("gameRoleId",jsonObject.getString("roleId"));
                map.put("gameRoleLevel",jsonObject.getString("roleLevel"));

                UJoySDK.trackEvent("mall",map);
            }
            else if (pid.equals("7")) {//资源变化
                // Both counts must be integer strings, and changedCount is after minus before. For
                // example, before 100 and after 150 gives 50, and a loss gives a negative number.
                // These three counts go into the map as Integer, while the other fields go in as
                // String.
                int afterCount = Integer.parseInt(jsonObject.getString("afterChange"));//变化后的数量
                int beforeCount = Integer.parseInt(jsonObject.getString("beforeChange"));//变化前的数量
                int add = afterCount-beforeCount;//变化的数量
                map.put("changeType",jsonObject.getString("changeType"));//变化的类型
                map.put("beforeChange",beforeCount);//变化前的数量
                map.put("afterChange",afterCount);//变化后的数量
                map.put("changedCount",add);//变化的数量
                map.put("reasonItemId",jsonObject.getString("resonItemId"));//原因道具ID
                map.put("reasonItemCount",jsonObject.getString("reasonItemCount"));//原因道具数量
                map.put("reasonType",jsonObject.getString("resonType"));//原因类型

                map.put("gameServerId",jsonObject.getString("serverId"));
                map.put("gameRoleId",jsonObject.getString("roleId"));
                map.put("gameRoleLevel",jsonObject.getString("roleLevel"));

                UJoySDK.trackEvent("resource",map);
            }
            else if (pid.equals("8")) {//PVP
                map.put("pvpResult",jsonObject.getString("pveResult"));//结果
                map.put("pvpDurt",jsonObject.getString("pveDurt"));//持续时间
                map.put("gameServerId",jsonObject.getString("serverId"));
                map.put("gameRoleId",jsonObject.getString("roleId"));
                map.put("gameRoleLevel",jsonObject.getString("roleLevel"));
                UJoySDK.trackEvent("pvp",map);
                Log.i(TAG,"获取pvp事件===="+jsonObject.getString("pveResult"));
            }

            else if (pid.equals("9")) {//PVE
                map.put("pveMapId",jsonObject.getString("pveMapId"));
                map.put("pveResult",jsonObject.getString("pveResult"));
                map.put("pveDurt",jsonObject.getString("pveDurt"));
                map.put("gameServerId",jsonObject.getString("serverId"));
                map.put("gameRoleId",jsonObject.getString("roleId"));
                map.put("gameRoleLevel",jsonObject.getString("roleLevel"));
                UJoySDK.trackEvent("pve",map);
            }
            else if (pid.equals("10")) {
                //自定义事件：不做处理
            }
            else if (pid.equals("11")) {//游戏开始加载
                UJoySDK.trackEvent("start_loading",null);

            }else if (pid.equals("12")) {//游戏加载完成
                UJoySDK.trackEvent("end_loading",null);

            }else if (pid.equals("13")) {//首次充值
                UJoySDK.trackEvent("first_charge",null);

            }else if (pid.equals("14")) {//进入商城
                UJoySDK.trackEvent("visit_shop",null);
            }else if (pid.equals("15")) {
                UJoySDK.trackEvent("party_1",null);
            }
            else if (pid.equals("16")) {//充值
                // Event 16 sends two events. The first is named after the price tier, or
                // recharge_<productId>, and carries the shared map. The second is pay, which
                // carries its own payMap.
                String price = jsonObject.getString("price");//钻石价格
                String id = jsonObject.getString("productId");//商品ID
                String log = "";
                Log.i(TAG,"数据上报获取的商品ID："+"===="+id);
                // The match is on the exact text, so "99.0" or " 99" finds no listed name and is
                // tracked as recharge_<productId>.
                if (price.equals("99")){
                    log = "60_gems";
                }else if (price.equals("499")){
                    log = "300_gems";
                }else if (price.equals("1499")){
                    log = "980_gems";
                }else if (price.equals("2999")){
                    log = "1980_gems";
                }else if (price.equals("4999")){
                    log = "3280_gems";
                }else if (price.equals("9999")){
                    log = "6480_gems";
                }else {
                    // For example, productId gem_pack_7 at price 199 is tracked as
                    // recharge_gem_pack_7.
                    log = "recharge_"+id;
                    Log.i(TAG, log);
                }

                map.put("price",jsonObject.getString("price"));
                UJoySDK.trackEvent(log,map);

                //由当前余额和新增余额计算购买前的余额
                int currentCount = Integer.parseInt(jsonObject.getString("roleMoney"));//当前的余额
                int add = Integer.parseInt(jsonObject.getString("addMoney"));//新增的余额
                // For example, roleMoney 360 and addMoney 60 give beforeMoney 300. Both values
                // must be integer strings.
                int beforeCount = currentCount-add;
                // A fresh map, unlike the shared map field, so the pay event carries only the keys
                // put below.
                Map<String,Object> payMap = new HashMap<>();
                // The order id saved from the last pay callback with code 21 takes priority. The
                // JSON orderId is read only when no SDK order id has been saved, so it may be
                // absent in that case.
                if (sdkOrder!=null){
                    payMap.put("orderId",sdkOrder);
                }else {
                    payMap.put("orderId",jsonObject.getString("orderId"));//订单

                }
                payMap.put("productId",id);//商品ID
                payMap.put("price",price);//购买价格
                payMap.put("beforeMoney",beforeCount);//购买前的钻石数量
                payMap.put("addMoney",add);//新增的钻石数量
                // serverId is sent twice, once as gameZoneId and once as gameServerId.
                payMap.put("gameZoneId",jsonObject.getString("serverId"));//游戏中的区服id
                payMap.put("gameServerId",jsonObject.getString("serverId"));//游戏中的服务器id
                payMap.put("gameRoleId",jsonObject.getString("roleId"));//角色ID
                payMap.put("gameRoleLevel",jsonObject.getString("roleLevel"));//角色等级
                payMap.put("gameRoleVIP",jsonObject.getString("viplevel"));//VIP等级
                map.put("gameServerId",jsonObject.getString("serverId"));//游戏中的服务器id
                map.put("gameRoleId",jsonObject.getString("roleId"));//角色ID
                map.put("gameRoleLevel",jsonObject.getString("roleLevel"));//角色等级
                UJoySDK.trackEvent("pay",payMap);
            }




        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void SetScreen() {
            /*
             * 刘海屏适配：允许内容延伸到刘海区域显示。
             */
        Window window = getWindow();
        // From API 16, the decor view lays out content as if the system bars were hidden while
        // keeping its insets stable, so content can extend under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Log.i(TAG,"Build.VERSION_CODES.JELLY_BEAN");
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }
        // From API 28, the short-edges mode lets the window extend into a display cutout on the
        // short edges of the screen, in both portrait and landscape.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.i("VERSION_CODES","Build.VERSION_CODES.P");
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }


}
