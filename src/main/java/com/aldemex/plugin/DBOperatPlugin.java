/*
 * Keeps a local SQLite copy of repair work orders, rooms, categories and lookup lists for a
 * Cordova web front end. execute maps each action string to a method. Each method opens its own
 * DBHelper and database through the shared fields, runs its SQL and closes them. It then either
 * returns a value that execute sends to the callback, or answers the callback itself. insertLocal
 * reloads the tables from a server download and sets offlineStatus to '0'; local edits flag rows
 * with modifyFlag 'Y' and set it to '1'. uploadOfflineData sends flagged rows only at '1', then
 * clears the cached tables and sets '2'.
 */
package com.aldemex.plugin;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.aldemex.util.DBHelper;
import com.aldemex.util.HttpsClient;
import com.aldemex.util.AldemexUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBOperatPlugin extends CordovaPlugin{
    /**
     * Each constant holds the exact action string the JavaScript side passes to execute, where it
     * is compared with equals. Changing a value breaks the matching call on the web side, while
     * renaming only the Java constant does not.
     */
    private static final String SAVE_USER_INFO = "saveUserInfo";//保存用户信息
    private static final String GET_ACCOUNT = "getAccount";//获取账号信息
    private static final String DELETE_USER_INFO = "deleteUserInfo";//删除用户信息
    private static final String UPDATE_STATUS_ACTION = "updateStatusAction";//更新网络状态
    private static final String INSERT_LOCAL_ACTION = "insertLocalAction";//插入事务列表保存到本地数据库
    private static final String GET_HOUSEINFO_FROM_LOCAL = "getHouseInfoFromLocal";//获取房屋信息
    private static final String GET_HOUSEINFO_FROM_LOCAL2 = "getHouseInfoFromLocal2";//获取房屋信息2 空置房列表
    private static final String GET_ORDERINFO_FROM_LOCAL = "getOrderInfoFromLocal";//获取工单信息
    private static final String GET_ORDERINFO_FROM_LOCAL2 = "getOrderInfoFromLocal2";//获取工单信息
    private static final String GET_ORDERDETAIL_FROM_LOCAL = "getOrderDetailFromLocal";//获取工单信息
    private static final String GET_BUILD_LIST = "getBuildList";//查询数据库获取楼号列表
    private static final String GET_UTIL_LIST = "getUtilList";//查询数据库获取单元列表
    private static final String GET_ROOM_LIST = "getRoomList";//查询数据库，获取房间列表
    private static final String GET_TYPE_LIST = "getTypeList";//查询数据库，获取大类列表
    private static final String GET_TYPE_LIST2 = "getTypeList2";//查询数据库，获取小类列表
    private static final String GET_TYPE_LIST3 = "getTypeList3";//查询数据库，获取三级分类列表
    private static final String GET_CUS_INFO = "getCusInfo";//查询数据库，获取业主信息
    private static final String UPDATE_VACANCYDATE = "updateHouseVacancyDate";//更新房间的空置时间
    private static final String SAVE_ORDER_INFO = "saveOrderInfo";//保存工单信息
    /**
     * The action string is spelled savaAppoint; callers must send that exact spelling, not the
     * constant's name.
     */
    private static final String SAVE_APPOINTTIME = "savaAppoint";//保存预约维修时间
    private static final String UPLOAD_OFFLINE_DATA = "uploadOfflineData";//上传离线数据
    private static final String GET_OFFLINE_STATUS = "getOfflineStatus";//获取离线数据状态
    private static final String SAVE_PICTIME = "saveAppointedPic";//保存工单图片
    private static final String GET_THEME = "getTheme";//获取主题
    private static final String SAVE_CHECKRESULT = "saveCheckResult";//保存复核结果
    private static final String SAVE_SIGNPIC = "saveSignPic";//保存客户签名
    private static final String CHANGE_CLASS = "changeClassfic";//更改大类
    private static final String GET_PROCESS = "getProcess";//获取处理过程
    private static final String CONSULT_FINISH = "consultFinish";//由工单部咨询投诉家园完成
    private static final String COMPLAIN_FINISH = "complainFinish";//由工单部投诉完成
    private static final String GET_ZRF_SGF_LIST = "getZRForSGFList";//获取责任方施工方维修人
    private static final String UPDATE_IF_SEND = "updateIfSend";//更新推客服的标志位
    private static final String SAVE_VISITED_INFO = "saveVisitedInfo";//保存回访信息
    private static final String GET_TEXT_LIST = "getTextList";//获取维修方案列表
    private static final String SAVE_PROCESS = "saveProcess";//保存处理过程
    private static final String GET_AMB_LIST = "getAmbList";//获取客户大使列表
    private static final String PUSH_TO_AMB = "pushToAmb";//转给客户大使
    private static final String CHECK_APPOINT_ORDER = "checkAppointOrderList";//获取是否有预约单
    private static final String GET_APP_ORDER_LIST = "getAppointOrderList";//获取预约单列表
    private static final String GETSMSMODEL = "getSmsModel";//获取短信模板
    private static final String GETROOMINFO = "getRoomInfo";//查询房间的楼号和单元
    private static final String GET_PROJECT_INFO = "getProjectInfo";//获取用户多项目信息
    private static final String IF_DOWNLOAD = "ifDownload";//判断是否有离线数据
    private static final String SER_COUNT_ACTION = "setOrderCount";//查询四个统计工单数量
    /**
     * These two action strings use lowercase words joined by underscores, unlike the camel-case
     * ones above, and callers must match them exactly.
     */
    private static final String DELETE_LOCAL_IMAGE_ACTION = "delete_image_local";//删除本地数据库和列表中的图片
    private static final String ADD_LOCAL_IMAGE_ACTION = "add_image_local";//添加本地数据库和列表中的图片

	/**
	 * Set at the start of every execute call and read by the methods that answer the web side
	 * themselves, so those methods always reply on the callback of the call being handled.
	 */
	CallbackContext callbackContext;
    /**
     * dbHelper, db and cur are shared by all methods: each method assigns fresh objects to them
     * and closes them before returning. Code that needs a second cursor or connection while these
     * are in use keeps it in a local variable instead, as getRoomId, getOrderDetail and
     * getTextList do, so the caller's objects are not replaced underneath it.
     */
    private DBHelper dbHelper = null;
    private SQLiteDatabase db = null;
    private Cursor cur = null;

	@SuppressWarnings("deprecation")
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stored before dispatch because several handlers call success on the field rather than
        // returning a value to this method.
        this.callbackContext = callbackContext;
        // Stays false only when no branch matches, which lets Cordova treat the action as unknown.
        // Every matching branch reports true, except INSERT_LOCAL_ACTION, which passes on
        // insertLocal's result, and GET_ACCOUNT, whose helper always returns true.
        boolean isSucess = false;
        if(SAVE_USER_INFO.equals(action)){//保存用户信息
            // Arguments arrive by position: account, user name, password, project name, project
            // id, the download address, the online flag and the role type. The sixth value goes to
            // updateApkUrl, and the seventh is stored as netStatus.
            String account = args.getString(0);
            String username = args.getString(1);
            String password = args.getString(2);
            String projectName = args.getString(3);
            String projectId = args.getString(4);
            String notifyUrl = args.getString(5);
            String ifOnline = args.getString(6);
            String roleType = args.getString(7);
            // saveUserInfo runs first because switching to a different account deletes apk_url
            // along with other tables; calling updateApkUrl afterwards means the new address
            // survives that wipe. No explicit result is sent to the callback for this action.
            saveUserInfo(account,username,password,projectName,projectId,ifOnline,roleType);
            updateApkUrl(notifyUrl);
            isSucess = true;
        }else if(GET_ACCOUNT.equals(action)){
            // getAccount sends the stored user row to the callback itself.
            isSucess = getAccount();
        }else if(DELETE_USER_INFO.equals(action)){
            // Clears the local tables before stopping the push service, then removes JPush
            // notifications and cancels every notification this app has posted through
            // NotificationManager. No result is sent to the callback for this action.
            deleteUserInfo();
            JPushInterface.stopPush(cordova.getActivity());
            JPushInterface.clearAllNotifications(cordova.getActivity());
            NotificationManager nm = (NotificationManager) cordova.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
            isSucess = true;
        }else if(UPDATE_STATUS_ACTION.equals(action)){
            // status is written to userinfo.netStatus for the matching account; this branch sends
            // nothing to the callback.
            String status = args.getString(0);
            String account = args.getString(1);
            updateStatusFunc(status,account);
            isSucess = true;
        }else if(INSERT_LOCAL_ACTION.equals(action)){
            // The first argument must be a JSON array of download packages; insertLocal answers
            // the callback with "true" or "false" itself.
            JSONArray arr = args.getJSONArray(0);
            isSucess = insertLocal(arr);
        }else if(GET_HOUSEINFO_FROM_LOCAL.equals(action)){
            // The four ids narrow the room scope from project down to room. An empty string at any
            // level stops the narrowing there, as getRoomId shows.
            String projectIdChoosed = args.getString(0);
            String buildIdChoosed = args.getString(1);
            String unitIdChoosed = args.getString(2);
            String roomIdChoosed = args.getString(3);
            
            // getHouseInfo returns its array and the callback receives it here, unlike
            // getHouseInfo2 below, which sends its own list.
            callbackContext.success(getHouseInfo(projectIdChoosed,buildIdChoosed,unitIdChoosed,roomIdChoosed));
            isSucess = true;
        }else if(GET_HOUSEINFO_FROM_LOCAL2.equals(action)){
            String projectIdChoosed = args.getString(0);
            String buildIdChoosed = args.getString(1);
            String unitIdChoosed = args.getString(2);
            String roomIdChoosed = args.getString(3);
            getHouseInfo2(projectIdChoosed,buildIdChoosed,unitIdChoosed,roomIdChoosed);
            isSucess = true;
        }else if(GET_ORDERINFO_FROM_LOCAL.equals(action)){
            // Takes no arguments; the list covers every cached order that passes getOrderInfo2's
            // status filter, with no room or account filter.
            getOrderInfo2();
            isSucess = true;
        }else if(GET_ORDERINFO_FROM_LOCAL2.equals(action)){
            // requestType and orderStatus are parenthesised, quoted lists such as ('11','12');
            // getOrderInfo3 splits them into bound parameters.
            String requestType = args.getString(0);
            String orderStatus = args.getString(1);
            String roomId = args.getString(2);
            getOrderInfo3(requestType,orderStatus,roomId);
            isSucess = true;
        }else if(GET_ORDERDETAIL_FROM_LOCAL.equals(action)){
            // getOrderDetail sends the detail object itself, which is an empty object when the id
            // is not cached.
            String orderId = args.getString(0);
            getOrderDetail(orderId);
            isSucess = true;
        }else if(GET_BUILD_LIST.equals(action)){
            // The build, unit and room lists feed cascading pickers: each call takes the id chosen
            // at the level above.
            String projectID = args.getString(0);
            callbackContext.success(getBuildList(projectID));
            isSucess = true;
        }else if(GET_UTIL_LIST.equals(action)){
            String buildID = args.getString(0);
            callbackContext.success(getUtilList(buildID));
            isSucess = true;
        }else if(GET_ROOM_LIST.equals(action)){
            String utilID = args.getString(0);
            callbackContext.success(getRoomList(utilID));
            isSucess = true;
        }else if(GET_TYPE_LIST.equals(action)){
            // The three type lists read question_table at levels '11', '12' and '13'; the second
            // and third take the parent id chosen at the previous level.
            callbackContext.success(getTypeList());
            isSucess = true;
        }else if(GET_TYPE_LIST2.equals(action)){
            String typeId = args.getString(0);
            callbackContext.success(getTypeList2(typeId));
            isSucess = true;
        }else if(GET_TYPE_LIST3.equals(action)){
            String typeId = args.getString(0);
            callbackContext.success(getTypeList3(typeId));
            isSucess = true;
        }else if(GET_CUS_INFO.equals(action)){
            String roomId = args.getString(0);
            callbackContext.success(getCusInfo(roomId));
            isSucess = true;
        }else if(UPDATE_VACANCYDATE.equals(action)){
            // A second argument of "1" records the room as abnormal; any other value records it as
            // normal.
            String roomId = args.getString(0);
            String ifNormal = args.getString(1);
            callbackContext.success(updateHouseVacancyDate(roomId,ifNormal));
            isSucess = true;
        }else if(SAVE_ORDER_INFO.equals(action)){
            // The map keys must match the names saveOrderInfo reads, and the twelve values come in
            // this fixed argument order.
            HashMap<String, String> infoMap = new HashMap<String, String>();
            infoMap.put("roomId", args.getString(0));
            infoMap.put("requestName", args.getString(1));
            infoMap.put("requestTele", args.getString(2));
            infoMap.put("manageType", args.getString(3));
            infoMap.put("emerdegreenId", args.getString(4));
            infoMap.put("classifyId", args.getString(5));
            infoMap.put("questionThem", args.getString(6));
            infoMap.put("questionDesc", args.getString(7));
            infoMap.put("account", args.getString(8));
            infoMap.put("userName", args.getString(9));
            infoMap.put("hitchId", args.getString(10));
            infoMap.put("rulesId", args.getString(11));
            callbackContext.success(saveOrderInfo(infoMap));
            isSucess = true;
        }else if(SAVE_APPOINTTIME.equals(action)){
            // The first argument may hold several order ids joined by commas. Each of them gets
            // the same booking time and its own process row.
            String OrderIdStr = args.getString(0);
            String appointWorkStr = args.getString(1);
            String operateTime = args.getString(2);
            String manageAction = args.getString(3);
            String managePer = args.getString(4);
            saveAppointTime(OrderIdStr,appointWorkStr,operateTime,manageAction,managePer);
            isSucess = true;
        }else if(UPLOAD_OFFLINE_DATA.equals(action)){
            // The returned text is "true" or a message saying that nothing needed uploading or
            // what failed, and it is sent as the callback result.
            String account = args.getString(0);
            String imageUploadURL = args.getString(1);
            callbackContext.success(uploadOfflineData(account,imageUploadURL));
            isSucess = true;
        }else if(GET_OFFLINE_STATUS.equals(action)){
            callbackContext.success(getOfflineStatus());
            isSucess = true;
        }else if(SAVE_PICTIME.equals(action)){
            // manageDesc is taken from index 5 and managePer from index 6, the reverse of the
            // order in which they are declared. Both are passed to savePicUrl in its own parameter
            // order.
            String imageUrl = args.getString(0);
            args.getString(1);
            String orderId = args.getString(2);
            String manageTime = args.getString(3);
            String manageAction = args.getString(4);
            String managePer = args.getString(6);
            String manageDesc = args.getString(5);
            savePicUrl(imageUrl,orderId,manageTime,manageAction,manageDesc,managePer);
            isSucess = true;
        }else if(GET_THEME.equals(action)){
            callbackContext.success(getThemeList());
            isSucess = true;
        }else if(SAVE_CHECKRESULT.equals(action)){
            // The argument order differs from saveCheckResult's parameter order: orderId arrives
            // last but is passed third. manageAction decides which branch saveCheckResult takes.
            String picAfter = args.getString(0);
            String picSign = args.getString(1);
            String manageAction = args.getString(2);
            String desc = args.getString(3);
            String manageTime = args.getString(4);
            String managePer = args.getString(5);
            String orderId = args.getString(6);
            saveCheckResult(picAfter,picSign,orderId,manageTime,manageAction,desc,managePer);
            isSucess = true;
        }else if(SAVE_SIGNPIC.equals(action)){
            String signImage = args.getString(0);
            String orderId = args.getString(1);
            String currentTime = args.getString(2);
            String manageAction = args.getString(3);
            String managePer = args.getString(4);
            saveSign(signImage,orderId,currentTime,manageAction,managePer);
            isSucess = true;
        }else if(CHANGE_CLASS.equals(action)){
            String orderId = args.getString(0);
            String classId = args.getString(1);
            String hitchId = args.getString(2);
            String rulesId = args.getString(3);
            changeClassId(orderId,classId,hitchId,rulesId);
            isSucess = true;
        }else if(GET_PROCESS.equals(action)){
            // getProcess returns the order's history newest first, and the callback receives it
            // here.
            String orderId = args.getString(0);
            callbackContext.success(getProcess(orderId));
            isSucess = true;
        }else if(CONSULT_FINISH.equals(action)){
            // finishConsult reports to the callback itself. remark becomes both the close
            // description and the process row's text.
            String orderId = args.getString(0);
            String managePer = args.getString(1);
            String currentTime = args.getString(2);
            String remark = args.getString(3);
            String manageAction = args.getString(4);
            finishConsult(orderId,managePer,currentTime,remark,manageAction);
            isSucess = true;
        }else if(COMPLAIN_FINISH.equals(action)){
            // finishComplain takes managePer before completeTime, the reverse of the argument
            // order here. A type of "2" only marks the complaint complete, while any other value
            // closes the order.
            String orderId = args.getString(0);
            String completeTime = args.getString(1);
            String type = args.getString(2);
            String managePer = args.getString(3);
            finishComplain(orderId,managePer,completeTime,type);
            isSucess = true;
        }else if(GET_ZRF_SGF_LIST.equals(action)){
            String projectId = args.getString(0);
            callbackContext.success(getZRForSGFList(projectId));
            isSucess = true;
        }else if(UPDATE_IF_SEND.equals(action)){
            String orderId = args.getString(0);
            callbackContext.success(updateIfSend(orderId));
            isSucess = true;
        }else if(SAVE_VISITED_INFO.equals(action)){
            // Keys must match those saveVisitedInfo reads; imagesUrl is appended to the order's
            // handling photo list there.
            HashMap<String, String> infoMap = new HashMap<String, String>();
            infoMap.put("orderId", args.getString(0));
            infoMap.put("dutyperId", args.getString(1));
            infoMap.put("conperId", args.getString(2));
            infoMap.put("time", args.getString(3));
            infoMap.put("title", args.getString(4));
            infoMap.put("desc", args.getString(5));
            infoMap.put("imagesUrl", args.getString(6));
            infoMap.put("account", args.getString(7));
            infoMap.put("opTime", args.getString(8));
            callbackContext.success(saveVisitedInfo(infoMap));
            isSucess = true;
        }else if(GET_TEXT_LIST.equals(action)){
            callbackContext.success(getTextList());
            isSucess = true;
        }else if(SAVE_PROCESS.equals(action)){
            // title comes from index 2 and operateTime from index 3, so the locals are declared
            // out of argument order. flag becomes the process row's action code.
            String orderId = args.getString(0);
            String account = args.getString(1);
            String operateTime = args.getString(3);
            String title = args.getString(2);
            String flag = args.getString(4);
            String imageUrl = args.getString(5);
            saveProcess(orderId,account,operateTime,title,flag,imageUrl);
            isSucess = true;
        }else if(GET_AMB_LIST.equals(action)){
            callbackContext.success(getAmbList());
            isSucess = true;
        }else if(PUSH_TO_AMB.equals(action)){
            // pushToAmb reads these keys and uppercases the account before storing it.
            HashMap<String, String> infoMap = new HashMap<String, String>();
            infoMap.put("orderId", args.getString(0));
            infoMap.put("text", args.getString(1));
            infoMap.put("account", args.getString(2));
            infoMap.put("ambId", args.getString(3));
            callbackContext.success(pushToAmb(infoMap));
            isSucess = true;
        }else if(CHECK_APPOINT_ORDER.equals(action)){
            // checkAppointOrderList and getAppointOrderList apply the same room and status filter,
            // so the count returned by the first matches the length of the list returned by the
            // second.
            String roomId = args.getString(0);
            callbackContext.success(checkAppointOrderList(roomId));
            isSucess = true;
        }else if(GET_APP_ORDER_LIST.equals(action)){
            String roomId = args.getString(0);
            callbackContext.success(getAppointOrderList(roomId));
            isSucess = true;
        }else if(GETSMSMODEL.equals(action)){
            // type selects the template row by messageId and also chooses the set of placeholder
            // replacements applied to it.
            String project = args.getString(0);
            String problem = args.getString(1);
            String appointTime = args.getString(2);
            String type = args.getString(3);
            String roomName = args.getString(4);
            callbackContext.success(getSmsModel(project,problem,appointTime,type,roomName));
            isSucess = true;
        }else if(GETROOMINFO.equals(action)){
            String roomId = args.getString(0);
            callbackContext.success(getRoomInfo(roomId));
            isSucess = true;
        }else if(GET_PROJECT_INFO.equals(action)){
            // getProjectInfo and ifDownData take no arguments and read only locally stored data.
            callbackContext.success(getProjectInfo());
            isSucess = true;
        }else if(IF_DOWNLOAD.equals(action)){
            callbackContext.success(ifDownData());
            isSucess = true;
        }else if(SER_COUNT_ACTION.equals(action)){
            // Takes the same three arguments as GET_ORDERINFO_FROM_LOCAL2 and counts the same
            // rows; getOrderCount sends the counts itself.
            String requestType = args.getString(0);
            String orderStatus = args.getString(1);
            String roomId = args.getString(2);
            getOrderCount(requestType,orderStatus,roomId);
            isSucess = true;
        }else if(DELETE_LOCAL_IMAGE_ACTION.equals(action)){
            // The url must contain a '?'. deleteHistoryImage matches only the part before it
            // against stored paths and answers "true" when the order row exists.
            String orderId = args.getString(0);
            String manageTime = args.getString(1);
            String url = args.getString(2);
            String flag = deleteHistoryImage(orderId,manageTime,url);
            callbackContext.success(flag);
            isSucess = true;
        }else if(ADD_LOCAL_IMAGE_ACTION.equals(action)){
            // A flag of "11", "12" or "13" chooses which photo list of the order receives url. The
            // returned "true" or "false" tells whether the order row was found.
            String orderId = args.getString(0);
            String manageTime = args.getString(1);
            String url = args.getString(2);
            String flag = args.getString(3);
            String managePer = args.getString(4);
            String flag2 = addHistoryImage(orderId,manageTime,url,flag,managePer);
            callbackContext.success(flag2);
            isSucess = true;
        }
        
        return isSucess;
    }

    /*
     * function_name：addHistoryImage
     * function：给工单添加一张图片，写入处理过程并追加到对应的图片字段
     */
    public String addHistoryImage(String orderId,String manageTime,String url,String flag,String manageper) {
        // The flag drives two choices together: the process action code and the photo column that
        // grows. "11" appends to beforePhotoLoc with action "23", "12" appends to
        // orderManagePhotoLoc with "22", and "13" appends to afterPhotoLoc with "25". Any other
        // flag inserts a process row with an empty action and leaves every column as it was.
        // Errors are printed and leave the result "false".
        String returnFlag = "false";
        String insertProcessSql = "";
        String manageAction = "";
        dbHelper = new DBHelper(cordova.getActivity());
        db = dbHelper.getWritableDatabase();
        
        try {
            if(flag.equals("11"))
                manageAction = "23";
            else if(flag.equals("12"))
                manageAction = "22";
            else if(flag.equals("13"))
                manageAction = "25";
            // 插入处理过程
            insertProcessSql = "INSERT INTO process (orderId,manageAction,manageDesc,manageTime,managePhoto,managePer,manageNode,modifyFlag) VALUES (?,?,?,?,?,?,?,?)";
            // The process row is written before the order is looked up, so it exists even when the
            // order is missing. Its modifyFlag "Y" puts it in the set uploadOfflineData sends.
            db.execSQL(insertProcessSql,new String[]{orderId,manageAction,"",manageTime,url,manageper,"12","Y"});
            
            // 查询工单图片信息并更新
            String addImageFromOrderSql = "select beforePhotoLoc, orderManagePhotoLoc, afterPhotoLoc, cusSatisfiedLoc from order_list where orderId = ?";
            cur = db.rawQuery(addImageFromOrderSql, new String[]{orderId});
            if(cur.moveToNext()){
                String beforeLoc = cur.getString(cur.getColumnIndex("beforePhotoLoc"));
                String manageLoc = cur.getString(cur.getColumnIndex("orderManagePhotoLoc"));
                String afterLoc = cur.getString(cur.getColumnIndex("afterPhotoLoc"));
                String cusLoc = cur.getString(cur.getColumnIndex("cusSatisfiedLoc"));
                
                // Each list keeps a trailing comma after every entry: "a.jpg," with url "b.jpg"
                // becomes "a.jpg,b.jpg,". Readers that split on commas drop the empty tail.
                if(flag.equals("11")){
                    beforeLoc = beforeLoc + url + ",";
                }else if(flag.equals("12")){
                    manageLoc = manageLoc + url + ",";
                }else if(flag.equals("13")){
                    afterLoc = afterLoc + url + ",";
                }
                // All four columns are written back, unchanged ones included. modifyFlag "Y" makes
                // uploadOfflineData send the whole order again.
                String updateImageFromOrderSql = "update order_list set beforePhotoLoc = ? , orderManagePhotoLoc = ? , afterPhotoLoc = ? , cusSatisfiedLoc = ?, modifyFlag = 'Y'  where orderId = ?";
                db.execSQL(updateImageFromOrderSql,new String[]{beforeLoc,manageLoc,afterLoc,cusLoc,orderId});
                returnFlag = "true";
            }else{
                returnFlag = "false";
            }
            // Runs whether or not the order row was found, so the next upload check sees pending
            // changes either way.
            db.execSQL("update offlineStatus set status = '1'");
            cur.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        dbHelper.close();
        return returnFlag;
    }

    /*
     * function_name：deleteHistoryImage
     * function_description：根据选中的工单和选择框数据删除本地数据库中对应的图片信息
     */
    public String deleteHistoryImage(String orderId,String manageTime,String url) {
        // Removes one image from the process row recorded at manageTime and from the order's photo
        // lists. For example, a stored list "p/a.jpg,p/b.jpg" and url "p/a.jpg?v=2" give the key
        // "p/a.jpg". Replacing it leaves ",p/b.jpg", which dealImageUrl turns into "p/b.jpg".
        dbHelper = new DBHelper(cordova.getActivity());
        db = dbHelper.getWritableDatabase();
        String returnFlag = "";
        String imageUrl = url.substring(0,url.indexOf("?"));
        
        // 更新处理过程中图片信息
        String selectImageFromProcessSql = "select managePhoto from process where orderId = ? and manageTime = ?";
        cur = db.rawQuery(selectImageFromProcessSql,new String[]{orderId,manageTime});
        // Only the first process row for this order and time is checked. When its photo list lacks
        // the image, the row is left untouched.
        if(cur.moveToNext()){
            String processPhoto = cur.getString(cur.getColumnIndex("managePhoto"));
            if(processPhoto.indexOf(imageUrl) != -1){
                processPhoto = processPhoto.replace(imageUrl, "");
                processPhoto = dealImageUrl(processPhoto);
                String updateImageFromProcessSql = "update process set managePhoto = ?  where orderId = ? and manageTime = ?";
                db.execSQL(updateImageFromProcessSql,new String[]{processPhoto,orderId,manageTime});
            }
        }
        cur.close();
        
        // 更新工单中图片信息
        String selectImageFromOrderSql = "select beforePhotoLoc, orderManagePhotoLoc, afterPhotoLoc, cusSatisfiedLoc from order_list where orderId = ?";
        cur = db.rawQuery(selectImageFromOrderSql,new String[]{orderId});
        // The else-if chain edits only the first column containing the image, checked in the order
        // before, handling, after, customer. A path kept in two lists is removed from the first
        // one only.
        if(cur.moveToNext()){
            String beforeLoc = cur.getString(cur.getColumnIndex("beforePhotoLoc"));
            String manageLoc = cur.getString(cur.getColumnIndex("orderManagePhotoLoc"));
            String afterLoc = cur.getString(cur.getColumnIndex("afterPhotoLoc"));
            String cusLoc = cur.getString(cur.getColumnIndex("cusSatisfiedLoc"));
            if(beforeLoc.contains(imageUrl)){
                beforeLoc = beforeLoc.replace(imageUrl, "");
                beforeLoc = dealImageUrl(beforeLoc);
            }else if(manageLoc != null && manageLoc.contains(imageUrl)){
                manageLoc = manageLoc.replace(imageUrl, "");
                manageLoc = dealImageUrl(manageLoc);
            }else if(afterLoc != null && afterLoc.contains(imageUrl)){
                afterLoc = afterLoc.replace(imageUrl, "");
                afterLoc = dealImageUrl(afterLoc);
            }else if(cusLoc != null && cusLoc.contains(imageUrl)){
                cusLoc = cusLoc.replace(imageUrl, "");
                cusLoc = dealImageUrl(cusLoc);
            }
            // The order is rewritten and flagged for upload even when no list contained the image.
            String updateImageFromOrderSql = "update order_list set beforePhotoLoc = ? , orderManagePhotoLoc = ? , afterPhotoLoc = ? , cusSatisfiedLoc = ? , modifyFlag = 'Y'  where orderId = ?";
            db.execSQL(updateImageFromOrderSql,new String[]{beforeLoc,manageLoc,afterLoc,cusLoc,orderId});
            returnFlag = "true";
        }else{
            returnFlag = "false";
        }
        cur.close();
        // The pending-upload status is set after the cursor is closed, regardless of whether the
        // order existed.
        db.execSQL("update offlineStatus set status = '1'");
        db.close();
        dbHelper.close();
        
        return returnFlag;
    }
    
    /*
     * function_name：dealImageUrl
     * function：去掉删除图片后留下的多余逗号
     */
    public String dealImageUrl(String url){
        // Tidies a comma list after a path has been cut out of it. A leading comma is dropped, so
        // ",b.jpg" becomes "b.jpg". Doubled commas collapse: replace handles every ",," in one
        // pass, so "a.jpg,,c.jpg" becomes "a.jpg,c.jpg". Each test reads the untouched argument,
        // so when more than one applies, only the last assignment is returned.
        String url2 = url;
        if(url.indexOf(",") == 0)
            url2 = url.substring(1);
        if(url.indexOf(",") == url.length())
            url2 = url.substring(0,url.length()-2);
        if(url.indexOf(",,") != -1)
            url2 = url.replace(",,", ",");
        return url2;
    }
        
    /*
    * function_name：ifDownData
    * @return:返回字符串数据
    */
    public String ifDownData() {
        // Answers "1" when offlineStatus has no row or its status is "2". Any other status gives
        // "0", including "0" right after a download and "1" after local edits. Only the first row
        // is read, and SQL errors are printed and leave the answer "1".
        String result = "1";
        dbHelper = new DBHelper(cordova.getActivity());
        db = dbHelper.getWritableDatabase();
        String sql = "select status from offlineStatus";
        try {
        cur = db.rawQuery(sql, null);
            if (cur.moveToNext()) {
                String status = cur.getString(cur.getColumnIndex("status"));
                if(!status.equals("2"))
                    result = "0";
            }
            cur.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        db.close();
        dbHelper.close();
        return result;
    }

    /*
    * function_name：getRoomInfo
    * function:获取房间所在的楼号和单元
    * @return:返回json对象
    */
    public JSONObject getRoomInfo(String roomId) {
        // Returns the build and unit of the first houseInfo row for the room, or an empty object
        // when the room is not cached.
        JSONObject object = new JSONObject();
        dbHelper = new DBHelper(cordova.getActivity());
        db = dbHelper.getWritableDatabase();
        String sql = "select buildId,unitId from houseInfo where roomId = ?";
        try {
        cur = db.rawQuery(sql, new String[] { roomId });
            if (cur.moveToNext()) {
                String buildId = cur.getString(cur.getColumnIndex("buildId"));
                String unitId = cur.getString(cur.getColumnIndex("unitId"));
                object.put("buildId",buildId);
                object.put("unitId",unitId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cur.close();
        db.close();
        dbHelper.close();
        return object;
    }

    /*
    * function_name：getSmsModel
    * function:根据模板类型和主题以及时间等，获取组装后的模板信息
    * @return:返回短信内容
    */
    public String getSmsModel(String project, String problem, String appointTime,String type,String roomName) {
        // Looks up the template text first and closes the database before substituting, since the
        // replacements need no further queries. When no template matches, content is empty and
        // every replacement works on the empty string.
        String content = "";
        dbHelper = new DBHelper(cordova.getActivity());
        db = dbHelper.getWritableDatabase();
        String sql = "select messageContent from smsModel where messageId = ?";
        cur = db.rawQuery(sql,new String[]{type});
        if(cur.moveToNext()){
            content = cur.getString(cur.getColumnIndex("messageContent"));
        }
        cur.close();
        db.close();
        dbHelper.close();
        // Replacements are literal, replace every occurrence and run in the listed order. With
        // type "M2", the template "room: problem at appoint", roomName "3-101", problem "leak" and
        // appointTime "9:00" yield "3-101: leak问题 at 9:00", followed by the project and the
        // suffix. M3 and M4 blank every "tel", and other types return the template unchanged.
        if(type.equals("M1")){
            content = content.replace("APPOINTMENT_GO_DATE", appointTime);
            content = content + project + "保修中心";
        }else if(type.equals("M2")){
            content = content.replace("room", roomName);
            content = content.replace("problem", problem + "问题");
            content = content.replace("appoint", appointTime);
            content = content + project + "保修中心";
        }else if(type.equals("M3")){
            content = content.replace("pro", project);
            content = content.replace("tel", "");
        }else if(type.equals("M4")){
            content = content.replace("tel", "");
        }
        return content;
    }

    /*
    * function_name：saveProcess
    * function:客户大使保存处理过程
    */
    public void saveProcess(String orderId, String account, String operateTime,String title,String flag,String imageUrl) {
        // Adds imageUrl to the order's handling photo list and records a process row whose action
        // code is flag and whose text is title. The new path is joined with a comma: "x.jpg" plus
        // "y.jpg" gives "x.jpg,y.jpg". An empty value, or no order row, gives just "y.jpg". The
        // callback receives "true", or "false" if any step throws.
        String process = "";
        String sql = "";
        String sql2 = "";
        String orderManagePhotoLoc = "";
        try {
            dbHelper = new DBHelper(cordova.getActivity());
            db = dbHelper.getWritableDatabase();
            sql = "select orderManagePhotoLoc from order_list where orderId = ?";
            cur = db.rawQuery(sql, new String[] { orderId });
            if (cur.moveToNext()) {
                orderManagePhotoLoc = cur.getString(cur.getColumnIndex("orderManagePhotoLoc"));
            }
            if (!"".equals(orderManagePhotoLoc)){
                orderManagePhotoLoc = orderManagePhotoLoc + "," + imageUrl;
            }else{
                orderManagePhotoLoc = orderManagePhotoLoc + imageUrl;
            }
            sql2 = "update order_list set modifyFlag = 'Y',orderManagePhotoLoc=? where orderId = ?";
            // The order is updated before the process row is inserted, and both carry modifyFlag
            // "Y" so the next upload includes them.
            db.execSQL(sql2, new String[] { orderManagePhotoLoc,orderId });
            sql = "INSERT INTO process (orderId,manageAction,manageDesc,manageTime,managePhoto,managePer,manageNode,modifyFlag)VALUES (?,?,?,?,?,?,?,?)";
            db.execSQL(sql, new String[] { orderId, flag, title, operateTime,imageUrl,account,"12","Y"});
            
            db.execSQL("update offlineStatus set status = '1'");
            process = "true";
            callbackContext.success(process);
        } catch (Exception e) {
            Log.e("login", "获取处理过程出错.", e);
            // The early return still runs the finally block, so the cursor and database are closed
            // on failure too.
            callbackContext.success("false");
            return;
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /*
    * function_name：finishConsult
    * function:由工单部处理咨询完成，关闭工单
    */
    public void finishConsult(String orderId, String managePer, String currentTime,String remark,String manageAction) {
        // Closes the order. orderManageStatus '17' removes it from getOrderInfo2 and getHouseInfo,
        // which skip that status. closeType '11' differs from the '13' and '12' written by the
        // complaint and signature closes. The remark is stored both as the close description and
        // as the process row's text.
        dbHelper = new DBHelper(cordova.getActivity());
        db = dbHelper.getWritableDatabase();
        // 更新工单状态
        String updateOrderSql = "update order_list set modifyFlag = 'Y',orderManageStatus = '17',orderStatus = '13',closeType = '11',closeDate=?,closeDesc=?,closePer=? where orderId = ?";
        db.execSQL(updateOrderSql,new String[]{currentTime,remark,managePer,orderId});
        String insertfinishSql = "INSERT INTO process (orderId,manageAction,manageDesc,manageTime,managePhoto,managePer,manageNode,modifyFlag)VALUES (?,?,?,?,?,?,?,?)";
        db.execSQL(insertfinishSql,new String[]{orderId,manageAction,remark,currentTime,"",managePer,"12","Y"});
        
        db.execSQL("update offlineStatus set status = '1'");
        db.close();
        dbHelper.close();
        callbackContext.success("true");
    }

    /*
    * function_name：finishComplain
    * function:由工单部处理投诉完成
    */
    public void finishComplain(String orderId, String managePer, String completeTime,String type) {
        dbHelper = new DBHelper(cordova.getActivity());
        db = dbHelper.getWritableDatabase();
        String updateOrderSql = "";
        String insertfinishSql = "";
        // A type of "2" keeps the order open and only sets reComplainComplete to '11' with process
        // action "35"; getOrderInfo3 and getOrderCount then list it again, since they exclude only
        // '12'. Any other type closes it with closeType '13', an empty description and action
        // "32".
        if (type.equals("2")) {
            // 更新工单状态为完成
            updateOrderSql = "update order_list set modifyFlag = 'Y',reComplainComplete = '11' where orderId = ?";
            db.execSQL(updateOrderSql, new String[] { orderId });
            // 更新处理过程
            insertfinishSql = "INSERT INTO process (orderId,manageAction,manageDesc,manageTime,managePhoto,managePer,manageNode,modifyFlag)VALUES (?,?,?,?,?,?,?,?)";
            db.execSQL(insertfinishSql, new String[] { orderId, "35", "",completeTime, "", managePer, "12", "Y" });
        } else {
            // 关闭工单
            updateOrderSql = "update order_list set modifyFlag = 'Y',orderManageStatus = '17',orderStatus = '13',closeType = '13',closeDate=?,closeDesc='',closePer=? where orderId = ?";
            db.execSQL(updateOrderSql,new String[] { completeTime, managePer,orderId });
            // 更新处理过程
            insertfinishSql = "INSERT INTO process (orderId,manageAction,manageDesc,manageTime,managePhoto,managePer,manageNode,modifyFlag)VALUES (?,?,?,?,?,?,?,?)";
            db.execSQL(insertfinishSql, new String[] { orderId, "32", "",completeTime, "", managePer, "12", "Y" });
        }
        
        db.execSQL("update offlineStatus set status = '1'");
        db.close();
        dbHelper.close();
        callbackContext.success("true");
    }

    /*
    * function_name：getProcess
    * function:查看走单
    * @return:返回json-列表数据
    */
    public JSONArray getProcess(String orderId) {
        // Builds the order's history newest first. manageTime is sorted as text, which matches
        // time order when every row uses the same fixed-width layout such as "yyyy-MM-dd
        // HH:mm:ss". Each stored action code is turned into a display name by getActionName, and
        // managePhoto is split on commas into objects holding imageName.
        JSONArray result = new JSONArray();
        dbHelper = new DBHelper(cordova.getActivity());
        AldemexUtil aldemexUtil = new AldemexUtil(cordova.getActivity());
        String sql = "";
        try {
            db = dbHelper.getWritableDatabase();
            sql = "select manageAction,manageDesc,managePer,manageTime,managePhoto from process where orderId = ? order by manageTime desc";
            cur = db.rawQuery(sql, new String[] { orderId });
            while (cur.moveToNext()) {
                JSONObject object = new JSONObject();
                String manageAction = cur.getString(cur.getColumnIndex("manageAction"));
                manageAction = aldemexUtil.getActionName(manageAction);
                String manageDesc = cur.getString(cur.getColumnIndex("manageDesc"));
                String managePer = cur.getString(cur.getColumnIndex("managePer"));
                String manageTime = cur.getString(cur.getColumnIndex("manageTime"));
                String managePhoto = cur.getString(cur.getColumnIndex("managePhoto"));
                JSONArray manageImage = new JSONArray();
                // A null photo list gives an empty array. An empty string gives one entry with an
                // empty name, because splitting "" yields a single empty element. A trailing comma
                // adds no entry.
                if (managePhoto != null) {
                    String[] manageImagePath = managePhoto.split(",");
                    for (int m = 0; m < manageImagePath.length; m++) {
                        String imageName = manageImagePath[m];
                        JSONObject image = new JSONObject();
                        image.put("imageName", imageName);
                        manageImage.put(image);
                    }
                }
                object.put("manageAction", manageAction);
                object.put("manageDesc", manageDesc);
                object.put("managePer", managePer);
                // manageTime is returned under the key manageDate.
                object.put("manageDate", manageTime);
                object.put("managePhoto", manageImage);

                result.put(object);
            }

        } catch (Exception e) {
            // On any error, the rows gathered so far are returned instead of failing the call.
            Log.e("login", "获取处理过程出错.", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return result;
    }

    /*
    * function_name：changeClassId
    * function:更改工单的大类、故障和细则
    */
    public void changeClassId(String orderId, String classId, String hitchId,String rulesId) {
        // Replaces all three category levels together and flags the order for upload. The callback
        // receives "true" once the statements have run.
        dbHelper = new DBHelper(cordova.getActivity());
        db = dbHelper.getWritableDatabase();
        String updateSql = "update order_list set classifyId = ?, hitchId = ?, rulesId = ?, modifyFlag = 'Y' where orderId = ?";
        db.execSQL(updateSql, new String[] { classId, hitchId,rulesId, orderId });
        db.execSQL("update offlineStatus set status = '1'");
        db.close();
        dbHelper.close();
        callbackContext.success("true");
    }

    /*
    * function_name：saveSign
    * function:存储客户签字
    */
    public void saveSign(String signImage, String orderId, String currentTime,String manageAction,String managePer) {
        // Closes the order with closeType '12' and stores the signature as the customer photo,
        // replacing whatever cusSatisfiedLoc held. The same path goes into the process row.
        dbHelper = new DBHelper(cordova.getActivity());
        db = dbHelper.getWritableDatabase();
        String savePicSql = "update order_list set cusSatisfiedLoc=? ,modifyFlag = 'Y',orderStatus = '13',closeType = '12',closeDate=?,orderManageStatus = '17',closePer = ? where orderId = ?";
        db.execSQL(savePicSql, new String[] { signImage, currentTime,managePer, orderId });
        // 插入处理过程
        String insertProcessSql = "INSERT INTO process (orderId,manageAction,manageDesc,manageTime,managePhoto,managePer,manageNode,modifyFlag)VALUES (?,?,?,?,?,?,?,?)";
        db.execSQL(insertProcessSql, new String[] { orderId,manageAction, "",currentTime,signImage,managePer,"12","Y"});
        
        db.execSQL("update offlineStatus set status = '1'");
        db.close();
        dbHelper.close();
        callbackContext.success("true");
    }

    /*
    * function_name：saveCheckResult
    * function:保存复核结果
    */
    public void saveCheckResult(String picUrl, String picSign,String orderId,String manageTime,String manageAction,String desc,String managePer) {
        // A manageAction of "30" replaces afterPhotoLoc with picUrl and moves the order to status
        // '16', which getOrderCount counts as orderUnsure and getHouseInfo as unConfirm. "18" also
        // stores picSign as the customer photo and closes the order with closeType '12', recording
        // both paths comma-joined in the process row. Any other action changes no order or process
        // row, but still marks data pending and replies "true".
        dbHelper = new DBHelper(cordova.getActivity());
        db = dbHelper.getWritableDatabase();
        if (manageAction.equals("30")) {
            String savePicSql = "update order_list set afterPhotoLoc=? ,modifyFlag = 'Y',orderManageStatus = '16' where orderId = ?";
            db.execSQL(savePicSql, new String[] { picUrl, orderId });
            // 插入处理过程
            String insertProcessSql = "INSERT INTO process (orderId,manageAction,manageDesc,manageTime,managePhoto,managePer,manageNode,modifyFlag)VALUES (?,?,?,?,?,?,?,?)";
            db.execSQL(insertProcessSql, new String[] { orderId, manageAction, desc,manageTime, picUrl, managePer, "12", "Y" });
        }else if(manageAction.equals("18")){
            String savePicSql = "update order_list set afterPhotoLoc=? ,modifyFlag = 'Y',orderManageStatus = '17',orderStatus = '13',cusSatisfiedLoc=?,closeType = '12',closePer = ?,closeDate=? where orderId = ?";
            db.execSQL(savePicSql, new String[] { picUrl, picSign, managePer, manageTime, orderId });
            String signInfo=picUrl+","+picSign;
            // 插入处理过程
            String insertProcessSql = "INSERT INTO process (orderId,manageAction,manageDesc,manageTime,managePhoto,managePer,manageNode,modifyFlag)VALUES (?,?,?,?,?,?,?,?)";
            db.execSQL(insertProcessSql, new String[] { orderId, manageAction, desc, manageTime, signInfo, managePer, "12", "Y" });
        }
        db.execSQL("update offlineStatus set status = '1'");
        db.close();
        dbHelper.close();
        callbackContext.success("true");
    }

    /*
    * function_name：getThemeList
    * function:客户大使返回主题列表
    * @return:返回json-列表数据
    */
    public JSONArray getThemeList() {
        // Returns every cached theme as id and name pairs; an empty table or an error gives an
        // empty array.
        JSONArray result = new JSONArray();
        dbHelper = new DBHelper(cordova.getActivity());
        try {
            db = dbHelper.getWritableDatabase();
            String sql = "select themeId,themeName from theme_table";
            cur = db.rawQuery(sql, new String[] {});
            while (cur.moveToNext()) {
                JSONObject object = new JSONObject();
                object.put("id", cur.getString(cur.getColumnIndex("themeId")));
                object.put("name", cur.getString(cur.getColumnIndex("themeName")));
                result.put(object);
            }

        } catch (Exception e) {
            Log.e("login", "获取遗留原因出错.", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return result;
    }

    /*
    * function_name:savePicUrl
    * function:保存登记时照片路径
    */
    public void savePicUrl(String picUrl,String orderId,String manageTime,String manageAction,String manageDesc,String managePer) {
        // Replaces the before-repair photo list with picUrl rather than appending to it. It sets
        // orderManageStatus '14', which getOrderCount and getHouseInfo count together with '13'
        // and '15' in the processing bucket.
        dbHelper = new DBHelper(cordova.getActivity());
        db = dbHelper.getWritableDatabase();
        String savePicSql = "update order_list set beforePhotoLoc=? ,modifyFlag = 'Y',orderManageStatus = '14' where orderId = ?";
        db.execSQL(savePicSql, new String[] { picUrl, orderId });
        // 插入处理过程
        String insertProcessSql = "INSERT INTO process (orderId,manageAction,manageDesc,manageTime,managePhoto,managePer,manageNode,modifyFlag)VALUES (?,?,?,?,?,?,?,?)";
        db.execSQL(insertProcessSql, new String[] { orderId, manageAction, manageDesc,manageTime, picUrl, managePer, "12", "Y" });
        
        db.execSQL("update offlineStatus set status = '1'");
        db.close();
        dbHelper.close();
        callbackContext.success("true");
    }

    /*
    * function_name：saveAppointTime
    * function:保存预约维修时间
    * @param orderIdArrStr:逗号分隔的工单id，appointWorkStr:预约维修时间
    */
    public void saveAppointTime(String orderIdArrStr, String appointWorkStr,String operateTime, String manageAction,String managePer) {
        // Each comma-separated id gets the booking time, orderManageStatus '13' and its own
        // process row, so "a,b" yields two updates and two rows. Because checkAppointOrderList and
        // getAppointOrderList match both '12' and '13', booked orders still appear there.
        dbHelper = new DBHelper(cordova.getActivity());
        db = dbHelper.getWritableDatabase();
        String[] orderIdArr = orderIdArrStr.split(",");
        for(int i=0;i<orderIdArr.length;i++){
            // 更新预约维修时间
            String updateOrderSql = ""
                    + "	UPDATE order_list"
                    + "					SET bookTime = ?,modifyFlag = 'Y',orderManageStatus = '13'"
                    + "	WHERE"
                    + "						orderId = ?"
            		+ "			";
            db.execSQL(updateOrderSql,new String[]{appointWorkStr,orderIdArr[i]});
            // 插入处理过程
            String insertProcessSql = "INSERT INTO process (orderId,manageAction,manageDesc,manageTime,managePhoto,managePer,manageNode,modifyFlag)VALUES (?,?,?,?,?,?,?,?)";
            db.execSQL(insertProcessSql, new String[] { orderIdArr[i], manageAction, "",
                    operateTime, "", managePer, "12", "Y" });
        }
        
        db.execSQL("update offlineStatus set status = '1'");
        
        db.close();
        dbHelper.close();
        
        callbackContext.success("true");
    }

    /*
    * function_name:getOrderDetail
    * function:根据工单id查询工单详情并返回
    * @return:是否查到工单
    */
    public boolean getOrderDetail(String orderId) {
        // Joins the order with its room and top category name, then resolves the responsible and
        // constructing parties and the two lower category names with separate lookups. The
        // callback receives the object, which stays empty when the order is not cached; the return
        // value reports whether a row was found.
        boolean result = false;
        dbHelper = new DBHelper(cordova.getActivity());
        db = dbHelper.getWritableDatabase();
        JSONObject object = new JSONObject();
        // The LEFT JOINs keep the order even when its room or top category is missing; in that
        // case those fields come back null.
        String selectSql = ""
                + "	SELECT"
                + "								o.emerdegreenId AS emerdegreenId,"
                + "								q.questionType AS classify,"
                + "								h.ifDelivery AS ifDelivery,"
                + "								h.ifKey AS ifKey,"
                + "								o.classifyId AS classifyId,"
                + "								o.hitchId AS hitchId,"
                + "								o.rulesId AS rulesId,"
                + "								o.questionThem AS questionThem,"
                + "								o.questionDesc AS questionDesc,"
                + "								o.orderTime AS orderTime,"
                + "								o.bookTime AS bookTime,"
                + "								o.goodState AS goodState,"
                + "								o.dutyId AS dutyId,"
                + "								o.respairId AS respairId,"
                + "								o.custAppeal AS custAppeal,"
                + "								h.roomName AS roomName,"
                + "								h.custName AS custName,"
                + "								h.custTele AS custTele"
                + "							FROM"
                + "								order_list o"
                + "							LEFT JOIN houseInfo h ON h.roomId = o.roomId"
                + "								LEFT JOIN question_table q ON q.questionTypeId = o.classifyId"
                + "								WHERE"
                + "								o.orderId = ?"
                + "						";
        try {
            cur = db.rawQuery(selectSql, new String[] { orderId });
            String hitch = "";
            String rules = "";
            if (cur.moveToNext()) {
                String emerdegreenId = cur.getString(cur.getColumnIndex("emerdegreenId"));
                String classify = cur.getString(cur.getColumnIndex("classify"));
                String classifyId = cur.getString(cur.getColumnIndex("classifyId"));
                String hitchId = cur.getString(cur.getColumnIndex("hitchId"));
                String rulesId = cur.getString(cur.getColumnIndex("rulesId"));
                String questionThem = cur.getString(cur.getColumnIndex("questionThem"));
                String questionDesc = cur.getString(cur.getColumnIndex("questionDesc"));
                String orderTime = cur.getString(cur.getColumnIndex("orderTime"));
                String bookTime = cur.getString(cur.getColumnIndex("bookTime"));
                String goodState = cur.getString(cur.getColumnIndex("goodState"));
                String custAppeal = cur.getString(cur.getColumnIndex("custAppeal"));
                String ifDelivery = cur.getString(cur.getColumnIndex("ifDelivery"));
                String ifKey = cur.getString(cur.getColumnIndex("ifKey"));
                String dutyId = cur.getString(cur.getColumnIndex("dutyId"));
                String respairId = cur.getString(cur.getColumnIndex("respairId"));
                String roomName = cur.getString(cur.getColumnIndex("roomName"));
                String custName = cur.getString(cur.getColumnIndex("custName"));
                String custTele = cur.getString(cur.getColumnIndex("custTele"));
                
                // dutyId and respairId are comma lists of respon_table ids. An empty value splits
                // into one empty id that matches nothing, leaving the names and phones empty.
                String[] dutyIds = dutyId.split(",");
                String[] respairIds = respairId.split(",");
                Cursor dutyCursor = null;
                // 查询责任方信息
                String dutpName = "";
                String workTele = "";
                // A comma follows each found name except the one at the last index, so ids "d1,d2"
                // give "name1,name2". An id with no row adds nothing, so if the last id is
                // missing, the result ends with a comma.
                for (int i = 0; i < dutyIds.length; i++) {
                    dutyId = dutyIds[i];
                    String dutySql = "select dutpName,workTele from respon_table where dutyId = ?";
                    dutyCursor = db.rawQuery(dutySql, new String[] { dutyId });
                    if (dutyCursor.moveToNext()) {
                        if (i != (dutyIds.length - 1)){
                            dutpName += dutyCursor.getString(dutyCursor.getColumnIndex("dutpName")) + ",";
                            workTele += dutyCursor.getString(dutyCursor.getColumnIndex("workTele")) + ",";
                        }else{
                            dutpName += dutyCursor.getString(dutyCursor.getColumnIndex("dutpName"));
                            workTele += dutyCursor.getString(dutyCursor.getColumnIndex("workTele"));
                        }
                    }
                    dutyCursor.close();
                }
                // 查询施工方信息
                String constName = "";
                String constTele = "";
                Cursor constCursor = null;
                for (int i = 0; i < respairIds.length; i++) {
                    // The same respon_table lookup is repeated for respairIds, with dutyId reused
                    // as the loop variable.
                    dutyId = respairIds[i];
                    String constSql = "select dutpName,workTele from respon_table where dutyId = ?";
                    constCursor = db.rawQuery(constSql, new String[] { dutyId });
                    if (constCursor.moveToNext()) {
                        if (i != (respairIds.length - 1)){
                            constName += constCursor.getString(constCursor.getColumnIndex("dutpName")) + ",";
                            constTele += constCursor.getString(constCursor.getColumnIndex("workTele")) + ",";
                        }else{
                            constName += constCursor.getString(constCursor.getColumnIndex("dutpName"));
                            constTele += constCursor.getString(constCursor.getColumnIndex("workTele"));
                        }
                    }
                    constCursor.close();
                }
                // 查询问题类型信息
                String hitchSql = "select questionTypeId, questionType from question_table where questionTypeId = ?";
                Cursor hitchCursor = db.rawQuery(hitchSql, new String[] { hitchId });
                if (hitchCursor.moveToNext()) {
                    hitch = hitchCursor.getString(hitchCursor.getColumnIndex("questionType"));
                }
                hitchCursor.close();
                // 查询问题小类信息
                String rulesSql = "select questionTypeId, questionType from question_table where questionTypeId = ?";
                Cursor rulesCursor = db.rawQuery(rulesSql, new String[] { rulesId });
                if (rulesCursor.moveToNext()) {
                    rules = rulesCursor.getString(rulesCursor.getColumnIndex("questionType"));
                }
                rulesCursor.close();

                // 处理传回值参数
                object.put("emerdegreenId", emerdegreenId);
                object.put("classify", classify);
                object.put("hitch", hitch);
                object.put("rules", rules);
                object.put("classifyId",classifyId);
                object.put("hitchId",hitchId);
                object.put("rulesId",rulesId);
                object.put("questionThem", questionThem);
                object.put("questionDesc", questionDesc);
                object.put("orderTime", orderTime);
                object.put("bookTime", bookTime);
                object.put("dutpName", dutpName);
                object.put("dutpTele", workTele);
                object.put("constName", constName);
                object.put("constTele", constTele);
                object.put("goodState", goodState);
            
                object.put("custAppeal", custAppeal);
                object.put("ifDelivery",ifDelivery);
                object.put("ifKey",ifKey);
                object.put("roomName", roomName);
                object.put("custName", custName);
                object.put("custTele", custTele);
                result = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        // The object is sent after the finally block, so the callback fires with whatever fields
        // were filled, even if a JSON error stopped the filling.
        callbackContext.success(object);
        return result;
    }
    
    /*
     * function_name：getOrderInfo2
     * function:查询登陆账号对应的工单信息
     * @return:返回json-列表数据
     */
     public boolean getOrderInfo2() {
         // Lists every cached order except those at orderManageStatus '17'. Rows with orderType
         // '13' appear only while reComplain is '11' and reComplainComplete is '12', the state
         // pushToAmb writes. orderTime is cut to its first 16 characters, which drops the seconds
         // from a "yyyy-MM-dd HH:mm:ss" value.
         boolean result = false;
         JSONArray arr = new JSONArray();
         // 接收需要传回的数据
       dbHelper = new DBHelper(cordova.getActivity());
       db = dbHelper.getWritableDatabase();
       // 定义数据库查询语句
         StringBuffer selectSql = new StringBuffer();
         selectSql.append("SELECT orderId,orderType,requestName,requestTele,questionThem,substr(orderTime,1,16) as orderTime,orderManageStatus ");
         selectSql.append(" FROM order_list");
         selectSql.append(" WHERE orderManageStatus != '17'");
         selectSql.append(" and ((orderType != '13')");
         selectSql.append(" or ((reComplain = '11') and ( reComplainComplete = '12' )))");
         selectSql.append(" order by orderTime desc ");
         cur = db.rawQuery(selectSql.toString(),new String[]{});
         try {
             while(cur.moveToNext()){
                 JSONObject object = new JSONObject();
                String orderId = cur.getString(cur.getColumnIndex("orderId"));
                String requestName = cur.getString(cur.getColumnIndex("requestName"));
                String requestTele = cur.getString(cur.getColumnIndex("requestTele"));
                String orderTime = cur.getString(cur.getColumnIndex("orderTime"));
                String orderTheme = cur.getString(cur.getColumnIndex("questionThem"));
                // orderManageStatus is returned under the key orderType, and the order's own
                // orderType under type; getOrderInfo3 uses the same keys.
                String orderType = cur.getString(cur.getColumnIndex("orderManageStatus"));
                String type = cur.getString(cur.getColumnIndex("orderType"));
                    
                object.put("orderId", orderId);
                object.put("requestName", requestName);
                object.put("requestTele", requestTele);
                object.put("orderTime", orderTime);
                object.put("orderTheme", orderTheme);
                object.put("orderType", orderType);
                object.put("type", type);
                arr.put(object);
             }
             result = true;
         } catch (JSONException e) {
             Log.e("login", "获取工单信息出错.", e);
         } finally {
       if(cur!=null){
             cur.close();
           }
           if(db!=null){
             db.close();
           }
           if(dbHelper!=null){
             dbHelper.close();
           }
         }
         // The array is sent even when JSON building failed partway; it then holds the rows added
         // before the error.
         callbackContext.success(arr);
         
         return result;
     }

    /*
    * function_name：getOrderCount
    * function:查询工单数量
    * @return:返回json-列表数据
    */
    public boolean getOrderCount(String requestType,String orderStatus,String roomId) {
        // Counts a room's orders with the same filter as getOrderInfo3. Each row adds to orderAll
        // and to at most one bucket by orderManageStatus: '12' unappointed, '13' to '15'
        // processing, '16' unsure. Rows at '12', '14', '16' and '17' give orderAll 4 and one in
        // each bucket, with the '17' row counted only in the total.
        boolean result = false;
        JSONObject objectResult = new JSONObject();
        // 接收需要传回的数据
        int orderAll = 0;
        int orderUnappoint = 0;
        int orderProcessing = 0;
        int orderUnsure = 0;
        dbHelper = new DBHelper(cordova.getActivity());
        db = dbHelper.getWritableDatabase();
        // 定义数据库查询语句
        StringBuffer selectSql = new StringBuffer();
        selectSql.append("SELECT orderId,orderManageStatus,orderType,requestName,requestTele,questionThem,substr(orderTime,1,16) as orderTime,orderManageStatus ");
        selectSql.append(" FROM order_list");
        // Parameters are appended in the order the placeholders appear: roomId, then the manage
        // types, then the statuses. Changing the WHERE order requires changing this order too.
        ArrayList<String> selectArgs = new ArrayList<String>();
        selectArgs.add(roomId);
        ArrayList<String> manageTypes = parseInList(requestType);
        ArrayList<String> manageStatuses = parseInList(orderStatus);
        selectSql.append(" WHERE roomId = ? ");
        // The IN lists are built from parseInList's values, so each value is bound as a parameter
        // rather than pasted into the SQL.
        selectSql.append(" and manageType in  " + inPlaceholders(manageTypes.size()));
        selectSql.append(" and orderManageStatus in  " + inPlaceholders(manageStatuses.size()));
        // Orders whose reComplainComplete is '12', the state pushToAmb sets, are left out.
        selectSql.append(" AND (reComplainComplete != '12') order by orderTime desc ");
        selectArgs.addAll(manageTypes);
        selectArgs.addAll(manageStatuses);
        cur = db.rawQuery(selectSql.toString(),selectArgs.toArray(new String[selectArgs.size()]));
        try {
            while(cur.moveToNext()){
                // 工单状态
                String orderType = cur.getString(cur.getColumnIndex("orderManageStatus"));
                if (orderType.equals("12")) {
                    orderUnappoint += 1;
                } else if (orderType.equals("13")||orderType.equals("14")||orderType.equals("15")) {
                    orderProcessing += 1;
                }else if(orderType.equals("16")){
                    orderUnsure += 1;
                }
                orderAll += 1;
            }
            objectResult.put("orderAll",orderAll);
            objectResult.put("orderUnappoint",orderUnappoint);
            objectResult.put("orderProcessing", orderProcessing);
            objectResult.put("orderUnsure",orderUnsure);
            result = true;
        } catch (JSONException e) {
            Log.e("login", "获取工单失败.", e);
        } finally {
      if(cur!=null){
            cur.close();
          }
          if(db!=null){
            db.close();
          }
          if(dbHelper!=null){
            dbHelper.close();
          }
        }
        callbackContext.success(objectResult);
        return result;
    }

     /*
     * function_name：getOrderInfo3
     * function:查询房间的工单列表信息
     * @return:返回json-列表数据
     */
     public boolean getOrderInfo3(String requestType,String orderStatus,String roomId) {
         // Returns a room's orders for the given manage types and statuses, newest first, in the
         // same row shape as getOrderInfo2. The query is the one getOrderCount uses, so counts and
         // lists agree.
         boolean result = false;
         JSONArray arr = new JSONArray();
       dbHelper = new DBHelper(cordova.getActivity());
       db = dbHelper.getWritableDatabase();
       // 定义数据库查询语句
         StringBuffer selectSql = new StringBuffer();
         selectSql.append("SELECT orderId,orderType,requestName,requestTele,questionThem,substr(orderTime,1,16) as orderTime,orderManageStatus ");
         selectSql.append(" FROM order_list");
         ArrayList<String> selectArgs = new ArrayList<String>();
         selectArgs.add(roomId);
         ArrayList<String> manageTypes = parseInList(requestType);
         ArrayList<String> manageStatuses = parseInList(orderStatus);
         selectSql.append(" WHERE roomId = ? ");
         selectSql.append(" and manageType in  " + inPlaceholders(manageTypes.size()));
         selectSql.append(" and orderManageStatus in  " + inPlaceholders(manageStatuses.size()));
         selectSql.append(" AND (reComplainComplete != '12') order by orderTime desc ");
         selectArgs.addAll(manageTypes);
         selectArgs.addAll(manageStatuses);
         cur = db.rawQuery(selectSql.toString(),selectArgs.toArray(new String[selectArgs.size()]));
         try {
             while(cur.moveToNext()){
                 JSONObject object = new JSONObject();
                String orderId = cur.getString(cur.getColumnIndex("orderId"));
                String requestName = cur.getString(cur.getColumnIndex("requestName"));
                String requestTele = cur.getString(cur.getColumnIndex("requestTele"));
                String orderTime = cur.getString(cur.getColumnIndex("orderTime"));
                String orderTheme = cur.getString(cur.getColumnIndex("questionThem"));
                String orderType = cur.getString(cur.getColumnIndex("orderManageStatus"));
                String type = cur.getString(cur.getColumnIndex("orderType"));
                    
                object.put("orderId", orderId);
                object.put("requestName", requestName);
                object.put("requestTele", requestTele);
                object.put("orderTime", orderTime);
                object.put("orderTheme", orderTheme);
                object.put("orderType", orderType);
                object.put("type", type);
                arr.put(object);
             }
             result = true;
         } catch (JSONException e) {
             Log.e("login", "获取工单失败.", e);
         } finally {
       if(cur!=null){
             cur.close();
           }
           if(db!=null){
             db.close();
           }
           if(dbHelper!=null){
             dbHelper.close();
           }
         }
         
         callbackContext.success(arr);
         return result;
     }

     // 将形如('11','12')的列表拆分为各个取值
     private static ArrayList<String> parseInList(String list) {
         // Turns a list written like ('11', "12") into its bare values. Outer parentheses are
         // removed once and the rest is split on commas. Each item is trimmed and stripped of one
         // matching pair of single or double quotes, and empty items are dropped. ('11','12')
         // gives [11, 12], while null or "()" gives an empty list.
         ArrayList<String> values = new ArrayList<String>();
         String body = list == null ? "" : list.trim();
         if (body.startsWith("(") && body.endsWith(")")) {
             body = body.substring(1, body.length() - 1);
         }
         for (String item : body.split(",")) {
             String v = item.trim();
             if (v.length() >= 2 && ((v.startsWith("'") && v.endsWith("'")) || (v.startsWith("\"") && v.endsWith("\"")))) {
                 v = v.substring(1, v.length() - 1);
             }
             if (v.length() > 0) {
                 values.add(v);
             }
         }
         return values;
     }

     // 生成形如(?,?)的占位符
     private static String inPlaceholders(int count) {
         // Produces one "?" per value inside parentheses: 3 gives "(?,?,?)" and 0 gives "()". The
         // caller must add exactly that many values to its argument list, in the same order.
         StringBuilder sb = new StringBuilder("(");
         for (int i = 0; i < count; i++) {
             sb.append(i == 0 ? "?" : ",?");
         }
         return sb.append(")").toString();
     }

     /*
     * function_name：getRoomId
     * function:根据选择的项目、楼号、单元、房间拼出房间id的in条件
     * @return:形如('id1','id2')的字符串
     */
     private String getRoomId(String projectIdChoosed, String buildIdChoosed,
            String unitIdChoosed, String roomIdChoosed) {
            // Stops at the first empty id from the top: an empty project id selects every cached
            // room, an empty build id selects the project's rooms, and so on, with later ids
            // ignored. For project "P", build "B" and an empty unit, the query filters on buildId
            // "B" alone. It keeps its helper, database and cursor in local variables, so a caller
            // already holding the shared fields, as getHouseInfo does, keeps them.
            String result  = "(";
            String selectSql = "";
            String[] selectArgs = new String[]{};
            JSONArray arr = new JSONArray();
             // 接收需要传回的数据
            DBHelper dbHelper = new DBHelper(cordova.getActivity());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
             if (projectIdChoosed.equals("")) {
                selectSql = "SELECT roomId FROM houseInfo";
            } else if (buildIdChoosed.equals("")) {
                selectSql = "SELECT roomId FROM houseInfo WHERE projectId = ?";
                selectArgs = new String[]{projectIdChoosed};
            } else if (unitIdChoosed.equals("")) {
                selectSql = "SELECT roomId FROM houseInfo WHERE buildId = ?";
                selectArgs = new String[]{buildIdChoosed};
            } else if (roomIdChoosed.equals("")) {
                selectSql = "SELECT roomId FROM houseInfo WHERE unitId = ?";
                selectArgs = new String[]{unitIdChoosed};
            } else if (!roomIdChoosed.equals("")) {
                selectSql = "SELECT roomId FROM houseInfo WHERE roomId = ?";
                selectArgs = new String[]{roomIdChoosed};
            }
            Cursor cur = db.rawQuery(selectSql,selectArgs);
            while(cur.moveToNext()){
                String roomId = cur.getString(cur.getColumnIndex("roomId"));
                // Each id is wrapped in single quotes with inner quotes doubled, so the list can
                // be pasted into SQL text: ids r1 and r2 give "('r1','r2')". A null id becomes ''.
                result = result + "'" + (roomId == null ? "" : roomId.replace("'", "''")) + "',";
            }
            cur.close();
            db.close();
            dbHelper.close();
            // The regex removes only the final comma; with no rooms, the result is "()".
            result = result.replaceAll(",$", "") + ")";
            return result;
        }
    
     /*
     * function_name：getHouseInfo
     * function:查询房屋的工单统计信息
     * @return:返回json-列表数据
     */
     public JSONArray getHouseInfo(String projectIdChoosed, String buildIdChoosed,String unitIdChoosed, String roomIdChoosed) {
         // Builds one summary row per room in scope. The inner query groups by room and
         // orderManageStatus, and each CASE keeps the group's count only in the bucket its status
         // belongs to. The outer query sums the buckets per room. A room with two '12' orders and
         // one '14' order gives unBook 2, process 1 and unConfirm 0.
         JSONArray arr = new JSONArray();
         // 接收需要传回的数据
       dbHelper = new DBHelper(cordova.getActivity());
       db = dbHelper.getWritableDatabase();
       // 定义数据库查询语句
         String roomIdInSql =getRoomId(projectIdChoosed, buildIdChoosed, unitIdChoosed, roomIdChoosed);
         StringBuffer selectSql = new StringBuffer();
         selectSql.append("");
         selectSql.append("	SELECT"
         + "						roomName,"
         + "						roomId,"
         + "						cusName,"
         + "						contactTel,"
         + "						substr(orderTime,1,16) as orderTime,"
         + "						SUM(unBook) AS unBookCount,"
         + "						SUM(process) AS processCount,"
         + "						SUM(unConfirm) AS unConfirmCount"
         + "					FROM"
         + "						("
         + "						SELECT"
         + "						roomName,"
         + "						roomId,"
         + "						cusName,"
         + "						contactTel,max(orderTime) AS orderTime,"
         + "					("
         + "						CASE"
         + "					WHEN (orderManageStatus = '12') THEN"
         + "						count(1)"
         + "				ELSE"
         + "						0"
         + "				END"
         + "				) AS unBook,"
         + "				("
         + "						CASE"
         + "					WHEN ("
         + "						(orderManageStatus = '13')"
         + "					OR (orderManageStatus = '14')"
         + "					OR (orderManageStatus = '15')"
         + "				) THEN"
         + "						count(1)"
         + "				ELSE"
         + "						0"
         + "				END"
         + "				) AS process,"
         + "				("
         + "						CASE"
         + "					WHEN (orderManageStatus = '16') THEN"
         + "						count(1)"
         + "				ELSE"
         + "						0"
         + "				END"
         + "				) AS unConfirm"
         + "				FROM"
         + "						order_list"
         + "				WHERE"
         + "						(orderManageStatus != '17') "
				+"			and roomId in "+roomIdInSql
                + " and not(reComplain='11' and reComplainComplete='12')					"+ "\t\t\t"
                + "			GROUP BY"
                + "						"
                + "			roomName,"
                + "					"
                + "			orderManageStatus,"
                + "					"
                + "			roomId,"
                + "					"
                + "			cusName,"
                + "					"
                + "			contactTel"
                + "					"
                + "	ORDER BY orderTime "
                + "				    "
                + "		)"
                + "					"
                + "	GROUP BY"
                + "								"
                + "		roomName,"
                + "							"
                + "		roomId,"
                + "					"
                + "		cusName,"
                + "							"
                + "		contactTel"
                + "							"
                + "	ORDER BY orderTime desc"
                + "				    ");
       
        try {
            // No parameters are bound because the room ids are already embedded in the query text.
            cur = db.rawQuery(selectSql.toString(), new String[] {});
            int i=0;
           while(cur.moveToNext()){
             	Log.e("db1049", i+"");
            	i++;
                JSONObject object = new JSONObject();
                String roomName = cur.getString(cur.getColumnIndex("roomName"));
                String roomId = cur.getString(cur.getColumnIndex("roomId"));
                String custName = cur.getString(cur.getColumnIndex("cusName"));
                String custTele = cur.getString(cur.getColumnIndex("contactTel"));
                Log.e("dbcustTele", custTele.length()+"");
                // A phone value of 11 or more characters keeps only its first 11, the same rule
                // getCusInfo applies.
                if(custTele!=null&&!custTele.equals("")&&custTele.length()>=11){
                	 custTele = custTele.substring(0,11);
                }
                int unBook = cur.getInt(cur.getColumnIndex("unBookCount"));
                int process = cur.getInt(cur.getColumnIndex("processCount"));
                int unConfirm = cur.getInt(cur.getColumnIndex("unConfirmCount"));
                String orderTime = cur.getString(cur.getColumnIndex("orderTime"));
                object.put("roomId", roomId);
                object.put("roomName", roomName);
                object.put("custName", custName);
                object.put("custTele", custTele);
                object.put("unBook", unBook);
                object.put("process", process);
                object.put("unConfirm", unConfirm);
                object.put("orderTime", orderTime);
                
                arr.put(object);
             }
        } catch (JSONException e) {
        	e.printStackTrace();
        	 Log.e("db1081", "JSONException");
           
        } catch (Exception e) {
        	e.printStackTrace();
        	 Log.e("db1085", "Exception");
         } finally {
        	
       if(cur!=null){
             cur.close();
           }
           if(db!=null){
             db.close();
           }
           if(dbHelper!=null){
             dbHelper.close();
           }
         }
         return arr;
     }
     
     /*
      * function_name：getHouseInfo2
      * function:查询待检查的空置房列表
      * @return:返回json-列表数据
      */
      public boolean getHouseInfo2(String projectIdChoosed, String buildIdChoosed,String unitIdChoosed, String roomIdChoosed) {
          // Lists vacant rooms (ifVacancy '11') in the chosen scope whose last check is empty or
          // more than 30 days old. updateHouseVacancyDate writes the current time into
          // vacancyDate, so a checked room leaves this list for 30 days. The return value becomes
          // true only when at least one room is found, but the array is sent either way.
          boolean result = false;
          JSONArray arr = new JSONArray();
          // 接收需要传回的数据
        dbHelper = new DBHelper(cordova.getActivity());
        db = dbHelper.getWritableDatabase();
        // 定义数据库查询语句
          String roomIdInSql =getRoomId(projectIdChoosed, buildIdChoosed, unitIdChoosed, roomIdChoosed);
          // The room id list is embedded as text, so the query runs with no bound arguments.
          String selectSql = "	SELECT projectId,projectName,buildId,unitId,roomId,roomName from houseInfo where ifVacancy = '11' "
          + " and roomId in "+roomIdInSql
          +" and (datetime(vacancyDate) < date('now','-30 day') or vacancyDate = '')";
          cur = db.rawQuery(selectSql,new String[]{});
          try {
              while(cur.moveToNext()){
                  JSONObject object = new JSONObject();
                    String roomName = cur.getString(cur.getColumnIndex("roomName"));
                    String roomId = cur.getString(cur.getColumnIndex("roomId"));
                    String projectId = cur.getString(cur.getColumnIndex("projectId"));
                    String projectName = cur.getString(cur.getColumnIndex("projectName"));
                    String buildId = cur.getString(cur.getColumnIndex("buildId"));
                    String unitId = cur.getString(cur.getColumnIndex("unitId"));
                    object.put("roomId", roomId);
                    object.put("roomName", roomName);
                    object.put("projectId", projectId);
                    object.put("projectName", projectName);
                    object.put("buildId", buildId);
                    object.put("unitId", unitId);
                    arr.put(object);
                    result =true;
              }
          }  catch (JSONException e) {
        	  e.printStackTrace();
          } finally {
        	  if(cur!=null){
	              cur.close();
	            }
	            if(db!=null){
	              db.close();
	            }
	            if(dbHelper!=null){
	              dbHelper.close();
	            }
          }
          callbackContext.success(arr);
          return result;
      }
    
    /*
    * function_name：insertLocalAction
    * function:将获取到的事务列表插入到本地数据库相应的表里
    * @return:成功，失败
    */
    public boolean insertLocal(JSONArray arr) {
        // Replaces the cached tables with a server download. For every package in arr, each table
        // is emptied and refilled from that package, so when arr holds several packages only the
        // last one's rows remain. A missing key makes getString throw, and the call then answers
        // "false". No transaction wraps the work, so tables already refilled keep their new rows.
        boolean result = false;
        dbHelper = new DBHelper(cordova.getActivity());
        db = dbHelper.getWritableDatabase();
        
        String deleteQuestionSql = "delete from question_table";
        String deleteOrderSql = "delete from order_list";
        String deleteHouseSql = "delete from houseInfo";
        String deleteResponSql = "delete from respon_table";
        String deleteProcessSql = "delete from process";
        String deleteThemeSql = "delete from theme_table";
        String deleteAmbSql = "delete from amb_table";
        String deleteRespairSql = "delete from respairFan";
        String deleteSmsModelSql = "delete from smsModel";

        // The positional inserts depend on each table's column order; adding or reordering a
        // column requires the same change in these value lists.
        String insertQuestionSql = "insert into question_table values(?,?,?,?,?)";
        String insertOrderSql = "insert into order_list values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        String insertHouseSql = "insert into houseInfo values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        String insertResponSql = "insert into respon_table values(?,?,?,?,?)";
        // Only five process columns are named; the others take their table defaults.
        String insertProcessSql = "insert into process(orderId, manageAction, manageDesc, manageTime,managePer) values(?,?,?,?,?)";
        String insertThemeSql = "insert into theme_table values(?,?)";
        String insertRespairSql = "insert into respairFan values(?,?,?,?)";
        String insertAmbSql = "insert into amb_table values(?,?)";
        String insertSmsModelSql = "insert into smsModel values(?,?,?)";

        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject info = (JSONObject) arr.get(i);
                Log.e("##############4", i+"");
                // 问题类型表
                JSONArray arrQuestion = info.getJSONArray("questionType");
                db.execSQL(deleteQuestionSql, new String[] {});
                for (int q = 0; q < arrQuestion.length(); q++) {
                    JSONObject questionObj = (JSONObject) arrQuestion.get(q);
                    String questionTypeId = nvl(questionObj.getString("questionTypeId"));
                    if(questionTypeId.equals("10475")){
                        Log.i("msg", "1");
                    }
                    String questionType = nvl(questionObj.getString("questionType"));
                    String type = nvl(questionObj.getString("type"));
                    String questionStatus = nvl(questionObj.getString("questionStatus"));
                    String prevTypeId = nvl(questionObj.getString("prevTypeId"));
                    db.execSQL(insertQuestionSql, new String[] {
                            questionTypeId, questionType,
                            questionStatus, prevTypeId, type });
                }
                // 工单表
                JSONArray arrOrder = info.getJSONArray("orderList");
                db.execSQL(deleteOrderSql, new String[] {});
                for (int o = 0; o < arrOrder.length(); o++) {
                    JSONObject orderObj = (JSONObject) arrOrder.get(o);
                    // The download's keys are "ordered" and "roomed"; uploadOfflineData sends the
                    // id back under "Ordered".
                    String orderId = nvl(orderObj.getString("ordered"));
                    String roomId = nvl(orderObj.getString("roomed"));
                    String requestName = nvl(orderObj.getString("requestName"));
                    String requestTele = nvl(orderObj.getString("requestTele"));
                    String manageType = nvl(orderObj.getString("manageType"));
                    String orderType = nvl(orderObj.getString("orderType"));
                    String emerdegreenId = nvl(orderObj.getString("emerdegreenId"));
                    String classifyId = nvl(orderObj.getString("classifyId"));
                    String hitchId = nvl(orderObj.getString("hitchId"));
                    String rulesId = nvl(orderObj.getString("rulesId"));
                    String questionThem = nvl(orderObj.getString("questionThem"));
                    String questionDesc = nvl(orderObj.getString("questionDesc"));
                    // ":00" is appended to every downloaded order time; the list queries later cut
                    // times to their first 16 characters.
                    String orderTime = nvl(orderObj.getString("orderTime"))+":00";
                    String bookTime = nvl(orderObj.getString("bookTime"));
                    String orderManageStatus = nvl(orderObj.getString("orderManageStatus"));
                    String goodState = nvl(orderObj.getString("goodState"));
                    String respairId = nvl(orderObj.getString("respairId"));
                    String dutyId = nvl(orderObj.getString("dutyId"));
                    String custAppeal = nvl(orderObj.getString("custAppeal"));
                    String dutyTime = nvl(orderObj.getString("dutyTime"));
                    String ifOutoftime = nvl(orderObj.getString("ifOutoftime"));
                    String reComplain = nvl(orderObj.getString("reComplain"));
                    String reComplainComplete = nvl(orderObj.getString("reComplainComplete"));
                    String complainPer = nvl(orderObj.getString("complainPer"));
                    String managePer = nvl(orderObj.getString("managePer"));
                    String managePerName = nvl(orderObj.getString("managePerName"));
                    String realManagePer = nvl(orderObj.getString("realManagePer"));
                    String realManagePerName = nvl(orderObj.getString("realManagePerName"));
                    String createPer = nvl(orderObj.getString("createPer"));
                    String createPerName = nvl(orderObj.getString("createPerName"));
                    String receivePerName = nvl(orderObj.getString("receivePerName"));
                    String closePerName = nvl(orderObj.getString("closePerName"));
                    String roomName = nvl(orderObj.getString("roomName"));
                    String custName = nvl(orderObj.getString("cusName"));
                    String custTele = nvl(orderObj.getString("contactTel"));
                    String custId = nvl(orderObj.getString("cusId"));
                    
                    String beforePhoto = nvl(orderObj.getString("beforePhoto"));
                    String orderManagePhoto = nvl(orderObj.getString("managePhoto"));
                    String afterPhoto = nvl(orderObj.getString("afterPhoto"));
                    String cusSatisfied = nvl(orderObj.getString("cusSatisfied"));

                    // Fifty-four values in the table's column order, with hitchId and rulesId
                    // last; the order here must follow the column order exactly.
                    db.execSQL(insertOrderSql,
                            new String[] { orderId, roomId, requestName,
                                    requestTele, manageType, orderType,
                                    emerdegreenId, classifyId, "", "",
                                    questionThem, questionDesc, orderTime,
                                    bookTime, orderManageStatus,
                                    respairId, dutyId, goodState,
                                    custAppeal, dutyTime, ifOutoftime,
                                    reComplain, reComplainComplete,
                                    complainPer, managePer, managePerName,
                                    realManagePer, realManagePerName,
                                    createPer, createPerName,
                                    receivePerName, closePerName,
                                    roomName, custName, custTele, custId,
                                    "", "", "", "", "", "", "12",
                                    beforePhoto, orderManagePhoto,
                                    afterPhoto, cusSatisfied,"","","","","",
                                    hitchId,rulesId});
                }
                // 房屋信息表
                JSONArray arrHouse = info.getJSONArray("houseInfo");
                db.execSQL(deleteHouseSql, new String[] {});
                for (int h = 0; h < arrHouse.length(); h++) {
                    JSONObject houseObj = (JSONObject) arrHouse.get(h);
                    String roomId = nvl(houseObj.getString("roomId"));
                    String roomName = nvl(houseObj.getString("roomName"));
                    String roomNo = nvl(houseObj.getString("roomNo"));
                    String projectId = nvl(houseObj.getString("projectId"));
                    String projectName = nvl(houseObj.getString("projectName"));
                    String buildId = nvl(houseObj.getString("buildId"));
                    String buildName = nvl(houseObj.getString("buildName"));
                    String unitId = nvl(houseObj.getString("unitId"));
                    String unitName = nvl(houseObj.getString("unitName"));
                    // A blank or "null" unit name is stored as "1"; uploadOfflineData turns "1"
                    // back into an empty cellName.
                    if("".equals(unitName) || "null".equalsIgnoreCase(unitName)){
                        unitName = "1";
                    }
                    String custName = nvl(houseObj.getString("custName"));
                    String custId = nvl(houseObj.getString("custId"));
                    String ifDelivery = nvl(houseObj.getString("ifDelivery"));
                    String ifVacancy = nvl(houseObj.getString("ifVacancy"));
                    String ifKey = nvl(houseObj.getString("ifKey"));
                    String custTele = nvl(houseObj.getString("custTele"));
                    String vacancyDate = nvl(houseObj.getString("vacancyDate"));
                    // houseInfo's positional order differs from the order in which the fields were
                    // read: it starts with projectId, custTele and projectName, and ends with an
                    // empty value before roomNo.
                    db.execSQL(insertHouseSql,
                            new String[] { projectId, custTele,
                                    projectName, buildId, buildName,
                                    unitId, unitName, roomId, roomName,
                                    custName, custId, ifDelivery,
                                    ifVacancy, ifKey, vacancyDate, "",roomNo});
                }

                // 责任方表
                JSONArray arrDuty = info.getJSONArray("dutyList");
                db.execSQL(deleteResponSql, new String[] {});
                for (int d = 0; d < arrDuty.length(); d++) {
                    JSONObject dutyObj = (JSONObject) arrDuty.get(d);
                    String dutyId = nvl(dutyObj.getString("dutyId"));
                    String dutpName = nvl(dutyObj.getString("dutpName"));
                    String workPer = nvl(dutyObj.getString("workPer"));
                    String workTele = nvl(dutyObj.getString("workTele"));
                    // respon_table takes workTele before dutpName, so these values follow that
                    // column order rather than the JSON order.
                    db.execSQL(insertResponSql, new String[] { dutyId,
                            workTele, dutpName, workPer, "" });
                }

                // 处理过程表
                JSONArray arrProcess = info.getJSONArray("processList");
                db.execSQL(deleteProcessSql, new String[] {});
                for (int p = 0; p < arrProcess.length(); p++) {
                    JSONObject processObj = (JSONObject) arrProcess
                            .get(p);
                    String orderId = nvl(processObj.getString("orderId"));
                    String manageAction = nvl(processObj
                            .getString("manageAction"));
                    String manageDesc = nvl(processObj
                            .getString("manageDesc"));
                    String manageTime = nvl(processObj
                            .getString("manageTime"));
                    String managePer = nvl(processObj
                            .getString("managePer"));
                    db.execSQL(insertProcessSql, new String[] { orderId,
                            manageAction, manageDesc, manageTime,
                            managePer });
                    
                }
                
                // 主题表
                JSONArray arrTheme = info.getJSONArray("orderTheme");
                db.execSQL(deleteThemeSql, new String[] {});
                for (int t = 0; t < arrTheme.length(); t++) {
                    JSONObject themeObj = (JSONObject) arrTheme.get(t);
                    String themeId = nvl(themeObj.getString("themeId"));
                    String themeName = nvl(themeObj.getString("themeName"));
                    db.execSQL(insertThemeSql, new String[] { themeId,
                            themeName });
                }
                
                // 客户大使表
                JSONArray arrAmb = info.getJSONArray("ambList");
                db.execSQL(deleteAmbSql, new String[] {});
                for (int a = 0; a < arrAmb.length(); a++) {
                    JSONObject ambObj = (JSONObject) arrAmb.get(a);
                    String ambId = nvl(ambObj.getString("ambId"));
                    String ambName = nvl(ambObj.getString("ambName"));
                    db.execSQL(insertAmbSql,new String[] { ambId,
                            ambName });
                }
                
                // 维修方案表
                JSONArray arrrespair = info.getJSONArray("respairText");
                db.execSQL(deleteRespairSql, new String[] {});
                for (int r = 0; r < arrrespair.length(); r++) {
                    JSONObject respairObj = (JSONObject) arrrespair.get(r);
                    // The two-level list is flattened: each second-level entry becomes one row
                    // carrying its parent's name and id. getTextList rebuilds the nesting by
                    // grouping on fistTypeId.
                    String fistType = nvl(respairObj.getString("fistType"));
                    String fistTypeId = nvl(respairObj.getString("fistTypeId"));
                    JSONArray array = respairObj.getJSONArray("secondContent");
                    for(int n=0;n<array.length();n++){
                        String secondType = nvl(((JSONObject) array.get(n)).getString("secondType"));
                        String secondTypeId = nvl(((JSONObject) array.get(n)).getString("secondTypeId"));
                        db.execSQL(insertRespairSql,new String[] { secondType,secondTypeId,fistType,fistTypeId });
                    }
                }
                
                // 短信模板表
                JSONArray arrSms = info.getJSONArray("messageList");
                db.execSQL(deleteSmsModelSql, new String[] {});
                for (int s = 0; s < arrSms.length(); s++) {
                    JSONObject smsObj = (JSONObject) arrSms.get(s);
                    String smsModelId = nvl(smsObj.getString("messageId"));
                    String smsModelContent = nvl(smsObj.getString("messageContent"));
                    // The template type is read from the key "messageTye" as the download spells
                    // it.
                    String smsModelType = nvl(smsObj.getString("messageTye"));
                    db.execSQL(insertSmsModelSql,new String[] { smsModelId, smsModelContent,smsModelType });
                }
                
            }
            // After all packages, offlineStatus is reset to a single '0' row. uploadOfflineData
            // then reports nothing to upload, and ifDownData answers "0" until a local edit sets
            // '1'.
            db.execSQL("delete from offlineStatus");
            db.execSQL("insert into offlineStatus values('0')");
            result = true;
        } catch (JSONException e) {
        	e.printStackTrace();
            
        } catch (Exception e) {
        	e.printStackTrace();
        	
        } finally {
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        // The outcome is sent as the text "true" or "false" and also returned to execute.
        callbackContext.success(result+"");
        return result;
    }

    // null 或 "null" 转为空字符串
    public String nvl(String s){
        // org.json's getString yields the text "null" for a JSON null, so both that text and a
        // real null become empty strings before storage.
        return s == null || s.equals("null") ? "" : s;
    }

    /*
    * function_name：updateStatusFunc
    * function:用户由离线变为在线或者由在线变为离线，将变化后的状态保存在用户信息表里
    * @param status 在线状态，account 账号
    */
    public void updateStatusFunc(String status,String account){
        // Updates only the userinfo row for this account; no row changes when the account differs.
        // Errors are logged rather than reported.
        try {
            dbHelper = new DBHelper(cordova.getActivity());
            db = dbHelper.getWritableDatabase();
            String updateSql = "update userinfo set netStatus = ? where account = ?";
            db.execSQL(updateSql,new String[]{status,account});
        } catch (Exception e) {
            Log.e("login", "用取到的在线状态去更新用户信息表出错.", e);
        } finally {
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

     /*
     * function_name：saveUserInfo
     * function:将用户的信息保存在userinfo表里面，换账号时清空本地数据
     */
     public void saveUserInfo(String account,String username,String password,String projectName,String projectId,String netStatus,String roleType) {
         // Keeps userinfo to one row on this path. If a row exists and the account differs, the
         // cached business tables, offline status and failed-image list are wiped first. The row
         // is then rewritten in place, keyed by the old account. With no row, a new one is
         // inserted. Logging in again with the same account keeps all cached data.
         String sql = "";
       try {
         dbHelper = new DBHelper(cordova.getActivity());
         db = dbHelper.getWritableDatabase();
         sql = "select account,username,password,projectName,projectId from userinfo";
         cur = db.rawQuery(sql, null);
         if(cur.moveToNext()){
              String accountTemp = cur.getString(cur.getColumnIndex("account"));
            //删除表数据
            if (!account.equals(accountTemp)) {
              String deletedeviceidSql = "delete from now_device_id";
              String deletehouseInfoSql = "delete from houseInfo";
              String deletapkSql = "delete from update_apk";
              String deletapkUrlSql = "delete from apk_url";
              db.execSQL(deletedeviceidSql);
              db.execSQL(deletehouseInfoSql);
              db.execSQL(deletapkSql);
              db.execSQL(deletapkUrlSql);
              db.execSQL("delete from theme_table");
              db.execSQL("delete from amb_table");
              db.execSQL("delete from order_list");
              db.execSQL("delete from process");
              db.execSQL("delete from question_table");
              db.execSQL("delete from respairFan");
              // Clearing offlineStatus leaves no row, so getOfflineStatus returns "" and
              // uploadOfflineData skips uploading until the next insertLocal writes '0'.
              db.execSQL("delete from offlineStatus");
              db.execSQL("delete from uploadErrorImages");
              db.execSQL("delete from smsModel");
              }
             String sql_update = " update userinfo set account = ?, username = ?, password = ?, projectName = ?, projectId = ?, netStatus = ?, roleType = ? where account = ?";
             db.execSQL(sql_update, new String[] {account,username,password,projectName,projectId,netStatus,roleType,accountTemp});
         }else{
               String sql_insert = "insert into userinfo values (?,?,?,?,?,?,?)";
               db.execSQL(sql_insert, new String[] {account,username,password,projectName,projectId,netStatus,roleType});
         }
         
       } catch (Exception e) {
         Log.e("login", "存储用户信息出错.", e);
       } finally {
         if(cur!=null){
               cur.close();
           }
           if(db!=null){
               db.close();
           }
           if(dbHelper!=null){
               dbHelper.close();
           }
       }
     }
    
   /*
    * function_name：getAccount
    * function:返回用户信息的信息
    * @return:返回用户信息
    */
     public boolean getAccount() {
       // Sends an array with at most one object, or an empty array when no user is stored. The
       // return value is always true, so execute reports success even when the query fails.
       boolean ifSuccess = true;
       JSONArray array = new JSONArray();
       try {
         dbHelper = new DBHelper(cordova.getActivity());
         db = dbHelper.getWritableDatabase();
         String sql_select = "select account,username,password,projectName,projectId,netStatus,roleType from userinfo ";
         cur = db.rawQuery(sql_select, null);
         if (cur.moveToNext()) {
              JSONObject object = new JSONObject();
              object.put("Account", cur.getString(cur.getColumnIndex("account")));
              object.put("Password", cur.getString(cur.getColumnIndex("password")));
              object.put("Username", cur.getString(cur.getColumnIndex("username")));
              object.put("ProjectName", cur.getString(cur.getColumnIndex("projectName")));
              object.put("ProjectId", cur.getString(cur.getColumnIndex("projectId")));
              object.put("NetStatus", cur.getString(cur.getColumnIndex("netStatus")));
              object.put("roleType", cur.getString(cur.getColumnIndex("roleType")));
              array.put(object);
         }
       } catch (Exception e) {
           Log.e("login", "删除本地存储的用户信息出错.", e);
       } finally {
         if(cur!=null){
               cur.close();
           }
           if(db!=null){
               db.close();
           }
           if(dbHelper!=null){
               dbHelper.close();
           }
       }
       callbackContext.success(array);
       return ifSuccess;
     }

   /*
    * function_name：deleteUserInfo
    * function:删除用户信息
    */
     public void deleteUserInfo() {
         // Clears userinfo together with the same tables an account switch in saveUserInfo wipes,
         // so getAccount afterwards returns an empty array.
         dbHelper = new DBHelper(cordova.getActivity());
         String sql = "delete from userinfo";
         String deletedeviceidSql = "delete from now_device_id";
         String deletehouseInfoSql = "delete from houseInfo";
         String deletapkSql = "delete from update_apk";
         String deletapkUrlSql = "delete from apk_url";

        try {
         db = dbHelper.getWritableDatabase();
         db.execSQL(sql);
         db.execSQL(deletedeviceidSql);
         db.execSQL(deletehouseInfoSql);
         db.execSQL(deletapkSql);
         db.execSQL(deletapkUrlSql);
          db.execSQL("delete from theme_table");
          db.execSQL("delete from amb_table");
          db.execSQL("delete from order_list");
          db.execSQL("delete from process");
          db.execSQL("delete from question_table");
          db.execSQL("delete from respairFan");
          db.execSQL("delete from offlineStatus");
          db.execSQL("delete from uploadErrorImages");
          db.execSQL("delete from smsModel");
       } catch (Exception e) {
           Log.e("login", "删除本地存储的用户信息出错.", e);
       } finally {
           if(db!=null){
               db.close();
           }
           if(dbHelper!=null){
               dbHelper.close();
           }
       }
     }

     /*
      * function_name：updateApkUrl
      * function:更新apk的存储地址
      * @param url
      */
     public void updateApkUrl(String url) {
        // Keeps apk_url to a single row by deleting before inserting.
        Log.e("********push url*******", url);
         try {
          dbHelper = new DBHelper(cordova.getActivity());
          db = dbHelper.getWritableDatabase();
          db.execSQL(" delete from apk_url ",new String[]{});
          db.execSQL(" insert into apk_url (url) values (?) " ,new String[] {url});
        } catch (Exception e) {
            Log.e("login", "更新apk的地址出错.", e);
        } finally {
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
      }

     /*
      * function_name：getBuildList
      * function:查询数据库获取楼号列表
      * @return:返回json-列表数据
      */
      public JSONArray getBuildList(String projectID) {
          // Groups houseInfo rows by buildId so each building of the project appears once, ordered
          // by buildName.
          JSONArray result = new JSONArray();
          dbHelper = new DBHelper(cordova.getActivity());
          
        try {
          db = dbHelper.getWritableDatabase();
          String sql = "select buildId,buildName from houseInfo where projectId = ? group by buildId order by buildName";
          cur = db.rawQuery(sql,new String[]{projectID});
          while (cur.moveToNext()) {
              JSONObject object = new JSONObject();
              object.put("id", cur.getString(cur.getColumnIndex("buildId")));
              object.put("name", cur.getString(cur.getColumnIndex("buildName")));
              result.put(object);
          }
        } catch (Exception e) {
            Log.e("login", "获取楼号信息出错.", e);
        } finally {
          if(cur!=null){
                cur.close();
            }
            if(db!=null){
                db.close();
            }
            if(dbHelper!=null){
                dbHelper.close();
            }
        }
        return result;
      }

     /*
      * function_name：getUtilList
      * function:查询数据库获取单元列表
      * @return:返回json-列表数据
      */
      public JSONArray getUtilList(String buildID) {
          // Same pattern one level down: one row per unitId within the building, ordered by
          // unitName.
          JSONArray result = new JSONArray();
          dbHelper = new DBHelper(cordova.getActivity());
          
        try {
          db = dbHelper.getWritableDatabase();
          String sql = "select unitId,unitName from houseInfo where buildId = ? group by unitId order by unitName";
          cur = db.rawQuery(sql,new String[]{buildID});
          while (cur.moveToNext()) {
              JSONObject object = new JSONObject();
              object.put("id", cur.getString(cur.getColumnIndex("unitId")));
              object.put("name", cur.getString(cur.getColumnIndex("unitName")));
              result.put(object);
          }
        } catch (Exception e) {
            Log.e("login", "获取单元信息出错.", e);
        } finally {
          if(cur!=null){
                cur.close();
            }
            if(db!=null){
                db.close();
            }
            if(dbHelper!=null){
                dbHelper.close();
            }
        }
        return result;
      }

     /*
      * function_name：getRoomList
      * function:查询数据库获取房间列表
      * @return:返回json-列表数据
      */
      public JSONArray getRoomList(String utilID) {
          // Grouping by roomId returns one row per room; rows are ordered by roomNo while the
          // displayed name is shortened.
          JSONArray result = new JSONArray();
          dbHelper = new DBHelper(cordova.getActivity());
          
        try {
          db = dbHelper.getWritableDatabase();
          String sql = "select roomId,roomName from houseInfo where unitId = ? group by roomId order by roomNo";
          cur = db.rawQuery(sql,new String[]{utilID});
          while (cur.moveToNext()) {
              JSONObject object = new JSONObject();
              String name = cur.getString(cur.getColumnIndex("roomName"));
              // Only the text after the last '-' is shown, so "3-2-1101" becomes "1101". A name
              // without '-' is kept whole, because lastIndexOf returns -1.
              name = name.substring(name.lastIndexOf("-") + 1, name.length());
              object.put("id", cur.getString(cur.getColumnIndex("roomId")));
              object.put("name", name);
              result.put(object);
          }
        } catch (Exception e) {
            Log.e("login", "获取房间信息出错.", e);
        } finally {
          if(cur!=null){
                cur.close();
            }
            if(db!=null){
                db.close();
            }
            if(dbHelper!=null){
                dbHelper.close();
            }
        }
        return result;
      }

    /*
    * function_name：getTypeList
    * function:查询数据库获取分类列表
    * @return:返回json-列表数据
    */
      public JSONArray getTypeList() {
          JSONArray result = new JSONArray();
          dbHelper = new DBHelper(cordova.getActivity());
          
        try {
          db = dbHelper.getWritableDatabase();
          // Level '11' rows with questionStatus '11' form this list. getTypeList2 and getTypeList3
          // add a filter on preQuestionTypeId for levels '12' and '13'.
          String sql = "select questionTypeId,questionType from question_table where type = '11' and questionStatus = '11'";
          cur = db.rawQuery(sql,new String[]{});
          while (cur.moveToNext()) {
              JSONObject object = new JSONObject();
              object.put("id", cur.getString(cur.getColumnIndex("questionTypeId")));
              object.put("name", cur.getString(cur.getColumnIndex("questionType")));
              result.put(object);
          }
        } catch (Exception e) {
            Log.e("login", "获取类型信息出错.", e);
        } finally {
          if(cur!=null){
                cur.close();
            }
            if(db!=null){
                db.close();
            }
            if(dbHelper!=null){
                dbHelper.close();
            }
        }
        return result;
      }

     /*
      * function_name：getTypeList2
      * function:查询数据库获取分类列表
      * @return:返回json-列表数据
      */
      public JSONArray getTypeList2(String typeId) {
          JSONArray result = new JSONArray();
          dbHelper = new DBHelper(cordova.getActivity());
          
        try {
          db = dbHelper.getWritableDatabase();
          String sql = "select questionTypeId, questionType from question_table where type = '12' and questionStatus = '11' and preQuestionTypeId = ?";
          cur = db.rawQuery(sql,new String[]{ typeId });
          while (cur.moveToNext()) {
              JSONObject object = new JSONObject();
              object.put("id", cur.getString(cur.getColumnIndex("questionTypeId")));
              object.put("name", cur.getString(cur.getColumnIndex("questionType")));
              result.put(object);
          }
        } catch (Exception e) {
            Log.e("login", "获取类型信息出错.", e);
        } finally {
          if(cur!=null){
                cur.close();
            }
            if(db!=null){
                db.close();
            }
            if(dbHelper!=null){
                dbHelper.close();
            }
        }
        return result;
      }

     /*
      * function_name：getTypeList3
      * function:查询数据库获取分类列表
      * @return:返回json-列表数据
      */
      public JSONArray getTypeList3(String typeId) {
          JSONArray result = new JSONArray();
          dbHelper = new DBHelper(cordova.getActivity());
          
        try {
          db = dbHelper.getWritableDatabase();
          String sql = "select questionTypeId, questionType from question_table where type = '13' and questionStatus = '11' and preQuestionTypeId = ?";
          cur = db.rawQuery(sql,new String[]{typeId});
          while (cur.moveToNext()) {
              JSONObject object = new JSONObject();
              object.put("id", cur.getString(cur.getColumnIndex("questionTypeId")));
              object.put("name", cur.getString(cur.getColumnIndex("questionType")));
              result.put(object);
          }
        } catch (Exception e) {
            Log.e("login", "获取类型信息出错.", e);
        } finally {
          if(cur!=null){
                cur.close();
            }
            if(db!=null){
                db.close();
            }
            if(dbHelper!=null){
                dbHelper.close();
            }
        }
        return result;
      }

     /*
      * function_name：getCusInfo
      * function:查询数据库获取业主信息
      * @return:返回json对象
      */
      public JSONObject getCusInfo(String roomID) {
          // Returns an empty object when the room is not cached. Otherwise the phone is cut to 11
          // characters, as in getHouseInfo.
          JSONObject result = new JSONObject();
          dbHelper = new DBHelper(cordova.getActivity());
        try {
          db = dbHelper.getWritableDatabase();
          String sql = "select custId,custName,custTele from houseInfo where roomId=?";
          cur = db.rawQuery(sql,new String[]{roomID});
          if (cur.moveToNext()) {
             result.put("custId", cur.getString(cur.getColumnIndex("custId")));
             result.put("custName", cur.getString(cur.getColumnIndex("custName")));
              String custTele = cur.getString(cur.getColumnIndex("custTele"));
              if(custTele!=null&&!custTele.equals("")&&custTele.length()>=11){
             	 custTele = custTele.substring(0,11);
             }
              
             result.put("custTele", custTele);
          }
        } catch (Exception e) {
            Log.e("login", "获取业主信息出错.", e);
        } finally {
          if(cur!=null){
                cur.close();
            }
            if(db!=null){
                db.close();
            }
            if(dbHelper!=null){
                dbHelper.close();
            }
        }
        return result;
      }

     /*
      * function_name：updateHouseVacancyDate
      * function:更新空置房的检查时间,如果是正常则ifNormal为Y，如果是异常则为N
      * @return:返回"true"或"false"
      */
     public String updateHouseVacancyDate(String roomID,String ifNormal) {
         // Stamps the room with the current local time in "yyyy-MM-dd HH:mm:ss" form. ifNormal
         // becomes 'N' when the argument is "1" and 'Y' otherwise. uploadOfflineData later sends
         // every vacant room with a non-empty ifNormal, mapping 'Y' to "12" and anything else to
         // "11".
         String result = "true";
         dbHelper = new DBHelper(cordova.getActivity());
        try {
          db = dbHelper.getWritableDatabase();
          SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          // 获取当前时间
          String currentTime = formatter.format(new Date());
          String sql = "update houseInfo set ifNormal='Y' , vacancyDate = ? where roomId = ?";
          if("1".equals(ifNormal)){
                    sql = "update houseInfo set ifNormal='N' , vacancyDate = ? where roomId = ?";
          }
          db.execSQL(sql, new Object[]{currentTime, roomID});
          
          db.execSQL("update offlineStatus set status = '1'");
        } catch (Exception e) {
            result = "false";
            Log.e("login", "更新空置房检查时间出错.", e);
        } finally {
          if(db!=null){
                db.close();
            }
            if(dbHelper!=null){
                dbHelper.close();
            }
        }
        return result;
     }

    /*
    * function_name：saveOrderInfo
    * function:保存工单信息，保存到工单表和处理过程表
    * @return:返回"true"或"false"
    */
      public String saveOrderInfo(HashMap<String, String> params) {
          // Creates a new order, copying the room's name and customer details at creation time; if
          // the room is not cached, those stay empty. The process row uses action and node "11"
          // and a description prefixed with the subject. The room is marked ifNormal 'Y', so if it
          // is vacant it joins the vacancy list in the next upload.
          String result = "true";
          dbHelper = new DBHelper(cordova.getActivity());
          String roomName = "";
          String cusId = "";
          String cusName = "";
          String cusTel = "";
          
         String selectSql = "select roomName,custId,custName,custTele from houseInfo where roomId=?";
         String insertorderSql = "insert into order_list values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         String insertprocessSql = "insert into process values(?,?,?,?,?,?,?,?)";
         String updateSql = "update houseInfo set ifNormal ='Y' where roomId =?";

        try {
          db = dbHelper.getWritableDatabase();
          cur = db.rawQuery(selectSql,new String[]{params.get("roomId")});
          if (cur.moveToNext()) {
                    roomName = cur.getString(cur.getColumnIndex("roomName"));
                    cusId = cur.getString(cur.getColumnIndex("custId"));
                    cusName = cur.getString(cur.getColumnIndex("custName"));
                    cusTel = cur.getString(cur.getColumnIndex("custTele"));
          }
          // A random UUID string becomes the order id, and the same id keys the process row below.
          UUID uuid = UUID.randomUUID();
          String orderId = uuid.toString();
          //获取登陆用户
          String account = params.get("account");
          String userName = params.get("userName");
          SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          // 获取当前时间
          String currentTime = formatter.format(new Date());
          String createType = params.get("manageType");
          String orderSatatus = "";
          // manageType '11' starts the order at orderManageStatus '12', and '14' starts it at
          // '14'. Any other type leaves the status empty, so the order falls into no bucket in
          // getOrderCount.
          if(createType.equals("11")){
                orderSatatus = "12";
          }else if(createType.equals("14")){
                orderSatatus = "14";
          }
          // Values follow the table's 54 columns. The account appears uppercased in several person
          // fields and once wrapped in commas as ",ACCOUNT,". orderType is fixed at "13", and two
          // of the time fields both receive currentTime.
          db.execSQL(insertorderSql, new String[] {orderId,params.get("roomId"),params.get("requestName"),params.get("requestTele"),params.get("manageType"),"13",
                         params.get("emerdegreenId"),params.get("classifyId"),account.toUpperCase(),currentTime,params.get("questionThem"),params.get("questionDesc"),currentTime,"",orderSatatus,"",
                         "","","","","","","","",","+account.toUpperCase()+",",
                         userName,account.toUpperCase(),userName,account.toUpperCase(),userName,userName,"",roomName,cusName,cusTel,
                         cusId,"Y","","","","","","11","","","","","","","","","12",
                         params.get("hitchId"),params.get("rulesId")});
          // insertprocessSql names no columns, so its eight values must follow the process table's
          // column order: order, action, text, time, photo, person, node, flag.
          db.execSQL(insertprocessSql, new String[] {orderId,"11","处理备注："+params.get("questionThem"),currentTime,"",account.toUpperCase(),"11","Y"});
            
            db.execSQL(updateSql, new String[] {params.get("roomId")});
            
            db.execSQL("update offlineStatus set status = '1'");
        } catch (Exception e) {
            result = "false";
            Log.e("login", "更新空置房检查时间出错.", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
          if(db!=null){
                db.close();
            }
            if(dbHelper!=null){
                dbHelper.close();
            }
            
        }
        return result;
     }

     /*
      * function_name：uploadOfflineData
      * function:上传离线数据到服务器
      */
       public String uploadOfflineData(String account, String imageUploadURL) {
            // Uploads only when getOfflineStatus reports '1'; that call opens and closes the
            // shared fields before they are reassigned here. The payload gathers previously failed
            // image paths, checked vacant rooms, every flagged order joined to its room and every
            // flagged process row, posted as one JSON object. A reply with status "0" clears the
            // cached tables and sets the status to '2'. Each local image path is then sent, and
            // paths that fail twice replace the failed-image list.
            String result = "true";
            String ifNeedUpload = getOfflineStatus();
            if("1".equals(ifNeedUpload)){
                JSONObject all = new JSONObject();
                JSONArray houses = new JSONArray();
                JSONArray process = new JSONArray();
                JSONArray orders = new JSONArray();
                StringBuffer orderImage = new StringBuffer();
                String photoLoc  = "";
                ArrayList<String> imagePathList = new ArrayList<String>();
                ArrayList<String> imagePathListAgain = new ArrayList<String>();
                dbHelper = new DBHelper(cordova.getActivity());
                db = dbHelper.getWritableDatabase();
                try {
                    all.put("account", account);
                    String sql = ""
                            + "select url from uploadErrorImages";
                    cur = db.rawQuery(sql, new String[] {});
                    while (cur.moveToNext()) {
                         String imageUrl = cur.getString(cur.getColumnIndex("url"));
                       imagePathList.add(imageUrl);
                    }
                    // 空置房问题 start
                    // 1 查出 空置的房间信息
                    String vacancySql = "select roomId,vacancyDate,ifNormal from houseInfo where ifVacancy='11' and ifNormal !=''";
                    cur = db.rawQuery(vacancySql, new String[0]);
                    while (cur.moveToNext()) {
                       JSONObject obj = new JSONObject();
                       obj.put("proRoomId", cur.getString(cur.getColumnIndex("roomId")));
                       obj.put("vacancyDate", cur.getString(cur.getColumnIndex("vacancyDate")));
                       String ifNormal = cur.getString(cur.getColumnIndex("ifNormal"));
                       obj.put("ifVacancyPro", "Y".equals(ifNormal) ? "12" : "11");
                       houses.put(obj);
                       
                    }
                    all.put("problemRoomList", houses);
                    // 空置房问题 end
                    cur.close();
                    // The inner join drops flagged orders whose room is no longer in houseInfo.
                    String selectSql = ""
                          + "select o.orderId,h.projectId,h.projectName,h.buildId,h.buildName,h.unitId,h.unitName,h.roomId,h.roomName,h.custId,h.custName,"
                          + "h.custTele,o.requestName,o.requestTele,o.orderType,o.manageType,o.emerdegreenId,o.classifyId,o.hitchId,o.rulesId,o.questionThem,o.questionDesc,"
                          + "o.orderTime,o.receivePer,o.receiveDate,o.bookTime,o.orderManageStatus,o.respairId,o.dutyId,"
                          + "o.goodState,o.custAppeal,o.dutyTime,o.closeType,o.closePer,o.closeDate,o.closeDesc,o.ifSend,"
                          + "o.reComplain,o.reComplainComplete,o.complainPer,o.IfSave,o.managePer,o.managePerName,o.realManagePer,o.realManagePerName,"
                          + "o.createPer,o.createPerName,o.receivePerName,o.closePerName,o.beforePhoto,o.orderManagePhoto,o.afterPhoto,o.cusSatisfied, "
                          + " o.beforePhotoLoc,o.orderManagePhotoLoc,o.afterPhotoLoc,o.cusSatisfiedLoc "
                          + "  from houseInfo h,order_list o where o.modifyFlag = 'Y' and o.roomId=h.roomId ";
                    cur = db.rawQuery(selectSql, new String[] {});
                    while (cur.moveToNext()) {
                       JSONObject obj = new JSONObject();
                       obj.put("Ordered", cur.getString(cur.getColumnIndex("orderId")));
                       obj.put("ProId", cur.getString(cur.getColumnIndex("projectId")));
                       obj.put("proName", cur.getString(cur.getColumnIndex("projectName")));
                       obj.put("BuildId", cur.getString(cur.getColumnIndex("buildId")));
                       obj.put("buildName", cur.getString(cur.getColumnIndex("buildName")));
                       obj.put("CellId", cur.getString(cur.getColumnIndex("unitId")));
                       String unitName = cur.getString(cur.getColumnIndex("unitName"));
                      // A unit name of "1" is sent as an empty cellName, reversing the default
                      // insertLocal stores for blank unit names.
                      if(unitName.equals("1")){
                          obj.put("cellName", "");
                      }else{
                          obj.put("cellName", cur.getString(cur.getColumnIndex("unitName")));
                      }
                       obj.put("roomId", cur.getString(cur.getColumnIndex("roomId")));
                       obj.put("roomName", cur.getString(cur.getColumnIndex("roomName")));
                       obj.put("cusId", cur.getString(cur.getColumnIndex("custId")));
                       obj.put("cusName", cur.getString(cur.getColumnIndex("custName")));
                       obj.put("cusTel", cur.getString(cur.getColumnIndex("custTele")));
                       obj.put("requestName", cur.getString(cur.getColumnIndex("requestName")));
                       obj.put("requestTele", cur.getString(cur.getColumnIndex("requestTele")));
                       obj.put("orderType", cur.getString(cur.getColumnIndex("orderType")));
                       obj.put("manageType", cur.getString(cur.getColumnIndex("manageType")));
                       obj.put("emerdegreenId", cur.getString(cur.getColumnIndex("emerdegreenId")));
                       obj.put("classifyId", cur.getString(cur.getColumnIndex("classifyId")));
                          // Null category ids are sent as empty strings.
                          obj.put("hitchId", cur.getString(cur.getColumnIndex("hitchId")) == null ? "" : cur.getString(cur.getColumnIndex("hitchId")));
                          obj.put("rulesId", cur.getString(cur.getColumnIndex("rulesId")) == null ? "" : cur.getString(cur.getColumnIndex("rulesId")));
                       obj.put("questionThem", cur.getString(cur.getColumnIndex("questionThem")));
                       obj.put("questionDesc", cur.getString(cur.getColumnIndex("questionDesc")));
                       obj.put("orderTime", cur.getString(cur.getColumnIndex("orderTime")));
                       obj.put("receivePer", cur.getString(cur.getColumnIndex("receivePer")));
                       obj.put("receiveDate", cur.getString(cur.getColumnIndex("receiveDate")));
                       obj.put("bookTime", cur.getString(cur.getColumnIndex("bookTime")));
                       obj.put("orderManageStatus", cur.getString(cur.getColumnIndex("orderManageStatus")));
                       obj.put("respairId", cur.getString(cur.getColumnIndex("respairId")));
                       obj.put("dutyId", cur.getString(cur.getColumnIndex("dutyId")));
                       obj.put("goodState", cur.getString(cur.getColumnIndex("goodState")));
                       obj.put("custAppeal", cur.getString(cur.getColumnIndex("custAppeal")));
                       obj.put("dutyTime", cur.getString(cur.getColumnIndex("dutyTime")));
                       obj.put("closeType", cur.getString(cur.getColumnIndex("closeType")));
                       obj.put("closePer", cur.getString(cur.getColumnIndex("closePer")));
                       obj.put("closeDate", cur.getString(cur.getColumnIndex("closeDate")));
                       obj.put("closeDesc", cur.getString(cur.getColumnIndex("closeDesc")));
                       obj.put("ifSend", cur.getString(cur.getColumnIndex("ifSend")));
                       obj.put("reComplain", cur.getString(cur.getColumnIndex("reComplain")));
                       obj.put("reComplainComplete", cur.getString(cur.getColumnIndex("reComplainComplete")));
                       obj.put("ComplainPer", cur.getString(cur.getColumnIndex("complainPer")));
                       obj.put("IfSave", cur.getString(cur.getColumnIndex("IfSave")));
                       obj.put("ManagePer", cur.getString(cur.getColumnIndex("managePer")));
                       obj.put("managePerName", cur.getString(cur.getColumnIndex("managePerName")));
                       obj.put("realManagePer", cur.getString(cur.getColumnIndex("realManagePer")));
                       obj.put("realManagePerName", cur.getString(cur.getColumnIndex("realManagePerName")));
                       obj.put("CreatePer", cur.getString(cur.getColumnIndex("createPer")));
                       obj.put("createPerName", cur.getString(cur.getColumnIndex("createPerName")));
                       obj.put("receivePerName", cur.getString(cur.getColumnIndex("receivePerName")));
                       obj.put("ClosePerName", cur.getString(cur.getColumnIndex("closePerName")));
                       
                        // For each of the four photo kinds, the sent value joins the server-side
                        // names in the photo column with the file names from the local path
                        // column. With photo "s1.jpg" and local list "/p/a.jpg,/p/b.jpg,", the
                        // result is "s1.jpg,a.jpg,b.jpg". The full local paths are also queued in
                        // imagePathList for the file upload step. The same block repeats for
                        // handling, after and customer photos.
                        orderImage.setLength(0);
                        String photo = cur.getString(cur.getColumnIndex("beforePhoto"));
                        photoLoc = cur.getString(cur.getColumnIndex("beforePhotoLoc"));
                        String imageLocNameString = "";
                        
                        if(!"".equals(photoLoc)){
                            String[] imageLoc = photoLoc.split(",");
                            for (String imagePath : imageLoc) {
                                imagePathList.add(imagePath);
                            }
                        }
                        
                        if(!"".equals(photoLoc)){
                            int i = 0;
                            for (String imagePath : photoLoc.split(",")) {
                                // lastIndexOf returns -1 when there is no '/', so a bare name is
                                // kept whole.
                                String imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                                if(i==0){
                                    imageLocNameString = "";
                                    imageLocNameString = imageLocNameString + imageName;
                                }else{
                                    imageLocNameString = imageLocNameString + ","+ imageName;
                                }
                                i++;
                           }
                            photoLoc = imageLocNameString;
                        }
                        
                        if ( !"".equals(photo) && !"".equals(photoLoc)) {
                            orderImage.append(photo);
                            orderImage.append(",");
                            orderImage.append(photoLoc);
                        }else if (!"".equals(photo)){
                            orderImage.append(photo);
                        }else if (!"".equals(photoLoc)){
                            orderImage.append(photoLoc);
                        }
                        
                        obj.put("beforePhoto", orderImage.toString());
                        
                        orderImage.setLength(0);
                        photo = cur.getString(cur.getColumnIndex("orderManagePhoto"));
                        photoLoc = cur.getString(cur.getColumnIndex("orderManagePhotoLoc"));
                        
                        if(!"".equals(photoLoc)){
                            String[] imageLoc = photoLoc.split(",");
                            for (String imagePath : imageLoc) {
                                imagePathList.add(imagePath);
                           }
                        }
                        
                        if(!"".equals(photoLoc)){
                            int i = 0;
                            for (String imagePath : photoLoc.split(",")) {
                                String imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                                if(i==0){
                                    imageLocNameString = "";
                                    imageLocNameString = imageLocNameString + imageName;
                                }else{
                                    imageLocNameString = imageLocNameString + ","+ imageName;
                                }
                                i++;
                           }
                            photoLoc = imageLocNameString;
                        }
                        
                        if ( !"".equals(photo) && !"".equals(photoLoc)) {
                            orderImage.append(photo);
                            orderImage.append(",");
                            orderImage.append(photoLoc);
                        }else if (!"".equals(photo)){
                            orderImage.append(photo);
                        }else if (!"".equals(photoLoc)){
                            orderImage.append(photoLoc);
                        }
                        obj.put("orderManagePhoto", orderImage.toString());
                        
                        orderImage.setLength(0);
                        photo = cur.getString(cur.getColumnIndex("afterPhoto"));
                        photoLoc = cur.getString(cur.getColumnIndex("afterPhotoLoc"));
                        
                        if(!"".equals(photoLoc)){
                            String[] imageLoc = photoLoc.split(",");
                            for (String imagePath : imageLoc) {
                                imagePathList.add(imagePath);
                           }
                        }
                        
                        if(!"".equals(photoLoc)){
                            int i = 0;
                            for (String imagePath : photoLoc.split(",")) {
                                String imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                                if(i==0){
                                    imageLocNameString = "";
                                    imageLocNameString = imageLocNameString + imageName;
                                }else{
                                    imageLocNameString = imageLocNameString + ","+ imageName;
                                }
                                i++;
                           }
                            photoLoc = imageLocNameString;
                        }
                        
                        if ( !"".equals(photo) && !"".equals(photoLoc)) {
                            orderImage.append(photo);
                            orderImage.append(",");
                            orderImage.append(photoLoc);
                        }else if (!"".equals(photo)){
                            orderImage.append(photo);
                        }else if (!"".equals(photoLoc)){
                            orderImage.append(photoLoc);
                        }
                        obj.put("afterPhoto", orderImage.toString());
                        
                        orderImage.setLength(0);
                        photo = cur.getString(cur.getColumnIndex("cusSatisfied"));
                        photoLoc = cur.getString(cur.getColumnIndex("cusSatisfiedLoc"));
                        
                        if(!"".equals(photoLoc)){
                            String[] imageLoc = photoLoc.split(",");
                            for (String imagePath : imageLoc) {
                                imagePathList.add(imagePath);
                           }
                        }
                        
                        if(!"".equals(photoLoc)){
                            int i = 0;
                            for (String imagePath : photoLoc.split(",")) {
                                String imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                                if(i==0){
                                    imageLocNameString = "";
                                    imageLocNameString = imageLocNameString + imageName;
                                }else{
                                    imageLocNameString = imageLocNameString + ","+ imageName;
                                }
                                i++;
                           }
                            photoLoc = imageLocNameString;
                        }
                        
                        if ( !"".equals(photo) && !"".equals(photoLoc)) {
                            orderImage.append(photo);
                            orderImage.append(",");
                            orderImage.append(photoLoc);
                        }else if (!"".equals(photo)){
                            orderImage.append(photo);
                        }else if (!"".equals(photoLoc)){
                            orderImage.append(photoLoc);
                        }
                        obj.put("cusSatisfied", orderImage.toString());
                      orders.put(obj);
                    }
                    all.put("orderList", orders);
                    cur.close();
                    String selectSql3 = ""
                           + "select orderId,manageAction,manageDesc,manageTime,managePhoto,managePer,manageNode from process where modifyFlag = 'Y'";
                    cur = db.rawQuery(selectSql3, new String[] {});
                    while(cur.moveToNext()){
                        JSONObject obj = new JSONObject();
                        obj.put("maOrderId",cur.getString(cur.getColumnIndex("orderId")));
                        obj.put("manageAction",cur.getString(cur.getColumnIndex("manageAction")));
                        obj.put("manageDesc",cur.getString(cur.getColumnIndex("manageDesc")));
                        obj.put("manageTime",cur.getString(cur.getColumnIndex("manageTime")));
                        obj.put("maManagePer",cur.getString(cur.getColumnIndex("managePer")));
                        obj.put("manageNode",cur.getString(cur.getColumnIndex("manageNode")));
                        String managePhoto = cur.getString(cur.getColumnIndex("managePhoto"));
                        // Process photo paths are reduced to file names the same way. Files are
                        // queued for upload only from the order photo columns and the failed-image
                        // list.
                        if(!"".equals(managePhoto)){
                            String imageLocNameString = "";
                            int i = 0;
                            for (String imagePath : managePhoto.split(",")) {
                                String imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                                if(i==0){
                                    imageLocNameString = "";
                                    imageLocNameString = imageLocNameString + imageName;
                                }else{
                                    imageLocNameString = imageLocNameString + ","+ imageName;
                                }
                                i++;
                            }
                            managePhoto = imageLocNameString;
                        }
                        obj.put("managePhoto", managePhoto);
                        process.put(obj);
                    }
                    all.put("orderProcessList", process);
                    cur.close();
                    String urlString = "http://crm.example/services/app/cacheOrderSave";
                    HttpsClient httpClient = new HttpsClient(urlString);
                    // The reply must be a JSON object with a "status" field.
                    String resultString = httpClient.requestHttp(cordova.getActivity(),all.toString(),"POST");
                    if (null != resultString && !"".equals(resultString)) {
                         try {
                              JSONObject resultObject = new JSONObject(resultString);
                              // Status "0" clears the cached tables through deleteCache, which
                              // uses the shared db still open here, and sets the status to '2'.
                              // Any other status returns the server's "result" text at once,
                              // skipping image upload and leaving local data unchanged.
                              if ("0".equals(resultObject.getString("status"))) {
                                   // 清空本地数据库的数据
                                   deleteCache();
                                   // 上传成功标记
                                   db.execSQL("update offlineStatus set status = '2'");
                              }else{
                                   result = resultObject.getString("result");
                                   return result;
                              }
                         } catch (Exception e) {
                              // An unreadable reply sets an error message but still continues to
                              // the image step below.
                              Log.e("updata", "上传离线数据出错.", e);
                              result = "服务端返回结果错误！";
                         }
                    }else{
                         result = "服务端返回结果错误！";
                         return result;
                    }
                    try {
                        Log.e("login", "准备上传图片数量："+imagePathList.size());
                        for(int i=0;i<imagePathList.size();i++){
                            Log.e("login", "准备上传图片序号："+i);
                            // Each path gets two attempts through ModelPlugin.sendImageToService;
                            // only paths failing both are kept for retry.
                            if(!ModelPlugin.sendImageToService(imagePathList.get(i),imageUploadURL)){
                                if(!ModelPlugin.sendImageToService(imagePathList.get(i),imageUploadURL)){
                                    imagePathListAgain.add(imagePathList.get(i));
                                }
                            }
                        }
                        if(imagePathListAgain.size() >0){
                            result = "上传出错！";
                            // The failed-image table is replaced with this run's failures rather
                            // than appended to; the next upload starts from this list.
                            db.execSQL("delete from uploadErrorImages");
                            for(String str : imagePathListAgain){
                                db.execSQL("insert into uploadErrorImages values(?)",new String[]{str});
                            }
                        }
                   } catch (Exception e) {
                        Log.e("login", "上传离线数据出错.", e);
                        result = "上传出错！";
                        return result;
                   }
                }catch (Exception e) {
                    Log.e("login", "上传离线数据出错.", e);
                    result = "上传出错！";
                    return result;
                }finally {
                     if(cur!=null){
                        cur.close();
                    }
                    if(db!=null){
                        db.close();
                    }
                    if(dbHelper!=null){
                        dbHelper.close();
                    }
                }
            }else{
                // Reached for any status other than '1', including an empty one when offlineStatus
                // has no row. The call pauses one second before returning the message.
                try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
                result = "暂无数据需要上传！";
            }
           
           return result;
       }

    // 上传成功后清空本地缓存的业务数据
    public void deleteCache() {
        // Runs against the caller's open db field, so it must be called before that connection is
        // closed. It leaves userinfo, offlineStatus, uploadErrorImages and the apk tables
        // untouched, so the user stays stored and the status can be set right afterwards.
        String deletehouseInfoSql = "delete from houseInfo";
        String deleteorderInfoSql = "delete from order_list";
        String deleteProcessInfoSql = "delete from process";
        db.execSQL(deletehouseInfoSql);
        db.execSQL(deleteorderInfoSql);
        db.execSQL(deleteProcessInfoSql);
        db.execSQL("delete from respon_table");
        db.execSQL("delete from theme_table");
        db.execSQL("delete from amb_table");
        db.execSQL("delete from question_table");
        db.execSQL("delete from respairFan");
        db.execSQL("delete from smsModel");
    }

     /*
      * function_name：getOfflineStatus
      * function:获取离线操作的结果
      */
       public String getOfflineStatus() {
            // Returns the first offlineStatus row's text, or "" when the table is empty or the
            // query fails. Values written elsewhere are '0' after a download, '1' after any local
            // edit and '2' after an accepted upload.
            String result = "";
            dbHelper = new DBHelper(cordova.getActivity());
           try {
             db = dbHelper.getWritableDatabase();
             String sql = "select status from offlineStatus";
             cur = db.rawQuery(sql,new String[]{});
             if (cur.moveToNext()) {
               result = cur.getString(cur.getColumnIndex("status"));
             }
           } catch (Exception e) {
               Log.e("login", "获取离线操作信息出错.", e);
           } finally {
             if(cur!=null){
                   cur.close();
               }
               if(db!=null){
                   db.close();
               }
               if(dbHelper!=null){
                   dbHelper.close();
               }
           }
           
           return result;
       }

     /*
     * function_name：getZRForSGFList
     * function:查询数据库获取责任方施工方列表
     * @return:返回json-列表数据
     */
     public JSONArray getZRForSGFList(String projectId) {
         // Returns every row of respon_table as id, name and tele1.
         JSONArray result = new JSONArray();
         dbHelper = new DBHelper(cordova.getActivity());
         
       try {
         db = dbHelper.getWritableDatabase();
         String sql = "select dutyId,dutpName,workTele from respon_table ";
         cur = db.rawQuery(sql,new String[]{});
         while (cur.moveToNext()) {
             JSONObject object = new JSONObject();
             object.put("id", cur.getString(cur.getColumnIndex("dutyId")));
             object.put("name", cur.getString(cur.getColumnIndex("dutpName")));
             object.put("tele1", cur.getString(cur.getColumnIndex("workTele")));
             result.put(object);
         }
       } catch (Exception e) {
           Log.e("login", "获取责任方施工方信息出错.", e);
       } finally {
         if(cur!=null){
               cur.close();
           }
           if(db!=null){
               db.close();
           }
           if(dbHelper!=null){
               dbHelper.close();
           }
       }
       return result;
     }

    /*
    * function_name：updateIfSend
    * function:更新推客服的标志位
    * @return:返回字符串数据
    */
    public String updateIfSend(String orderId) {
        // Sets ifSend to '11' and flags the order for upload; "false" is returned only when a
        // statement throws.
        String result = "true";
        dbHelper = new DBHelper(cordova.getActivity());
        try {
            db = dbHelper.getWritableDatabase();
            String sql = "update order_list set ifSend ='11' , modifyFlag='Y' where orderId = ?";
            db.execSQL(sql, new Object[]{orderId});
            
            db.execSQL("update offlineStatus set status = '1'");
        } catch (Exception e) {
            result = "false";
            Log.e("login", "更新工单的是否发函状态.", e);
        } finally {
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return result;
    }
     
     /*
    * function_name：saveVisitedInfo
    * function:保存回访信息，更新工单表并写入处理过程表
    * @return:返回"true"或"false"
    */
    public String saveVisitedInfo(HashMap<String, String> params) {
        // Records a follow-up visit: the responsible and constructing party ids, the due time and
        // orderManageStatus '15' are written, and imagesUrl is appended to the handling photo
        // list. The process row, with fixed action '15', node '12' and flag 'Y', stores the whole
        // merged list, not just the new images. An existing "a.jpg" plus "b.jpg" gives
        // "a.jpg,b.jpg" in both places; an empty list or no order row gives just "b.jpg".
        String result = "true";
        String processStr = "";
        dbHelper = new DBHelper(cordova.getActivity());
        String updateOrderSql = ""
                + "update order_list set dutyId = ? , respairId =? , dutyTime =?, "
                + " orderManagePhotoLoc=? , orderManageStatus=? , modifyFlag='Y' where orderId = ?";
        String insertProcessSql = "insert into process values(?,'15',?,?,?,?,'12','Y')";
        String selectSql = "select orderManagePhotoLoc from order_list where orderId=?";
        try {
            db = dbHelper.getWritableDatabase();
            cur = db.rawQuery(selectSql, new String[] { params.get("orderId") });
            if (cur.moveToNext()) {
                processStr = cur.getString(cur.getColumnIndex("orderManagePhotoLoc"));
            }
            if("".equals(processStr)){
                processStr = params.get("imagesUrl");
            }else{
                processStr = processStr + ","+params.get("imagesUrl");
            }
            db.execSQL(updateOrderSql, new String[] { params.get("dutyperId"),params.get("conperId"),params.get("time"),processStr,"15",params.get("orderId")});
            // The process text puts the title in 【 】 brackets before the description, so title "A"
            // and desc "B" give "【A】B".
            String proName = "【"+params.get("title")+"】"+params.get("desc");
            db.execSQL(insertProcessSql, new String[] { params.get("orderId"),proName,params.get("opTime"),processStr,params.get("account")});
            
            db.execSQL("update offlineStatus set status = '1'");
        } catch (Exception e) {
            result = "false";
            Log.e("login", "更新工单的是否发函状态.", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return result;
    }
     
    /*
     * function_name：getTextList
     * function:获取维修方案列表
     * @return:返回json-列表数据
     */
    public JSONArray getTextList() {
        // Rebuilds the two-level repair plan list: one outer row per fistTypeId, and for each a
        // second cursor listing its secondType names. cur2 is a local cursor, so the shared outer
        // cursor keeps its position.
        JSONArray array = new JSONArray();
        dbHelper = new DBHelper(cordova.getActivity());
        
        try {
            db = dbHelper.getWritableDatabase();
            String sql1 = "select fistType,fistTypeId from respairFan group by fistTypeId ";
            String sql2 = "select secondType from respairFan where fistTypeId=? ";
            cur = db.rawQuery(sql1, new String[] {});
            while (cur.moveToNext()) {
                JSONObject object = new JSONObject();
                object.put("fistType", cur.getString(cur.getColumnIndex("fistType")));
                JSONArray array2 = new JSONArray();
                Cursor cur2 = db.rawQuery(sql2, new String[] {cur.getString(cur.getColumnIndex("fistTypeId")) });
                while (cur2.moveToNext()) {
                    JSONObject object2 = new JSONObject();
                    object2.put("secondType",cur2.getString(cur2.getColumnIndex("secondType")));
                    array2.put(object2);
                }
                cur2.close();
                object.put("secondContent", array2);
                array.put(object);
            }
            
        } catch (Exception e) {
            Log.e("login", "获取维修方案出错.", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return array;
    }
     
    /*
     * function_name：getAmbList
     * function:本地获取大使列表
     * @return:返回json-列表数据
     */
    public JSONArray getAmbList() {
        // Returns all cached ambassadors as id and name; pushToAmb stores such an id as
        // complainPer.
        JSONArray result = new JSONArray();
        dbHelper = new DBHelper(cordova.getActivity());
        
        try {
            db = dbHelper.getWritableDatabase();
            String sql = "select ambId,ambName from amb_table ";
            cur = db.rawQuery(sql, new String[] {});
            while (cur.moveToNext()) {
                JSONObject object = new JSONObject();
                object.put("id", cur.getString(cur.getColumnIndex("ambId")));
                object.put("name", cur.getString(cur.getColumnIndex("ambName")));
                result.put(object);
            }
        } catch (Exception e) {
            Log.e("login", "本地获取客户大使出错.", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return result;
    }
     
    /*
     * function_name：pushToAmb
     * function:保存离线转发的客户大使
     * @return:返回字符串消息
     */
    public String pushToAmb(HashMap<String, String> params) {
        // Hands the order to a customer ambassador offline by setting reComplain '11',
        // reComplainComplete '12' and complainPer to the ambassador id. In that state
        // getOrderInfo3, getOrderCount, getHouseInfo and the appointment queries leave the order
        // out. getOrderInfo2 lists it whatever its orderType, until finishComplain with type "2"
        // sets reComplainComplete to '11'.
        String result = "true";
        dbHelper = new DBHelper(cordova.getActivity());
        
        String updateSql = "update order_list set reComplain ='11' , reComplainComplete = '12' , complainPer =?  , modifyFlag='Y' where orderId = ?";
        String insertSql = "insert into process values(?,?,?,?,?,?,?,?)";
        
        try {
            db = dbHelper.getWritableDatabase();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // 获取当前时间
            String currentTime = formatter.format(new Date());
            db.execSQL(updateSql, new String[] { params.get("ambId"),params.get("orderId") });
            // The process row uses action "33", the current local time and the uppercased account.
            db.execSQL(insertSql, new String[] { params.get("orderId"),"33",params.get("text"),currentTime,"",params.get("account").toUpperCase(),"12","Y" });
            
            db.execSQL("update offlineStatus set status = '1'");
        } catch (Exception e) {
            result = "false";
            Log.e("login", "离线转客户大使保存操作出错.", e);
        } finally {
          if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return result;
    }
     
    /*
     * function_name：checkAppointOrderList
     * function:是否需要展示是否预约的确定框
     * @return:返回待预约工单数量num
     */
    public JSONObject checkAppointOrderList(String roomId) {
        // count(1) always yields one row, so num is 0 when the room has no orders at status '12'
        // or '13'. Orders handed on by pushToAmb are excluded.
        JSONObject result = new JSONObject();
        dbHelper = new DBHelper(cordova.getActivity());
        
        try {
            db = dbHelper.getWritableDatabase();
            String selectSql = "select count(1) as num from order_list where roomId=? and orderManageStatus in ('12','13') and reComplainComplete != '12' ";
            cur = db.rawQuery(selectSql, new String[] { roomId });
            while (cur.moveToNext()) {
                result.put("num",cur.getInt(cur.getColumnIndex("num")));
            }

        } catch (Exception e) {
            Log.e("login", "本地获取是否有一起预约的工单信息出错.", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return result;
    }

     /*
     * function_name：getAppointOrderList
     * function:获取预约工单列表
     * @return:返回预约工单列表信息
     */
    public JSONArray getAppointOrderList(String roomId) {
        // Same filter as checkAppointOrderList. orderTime is returned in full here, while the list
        // queries cut it to 16 characters.
        JSONArray result = new JSONArray();
        dbHelper = new DBHelper(cordova.getActivity());
        
        try {
            db = dbHelper.getWritableDatabase();
            String selectSql = "select orderId,questionThem,requestName,requestTele,orderTime "
                    + " from order_list where roomId=? and reComplainComplete != '12' and orderManageStatus in ('12','13')";
            cur = db.rawQuery(selectSql, new String[] { roomId });
            while (cur.moveToNext()) {
                JSONObject object = new JSONObject();
                object.put("orderId",cur.getString(cur.getColumnIndex("orderId")));
                object.put("taskTheme",cur.getString(cur.getColumnIndex("questionThem")));
                object.put("requestName",cur.getString(cur.getColumnIndex("requestName")));
                object.put("requestTele",cur.getString(cur.getColumnIndex("requestTele")));
                object.put("orderTime",cur.getString(cur.getColumnIndex("orderTime")));
                result.put(object);
            }

        } catch (Exception e) {
            Log.e("login", "本地获取是否有一起预约的工单信息出错.", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return result;
    }
     
    /*
     * function_name：getProjectInfo
     * function:获取用户项目信息
     * @return:返回用户项目列表信息
     */
    public JSONArray getProjectInfo() {
    // Pairs the comma lists in userinfo.projectId and projectName by index, so "p1,p2" and "A,B"
    // give {p1, A} and {p2, B}. If the name list is shorter, the index error is caught and the
    // pairs built so far are returned. With no user row, the array is empty.
    JSONArray result = new JSONArray();
        dbHelper = new DBHelper(cordova.getActivity());
        
        try {
            db = dbHelper.getWritableDatabase();
            String selectSql = "select projectId,projectName from userinfo ";
            cur = db.rawQuery(selectSql, new String[] {});
            if (cur.moveToNext()) {
                String projectIdStr = cur.getString(cur.getColumnIndex("projectId"));
                String projectNameStr = cur.getString(cur.getColumnIndex("projectName"));
                String[] projectIdArr = projectIdStr.split(",");
                String[] projectNameArr = projectNameStr.split(",");
                for(int m=0;m<projectIdArr.length;m++){
                    JSONObject object = new JSONObject();
                    String id = projectIdArr[m];
                    String name = projectNameArr[m];
                    object.put("id",id);
                    object.put("name",name);
                    result.put(object);
                }
            }

        } catch (Exception e) {
            Log.e("login", "本地获取项目信息出错.", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return result;
     }
    
}
