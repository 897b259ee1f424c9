/*
 * Drives the database plugin through the page's exec bridge and checks both its answers and the
 * SQLite rows it leaves, using the offline download record as shared data. The tests cover login
 * records, the offline download, house and order lookups, order edits that change an order's
 * status and append process rows, photo lists, and refusals. Edits after a download move the
 * offline status from 0 to 1.
 */
package com.aldemex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.aldemex.PageTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBOperatPluginTest extends PageTestBase {
	private static final String DB = "DBOperatPlugin";

	private void login(String account) {
		// Project names and ids are comma lists paired by position, as getProjectInfo shows.
		exec(DB, "saveUserInfo", account, "工程师", "pw", "花园,广场", "P1,P2", "http://crm.example/app/", "on", "11");
	}

	@Test
	public void loginRecordIsStoredReadAndDeleted() throws Exception {
		login("a1");
		JSONObject user = ((JSONArray) call(DB, "getAccount")).getJSONObject(0);
		assertEquals("a1", user.getString("Account"));
		assertEquals("工程师", user.getString("Username"));
		assertEquals("on", user.getString("NetStatus"));
		// The login's server address is kept in its own apk_url table.
		assertEquals("http://crm.example/app/", queryOne("select url from apk_url"));
		assertEquals("[{\"id\":\"P1\",\"name\":\"花园\"},{\"id\":\"P2\",\"name\":\"广场\"}]",
				call(DB, "getProjectInfo").toString());

		exec(DB, "updateStatusAction", "off", "a1");
		assertEquals("off", queryOne("select netStatus from userinfo where account = 'a1'"));

		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification posted before logout lets the test see that logout clears notifications.
		nm.notify(1, new Notification());
		exec(DB, "deleteUserInfo");
		assertNull(queryOne("select account from userinfo"));
		assertNull(queryOne("select url from apk_url"));
		// Logout stops push delivery; push is resumed at the end to undo this.
		assertTrue(JPushInterface.isPushStopped(activity));
		assertEquals(0, shadowOf(nm).size());
		JPushInterface.resumePush(activity);
	}

	@Test
	public void anotherAccountClearsThePreviousAccountsData() throws Exception {
		login("a1");
		download();
		// Logging in again as the same account keeps the orders, while a different account wipes
		// orders and houses and leaves one user row.
		login("a1");
		assertEquals("2", queryOne("select count(*) from order_list"));
		login("a2");
		assertEquals("0", queryOne("select count(*) from order_list"));
		assertEquals("0", queryOne("select count(*) from houseInfo"));
		assertEquals("a2", queryOne("select account from userinfo"));
		assertEquals("1", queryOne("select count(*) from userinfo"));
	}

	@Test
	public void offlineDownloadIsStoredAndMarked() throws Exception {
		assertEquals("1", call(DB, "ifDownload"));
		download();
		assertEquals("0", call(DB, "ifDownload"));
		assertEquals("0", call(DB, "getOfflineStatus"));
		assertEquals("2", queryOne("select count(*) from order_list"));
		assertEquals("R1", queryOne("select roomId from order_list where orderId = 'O1'"));
		assertEquals("2026-12-01 09:30:00", queryOne("select orderTime from order_list where orderId = 'O1'"));
	}

	@Test
	public void downloadRecordMissingAKeyAnswersFalse() throws Exception {
		JSONArray record = downloadRecord();
		record.getJSONObject(0).remove("messageList");
		// A record without messageList is refused as a whole: the answer is false and no offline
		// status is set.
		assertEquals("false", call(DB, "insertLocalAction", record));
		assertEquals("", call(DB, "getOfflineStatus"));
	}

	@Test
	public void houseLookUps() throws Exception {
		download();
		// Each lookup narrows one level: project to buildings, building to units, unit to rooms.
		assertEquals("[{\"id\":\"B1\",\"name\":\"1栋\"}]", call(DB, "getBuildList", "P1").toString());
		assertEquals("[{\"id\":\"U1\",\"name\":\"1单元\"}]", call(DB, "getUtilList", "B1").toString());
		assertEquals("[{\"id\":\"R1\",\"name\":\"101\"},{\"id\":\"R2\",\"name\":\"102\"}]",
				call(DB, "getRoomList", "U1").toString());
		JSONObject room = (JSONObject) call(DB, "getRoomInfo", "R2");
		assertEquals("B1", room.getString("buildId"));
		assertEquals("U1", room.getString("unitId"));
		assertEquals("李四", ((JSONObject) call(DB, "getCusInfo", "R2")).getString("custName"));

		// Only R1 matches, counted with one unbooked and one processing order.
		JSONArray houses = (JSONArray) call(DB, "getHouseInfoFromLocal", "P1", "", "", "");
		assertEquals(1, houses.length());
		assertEquals("R1", houses.getJSONObject(0).getString("roomId"));
		assertEquals(1, houses.getJSONObject(0).getInt("unBook"));
		assertEquals(1, houses.getJSONObject(0).getInt("process"));

		// R2 is listed until updateHouseVacancyDate sets its ifNormal to N, after which the list
		// is empty.
		JSONArray vacant = (JSONArray) call(DB, "getHouseInfoFromLocal2", "P1", "B1", "", "");
		assertEquals(1, vacant.length());
		assertEquals("R2", vacant.getJSONObject(0).getString("roomId"));
		assertEquals("true", call(DB, "updateHouseVacancyDate", "R2", "1"));
		assertEquals("N", queryOne("select ifNormal from houseInfo where roomId = 'R2'"));
		assertEquals(0, ((JSONArray) call(DB, "getHouseInfoFromLocal2", "P1", "B1", "", "")).length());
	}

	@Test
	public void houseLookUpsWithNoMatchingRoomAnswerEmptyLists() throws Exception {
		assertEquals(0, ((JSONArray) call(DB, "getHouseInfoFromLocal", "", "", "", "")).length());
		download();
		assertEquals(0, ((JSONArray) call(DB, "getHouseInfoFromLocal", "P9", "", "", "")).length());
		// Filtering down to room R1 excludes it here, so the answer is empty.
		assertEquals(0, ((JSONArray) call(DB, "getHouseInfoFromLocal2", "P1", "B1", "U1", "R1")).length());
	}

	@Test
	public void orderListsAndCounts() throws Exception {
		download();
		JSONArray all = (JSONArray) call(DB, "getOrderInfoFromLocal");
		assertEquals(2, all.length());
		assertEquals("O2", all.getJSONObject(0).getString("orderId"));
		// Status filters are passed as tuples such as ('12','13').
		JSONArray unbooked = (JSONArray) call(DB, "getOrderInfoFromLocal2", "('11')", "('12','13')", "R1");
		assertEquals(1, unbooked.length());
		assertEquals("O1", unbooked.getJSONObject(0).getString("orderId"));
		// With ('12','14') as processing statuses, R1's two orders split into one unappointed and
		// one processing, and none unsure.
		JSONObject count = (JSONObject) call(DB, "setOrderCount", "('11')", "('12','14')", "R1");
		assertEquals(2, count.getInt("orderAll"));
		assertEquals(1, count.getInt("orderUnappoint"));
		assertEquals(1, count.getInt("orderProcessing"));
		assertEquals(0, count.getInt("orderUnsure"));
		assertEquals(1, ((JSONObject) call(DB, "checkAppointOrderList", "R1")).getInt("num"));
		JSONArray appoint = (JSONArray) call(DB, "getAppointOrderList", "R1");
		assertEquals(1, appoint.length());
		assertEquals("厨房漏水", appoint.getJSONObject(0).getString("taskTheme"));
	}

	@Test
	public void orderDetailAndHistory() throws Exception {
		download();
		JSONObject detail = (JSONObject) call(DB, "getOrderDetailFromLocal", "O1");
		assertEquals("水电", detail.getString("classify"));
		assertEquals("漏水", detail.getString("hitch"));
		assertEquals("水管漏水", detail.getString("rules"));
		assertEquals("物业", detail.getString("dutpName"));
		assertEquals("施工队", detail.getString("constName"));
		assertEquals("张三", detail.getString("custName"));
		JSONArray history = (JSONArray) call(DB, "getProcess", "O1");
		assertEquals(1, history.length());
		assertEquals("任务创建成功，等待工程师接收", history.getJSONObject(0).getString("manageAction"));
		assertEquals("创建", history.getJSONObject(0).getString("manageDesc"));
	}

	@Test
	public void newOrderAndItsPickLists() throws Exception {
		download();
		assertEquals("[{\"id\":\"Q1\",\"name\":\"水电\"}]", call(DB, "getTypeList").toString());
		assertEquals("[{\"id\":\"Q2\",\"name\":\"漏水\"}]", call(DB, "getTypeList2", "Q1").toString());
		assertEquals("[{\"id\":\"Q3\",\"name\":\"水管漏水\"}]", call(DB, "getTypeList3", "Q2").toString());
		assertEquals("[{\"id\":\"T1\",\"name\":\"漏水\"}]", call(DB, "getTheme").toString());
		assertEquals(2, ((JSONArray) call(DB, "getZRForSGFList", "P1")).length());
		assertEquals("[{\"fistType\":\"水电\",\"secondContent\":[{\"secondType\":\"换水管\"}]}]",
				call(DB, "getTextList").toString());
		assertEquals("[{\"id\":\"M1\",\"name\":\"客户大使\"}]", call(DB, "getAmbList").toString());
		// The SMS wording depends on the ambassador id: M1 and M2 give different texts from the
		// same arguments.
		assertEquals("您的维修预约在12月3日，花园保修中心", call(DB, "getSmsModel", "花园", "漏水", "12月3日", "M1", "101"));
		assertEquals("101的漏水问题已预约12月3日，花园保修中心", call(DB, "getSmsModel", "花园", "漏水", "12月3日", "M2", "101"));

		assertEquals("true", call(DB, "saveOrderInfo", "R1", "张三", "13800000001", "11", "1", "Q1", "阳台漏水", "雨后渗水",
				"a1", "工程师", "Q2", "Q3"));
		// A saved order starts at status 12, and its process row prefixes the theme with a remark
		// label.
		assertEquals("12", queryOne("select orderManageStatus from order_list where questionThem = '阳台漏水'"));
		assertEquals("A1", queryOne("select createPer from order_list where questionThem = '阳台漏水'"));
		assertEquals("处理备注：阳台漏水", queryOne("select manageDesc from process where orderId = (select orderId from order_list where questionThem = '阳台漏水')"));
		assertEquals("1", call(DB, "getOfflineStatus"));
	}

	private String order(String column) {
		return queryOne("select " + column + " from order_list where orderId = 'O1'");
	}

	/**
	 * Latest process row of O1, by insertion order through rowid.
	 */
	private String lastProcess(String column) {
		return queryOne("select " + column + " from process where orderId = 'O1' order by rowid desc limit 1");
	}

	@Test
	public void bookingPhotosAndCheckMoveTheOrderOn() throws Exception {
		download();
		// Booking applies to every listed order: O2 gets the booking time and O1 status 13.
		assertEquals("true", call(DB, "savaAppoint", "O1,O2", "2026-12-05 09:00", "2026-12-04 08:00", "13", "A1"));
		assertEquals("2026-12-05 09:00", queryOne("select bookTime from order_list where orderId = 'O2'"));
		assertEquals("13", order("orderManageStatus"));
		assertEquals("1", call(DB, "getOfflineStatus"));

		assertEquals("true", call(DB, "saveAppointedPic", "/p/before.jpg", "", "O1", "2026-12-05 09:10", "14", "上门查看", "A1"));
		assertEquals("/p/before.jpg", order("beforePhotoLoc"));
		assertEquals("14", order("orderManageStatus"));

		// Without a signature photo the check sets status 16 and logs action 30; with one it sets
		// 17, stores the signature path and joins both photos in the process row.
		assertEquals("true", call(DB, "saveCheckResult", "/p/after.jpg", "", "30", "缺签字", "2026-12-05 10:00", "A1", "O1"));
		assertEquals("16", order("orderManageStatus"));
		assertEquals("30", lastProcess("manageAction"));

		assertEquals("true", call(DB, "saveCheckResult", "/p/after.jpg", "/p/sign.jpg", "18", "完成", "2026-12-05 11:00", "A1", "O1"));
		assertEquals("17", order("orderManageStatus"));
		assertEquals("/p/sign.jpg", order("cusSatisfiedLoc"));
		assertEquals("/p/after.jpg,/p/sign.jpg", lastProcess("managePhoto"));
	}

	@Test
	public void closingAnOrder() throws Exception {
		download();
		// Signing sets status 17 and close type 12; consultFinish then overwrites the close type
		// with 11 and stores its text.
		assertEquals("true", call(DB, "saveSignPic", "/p/sign.jpg", "O1", "2026-12-05 11:00", "16", "A1"));
		assertEquals("17", order("orderManageStatus"));
		assertEquals("12", order("closeType"));

		assertEquals("true", call(DB, "consultFinish", "O1", "A1", "2026-12-05 12:00", "已答复", "17"));
		assertEquals("11", order("closeType"));
		assertEquals("已答复", order("closeDesc"));

		// complainFinish with 2 logs action 35 and sets reComplainComplete to 11; with 1 it logs
		// 32 and sets close type 13.
		assertEquals("true", call(DB, "complainFinish", "O1", "2026-12-05 13:00", "2", "A1"));
		assertEquals("11", order("reComplainComplete"));
		assertEquals("35", lastProcess("manageAction"));
		assertEquals("true", call(DB, "complainFinish", "O1", "2026-12-05 14:00", "1", "A1"));
		assertEquals("13", order("closeType"));
		assertEquals("32", lastProcess("manageAction"));
		assertEquals("1", call(DB, "getOfflineStatus"));
	}

	@Test
	public void reclassifyVisitAndHandOver() throws Exception {
		download();
		// updateIfSend alone already counts as a pending edit.
		assertEquals("true", call(DB, "updateIfSend", "O1"));
		assertEquals("11", order("ifSend"));
		assertEquals("1", call(DB, "getOfflineStatus"));
		assertEquals("true", call(DB, "changeClassfic", "O1", "Q1", "Q2", "Q9"));
		assertEquals("Q9", order("rulesId"));

		assertEquals("true", call(DB, "saveProcess", "O1", "A1", "更换水管", "2026-12-05 09:00", "15", "/p/a.jpg"));
		assertEquals("更换水管", lastProcess("manageDesc"));
		assertEquals("true", call(DB, "saveVisitedInfo", "O1", "D1", "D2", "2026-12-06", "回访", "已修好", "/p/b.jpg", "A1",
				"2026-12-06 10:00"));
		// Photo paths from the process and visit rows are appended to the order's list,
		// comma-separated.
		assertEquals("/p/a.jpg,/p/b.jpg", order("orderManagePhotoLoc"));
		assertEquals("15", order("orderManageStatus"));
		// The visit description is stored with its type in brackets ahead of the text.
		assertEquals("【回访】已修好", lastProcess("manageDesc"));

		// Handing over sets the complaint person to the ambassador id and logs action 33.
		assertEquals("true", call(DB, "pushToAmb", "O1", "转客户大使", "a1", "M1"));
		assertEquals("M1", order("complainPer"));
		assertEquals("33", lastProcess("manageAction"));
		assertEquals("1", call(DB, "getOfflineStatus"));
	}

	@Test
	public void orderPhotosAreAddedAndDeletedOneByOne() throws Exception {
		download();
		assertEquals("true", call(DB, "add_image_local", "O1", "2026-12-05 09:00", "/p/1.jpg", "11", "A1"));
		assertEquals("true", call(DB, "add_image_local", "O1", "2026-12-05 09:01", "/p/2.jpg", "11", "A1"));
		// Each added photo is appended with a trailing comma and logs action 23.
		assertEquals("/p/1.jpg,/p/2.jpg,", order("beforePhotoLoc"));
		assertEquals("23", lastProcess("manageAction"));

		exec(DB, "saveProcess", "O1", "A1", "施工", "2026-12-05 10:00", "22", "/p/3.jpg,/p/4.jpg");
		// The part from ? on is ignored when matching, and the path is removed from both the
		// order's list and the process row with that time.
		assertEquals("true", call(DB, "delete_image_local", "O1", "2026-12-05 10:00", "/p/4.jpg?1"));
		assertEquals("/p/3.jpg,", order("orderManagePhotoLoc"));
		assertEquals("/p/3.jpg,", queryOne("select managePhoto from process where manageTime = '2026-12-05 10:00'"));
		assertEquals("true", call(DB, "delete_image_local", "O1", "2026-12-05 09:00", "/p/1.jpg?1"));
		assertEquals("/p/2.jpg,", order("beforePhotoLoc"));
	}

	@Test
	public void unknownActionAndMissingArgumentAreRefused() throws Exception {
		// 7 is Cordova's invalid-action status and 8 its JSON-error status, which a missing
		// argument raises.
		assertEquals(7, result(exec(DB, "noSuchAction"))[0]);
		assertEquals(8, result(exec(DB, "getBuildList"))[0]);
		// An unknown order answers false rather than an error status.
		assertEquals("false", call(DB, "add_image_local", "O9", "2026-12-05 09:00", "/p/1.jpg", "11", "A1"));
	}
}
