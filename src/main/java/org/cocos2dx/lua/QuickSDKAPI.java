/*
 * Connects Lua game code to QuickSDK for init, login, logout, account switch, role reporting,
 * payment and exit, and forwards activity lifecycle events to the SDK. A request stores its Lua
 * callback id in a static field and then calls the SDK. The notifiers registered in
 * initQkNotifiers later read those fields and answer Lua through Interaction_Bridge. Logout and
 * account-switch events instead call the named Lua function qk_switchAccount through
 * JavaCallLua_Bridge, using the activity saved by initSDK. initSDK must therefore run before the
 * other calls, since it sets that activity and installs every notifier.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The single instance carries no state of its own; everything shared lives in static fields, so
 * the instance methods and the static methods see the same callback ids and activity.
 */
public class QuickSDKAPI {

    private QuickSDKAPI() {
    }
    /**
     * The holder class is initialized by the JVM only on first access, so the instance is created
     * lazily and exactly once without explicit locking.
     */
    public static final QuickSDKAPI getInstance() {
        return QuickSDKAPIHolder.INSTANCE;
    }
    private static class QuickSDKAPIHolder {
        private static final QuickSDKAPI INSTANCE = new QuickSDKAPI();
    }

    // 游戏方提供游戏在QuickSDK的产品ID
    public static final String productCode = "YOUR_PRODUCT_CODE";
    // 游戏方提供游戏在QuickSDK的产品KEY
    public static final String productKey = "YOUR_PRODUCT_KEY";
    // 是否为横屏竖屏
    // FALSE为竖屏 TRUE为横屏
    public static boolean isLandscape = false;


    /**
     * Set only by initSDK and null before it; the logout and switch-account notifiers pass it as
     * the context when calling Lua.
     */
    public static Activity s_instance;
    // sdk 初始化状态
    public static boolean hasInitSuccess = false;


    //注册的Lua回调的函数编号
    private static int LUAFUNID_INITSDK = Interaction_Bridge.EasyKey.NOT_CALLBACK;
    /**
     * Each id holds the callback from the latest request of its kind. A second login made before
     * the SDK answers the first overwrites the id, so both answers go to the newer callback.
     */
    private static int LUAFUNID_LOGIN = Interaction_Bridge.EasyKey.NOT_CALLBACK;
    private static int LUAFUNID_PAY = Interaction_Bridge.EasyKey.NOT_CALLBACK;
    private static int LUAFUNID_LOGOUT = Interaction_Bridge.EasyKey.NOT_CALLBACK;
    private static int LUAFUNID_EXIT = Interaction_Bridge.EasyKey.NOT_CALLBACK;

    // 对应的lua函数名
    public static class QKKey {
        /**
         * Integer codes for the eight operations, numbered 0 through 7 in the order listed.
         */
        public static final int QK_INIT_SDK = 0;
        public static final int QK_LOGIN = 1;
        public static final int QK_LOGOUT = 2;
        public static final int QK_PAY = 3;
        public static final int QK_SUBMITROLEDATA = 4;
        public static final int QK_SWITCHACCOUNT = 5;
        public static final int QK_QUIT = 6;
        public static final int QK_INIT_STATE = 7;
    }


    /**
     *@brief  初始化SDK
     *@return 无
     */
    public static void initSDK(Activity activity, final String jsonMsg, int funId) {
        // Saved before anything else so that notifiers firing later have an activity to call Lua
        // with.
        s_instance = activity;
        // The init result comes back asynchronously through the InitNotifier, which reads this id.
        LUAFUNID_INITSDK = funId;

        // Orientation comes from isLandscape, where false means portrait, and is applied before
        // init.
        QuickSDK.getInstance().setIsLandScape(isLandscape);

        // Notifiers are installed before init, so the InitNotifier is already in place when init
        // reports success or failure.
        initQkNotifiers();

        // 初始化SDK
        Sdk.getInstance().init(activity, productCode, productKey);

        // The create lifecycle event is forwarded here; the static forwarders further down cover
        // the other lifecycle events but not onCreate.
        Sdk.getInstance().onCreate(activity);
    }



    /**
     * Answers at once rather than through a notifier: result is always "success" and initState
     * carries the flag. The flag becomes true only in the init onSuccess callback and is never
     * reset, so it stays false before that callback and after a failed init.
     */
    public static void getSDKInitState(Activity activity, final String jsonMsg, int funId) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("result", "success");
        result.put("initState", hasInitSuccess);
        JavaCallLua_Bridge.javaCallLua(activity, funId, result, true);
    }

    public void  Login(Activity activity, final String jsonMsg, int funId){

        // Stored before login starts, so the LoginNotifier finds it when the SDK reports success,
        // failure or cancel.
        LUAFUNID_LOGIN = funId;
        User.getInstance().login(activity);
    }

    public void  LoginOut(Activity activity, final String jsonMsg, int funId){

        // The logout outcome reaches Lua through the LogoutNotifier, which calls qk_switchAccount
        // rather than a numbered callback.
        LUAFUNID_LOGOUT = funId;
        // 登出账号

        User.getInstance().logout(activity);

    }

    public void SwitchAccount(Activity activity,final String jsonMsg,int funId)
    {
        // 登出账号，登出通知会走 qk_switchAccount
        User.getInstance().logout(activity);
    }

    // 上报游戏角色信息
    public void SetGameRoleInfo(Activity activity, final String jsonMsg, int funId) {
        LUAFUNID_PAY = funId;
        // Each field is read with String.valueOf, so a missing key gives the four-letter string
        // "null", not a null reference, and that text is passed to the SDK.
        Map<String, Object> params =  JsonUtil.jsonToMap(jsonMsg);
        String roleId = String.valueOf(params.get("roleId")) ;
        String roleName = String.valueOf(params.get("roleName"));
        String level = String.valueOf(params.get("level"));
        String serverId = String.valueOf(params.get("serverId"));
        String serverName = String.valueOf(params.get("serverName")) ;
        String balance = String.valueOf(params.get("balance"));
        String vipLevel = String.valueOf(params.get("vipLevel"));
        String partyName = String.valueOf(params.get("partyName"));
        String roleCreatetime = String.valueOf(params.get("roleCreatetime")) ;
        String partyId = String.valueOf(params.get("partyId"));
        String partyRoleId = String.valueOf(params.get("partyRoleId"));
        String partyRoleName = String.valueOf(params.get("partyRoleName")) ;
        String gameRoleGender = String.valueOf(params.get("gameRoleGender"));
        String gameRolePower = String.valueOf(params.get("gameRolePower"));
        String professionId= String.valueOf(params.get("professionId"));
        String profession= String.valueOf(params.get("profession")) ;
        String friendlist = String.valueOf(params.get("friendlist"));
        // Boolean.parseBoolean is true only for "true" in any letter case. A missing key becomes
        // "null" and yields false, as does a JSON value such as 1.
        boolean isCreate = Boolean.parseBoolean(String.valueOf(params.get("isCreate")));
        GameRoleInfo gameRoleInfo = new GameRoleInfo();

        gameRoleInfo.setGameRoleID(roleId);
        gameRoleInfo.setGameRoleName(roleName);
        gameRoleInfo.setGameUserLevel(level);
        gameRoleInfo.setServerID(serverId);
        gameRoleInfo.setServerName(serverName);
        gameRoleInfo.setGameBalance(balance);
        gameRoleInfo.setVipLevel(vipLevel);
        gameRoleInfo.setPartyName(partyName);
        gameRoleInfo.setRoleCreateTime(roleCreatetime);
        gameRoleInfo.setPartyId(partyId);
        gameRoleInfo.setPartyRoleId(partyRoleId);
        gameRoleInfo.setPartyRoleName(partyRoleName);
        gameRoleInfo.setGameRoleGender(gameRoleGender);
        gameRoleInfo.setGameRolePower(gameRolePower);
        gameRoleInfo.setProfessionId(professionId);
        gameRoleInfo.setProfession(profession);
        gameRoleInfo.setFriendlist(friendlist);
        // Sends the role data and the isCreate flag to the SDK; nothing is reported back to Lua.
        User.getInstance().setGameRoleInfo(activity, gameRoleInfo, isCreate);
    }

    // 支付方法
    public void  Pay(Activity activity, final String jsonMsg, int funId){

        // Same parsing rule as role reporting: an absent string field arrives as "null".
        Map<String, Object> params =  JsonUtil.jsonToMap(jsonMsg);
        String serverId = String.valueOf(params.get("serverId")) ;
        String serverName = String.valueOf(params.get("serverName")) ;
        String roleName = String.valueOf(params.get("roleName"));
        String roleId = String.valueOf(params.get("roleId"));
        String roleLevel = String.valueOf(params.get("level"));

        String vipLevel = String.valueOf(params.get("vipLevel"));
        String balance = String.valueOf(params.get("balance"));
        String partyName = String.valueOf(params.get("partyName"));
        String cpOrderID = String.valueOf(params.get("cpOrderID")) ;

        String goodsName = String.valueOf(params.get("goodsName")) ;
        // Integer.parseInt throws NumberFormatException when the value's text is not a plain
        // integer, for example "6.0" or "null" for a missing key. The exception ends the method
        // before pay is called.
        int count = Integer.parseInt(String.valueOf(params.get("count"))) ;

        // Same parsing rule as count; for example, "600" parses to 600 and "600.0" throws.
        int amount = Integer.parseInt(String.valueOf(params.get("amount"))) ;
        String goodsID = String.valueOf(params.get("goodsID"));

        String extrasParams = String.valueOf(params.get("extrasParams")) ;

        // Only a subset of the role fields set in SetGameRoleInfo is filled here.
        GameRoleInfo gameRoleInfo = new GameRoleInfo();    // 游戏角色信息

        gameRoleInfo.setServerID(serverId);   // 所在服务器ID

        gameRoleInfo.setServerName(serverName);  // 所在服务器名称

        gameRoleInfo.setGameRoleName(roleName);  // 玩家角色名

        gameRoleInfo.setGameRoleID(roleId);  // 玩家角色ID

        gameRoleInfo.setGameUserLevel(roleLevel);  // 玩家等级

        gameRoleInfo.setVipLevel(vipLevel);  // vip 等级

        gameRoleInfo.setGameBalance(balance);  // 游戏币余额

        gameRoleInfo.setPartyName(partyName);  // 工会，帮派，联盟，部落，家族等帮派名称

        // 订单信息

        OrderInfo orderInfo = new OrderInfo();

        orderInfo.setCpOrderID(cpOrderID);

        orderInfo.setGoodsName(goodsName);

        orderInfo.setCount(count);

        orderInfo.setAmount(amount);

        orderInfo.setGoodsID(goodsID);

        orderInfo.setExtrasParams(extrasParams);

        // 发起支付

        Payment.getInstance().pay(activity, orderInfo, gameRoleInfo);
    }

    // 退出游戏
    
    public void QuitGame(final Activity activity, final String jsonMsg, final int funId){

        // SDK 自带退出框时直接调用 SDK 退出，否则弹出游戏自己的确认框
        if (QuickSDK.getInstance().isShowExitDialog()) {

            // On success the ExitNotifier calls AppActivity.app_exit, so both branches end the app
            // the same way.
            Sdk.getInstance().exit(activity);

        }else {

            // Only the positive button exits. The negative button has no listener and just closes
            // the dialog, so the game keeps running and Lua gets no reply.
            new AlertDialog.Builder(activity).setTitle("退出").setMessage("是否退出游戏?")

                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            //退出游戏

                            Sdk.getInstance().exit(activity);
                        }
                    }).setNegativeButton("取消", null).show();

            }
    }

	 /**
	  * Each forwarder passes one activity lifecycle event unchanged to the SDK and keeps no state
	  * here.
	  */
	 protected static void onStart(Activity activity) {
        Sdk.getInstance().onStart(activity);
    }
    protected static void onRestart(Activity activity) {
        Sdk.getInstance().onRestart(activity);
    }
    protected static void onPause(Activity activity) {
        Sdk.getInstance().onPause(activity);
    }
	protected static void onResume(Activity activity) {
        Sdk.getInstance().onResume(activity);
    }
    protected static void onStop(Activity activity) {
        Sdk.getInstance().onStop(activity);
    }
    protected static void onDestroy(Activity activity) {
        Sdk.getInstance().onDestroy(activity);
    }
    /**
     * Unlike the other forwarders, only the intent is passed, with no activity.
     */
    protected static void onNewIntent(Intent intent) {
        Sdk.getInstance().onNewIntent(intent);
    }
    /**
     * The request code, result code and data go to the SDK unchanged.
     */
    protected static void onActivityResult(Activity activity, int requestCode, int resultCode,
                                           Intent data) {
    Sdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }



    /**
     * Builds each notifier and chains them onto the QuickSDK instance in one expression; initSDK
     * calls it once before SDK init.
     */
    private static void initQkNotifiers()
    {
        QuickSDK.getInstance()
                .setInitNotifier(new InitNotifier() {// SDK 初始化通知接口

                    @Override
                    public void onSuccess() {
                        // Set before replying, so a getSDKInitState call made from inside the Lua
                        // callback already sees true.
                        hasInitSuccess = true;

                        Map<String, Object> result = new HashMap<String, Object>();
                        result.put("result", "success");
                        result.put("reason", "初始化成功");
                        Interaction_Bridge.getInstance().javaCallBackLua(LUAFUNID_INITSDK, result);
                    }

                    @Override
                    public void onFailed(String error, String trace) {
                        Map<String, Object> result = new HashMap<String, Object>();
                        result.put("result", "failed");
                        result.put("reason", error);
                        // Only the error text reaches Lua; the trace argument is dropped.
                        Interaction_Bridge.getInstance().javaCallBackLua(LUAFUNID_INITSDK, result);
                    }

                })
                .setLoginNotifier(new LoginNotifier() {// 登陆 SDK 通知接口

                    @Override
                    public void onSuccess(UserInfo userInfo) {

                        // When userInfo is null, Lua gets no answer for this login request.
                        if (userInfo != null) {
                            // On success Lua receives the SDK user id, user name and token under
                            // userId, userName and authToken, beside result and reason.
                            WeakHashMap<String, Object> result = new WeakHashMap<>();
                            result.put("result", "success");
                            result.put("reason", "登录成功");
                            result.put("userId", userInfo.getUID());
                            result.put("userName", userInfo.getUserName());
                            result.put("authToken", userInfo.getToken());

                            Interaction_Bridge.getInstance().javaCallBackLua(LUAFUNID_LOGIN,result);
                            // Logged after Lua has been called, so the log line also marks that
                            // the callback was issued.
                            AppActivity.cclog("cclog", "QK登录返回");
                        }

                    }

                    @Override
                    public void onFailed(String error, String trace) {
                        WeakHashMap<String, Object> result = new WeakHashMap<>();
                        result.put("result", "failed");
                        result.put("reason", "登录失败");
                        // The fixed reason text goes under reason, and the SDK error string goes
                        // under message.
                        result.put("message", error);

                        Interaction_Bridge.getInstance().javaCallBackLua(LUAFUNID_LOGIN ,result);
                    }

                    @Override
                    public void onCancel() {
                        // A cancel also reports "failed"; Lua can tell it apart from a real
                        // failure only by the reason text, which carries no message key.
                        WeakHashMap<String, Object> result = new WeakHashMap<>();
                        result.put("result", "failed");
                        result.put("reason", "取消登陆");

                        Interaction_Bridge.getInstance().javaCallBackLua(LUAFUNID_LOGIN ,result);
                    }
                })
                .setLogoutNotifier(new LogoutNotifier() {// 登出 SDK 通知接口

                    @Override
                    public void onSuccess() {
                        // 登出后通知 Lua 走切换账号的逻辑
                        Map<String, Object> result = new HashMap<String, Object>();
                        result.put("result", "success");
                        result.put("reason", "用户点击悬浮按钮登出SDK");
                        // Lua is sent to its account-switch path after any SDK logout, whether
                        // started by LoginOut, SwitchAccount or the SDK's own floating button.
                        JavaCallLua_Bridge.javaCallLua(s_instance, "qk_switchAccount", result);
                    }

                    @Override
                    public void onFailed(String error, String trace) {
                    }
                })
                .setSwitchAccountNotifier(new SwitchAccountNotifier() {//切换账号 SDK 通知接口

                    @Override
                    public void onSuccess(UserInfo userInfo) {

                        // A switch reported with null userInfo is ignored. Otherwise Lua receives
                        // only result and reason, not the new user's details.
                        if (userInfo != null) {

                            Map<String, Object> result = new HashMap<String, Object>();
                            result.put("result", "success");
                            result.put("reason", "点击切换账号");

                            JavaCallLua_Bridge.javaCallLua(s_instance, "qk_switchAccount", result);
                        }

                    }

                    @Override
                    public void onFailed(String error, String trace) {
                    }

                    @Override
                    public void onCancel() {
                    }
                })
                .setPayNotifier(new PayNotifier() {// 支付 SDK 通知接口

                    @Override
                    public void onSuccess(String orderID, String cpOrderID,
                                          String extention) {
                    }
                    @Override
                    public void onFailed(String orderID, String error, String trace) {
                    }

                    @Override
                    public void onCancel(String cpOrderID) {

                    }

                }) .setExitNotifier(new ExitNotifier() {// SDK 退出通知接口

            @Override
            public void onSuccess() {
                // SDK 退出成功后退出游戏
                AppActivity.app_exit();
            }

            @Override
            public void onFailed(String error, String trace) {
            }
        });
    }






}
