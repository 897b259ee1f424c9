/*
 * Defines the local SQLite schema for users, houses, orders, order process steps, lookup tables
 * and message records, and migrates older installs to that schema. SQLiteOpenHelper calls onCreate
 * when the database file does not exist yet. It calls onUpgrade when the stored version is below
 * the one passed in the constructor. Either happens the first time a readable or writable database
 * is opened. Both paths must end in the same tables and columns, because reading code sees only
 * the result and not which path built it.
 */
package com.aldemex.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public  class DBHelper extends SQLiteOpenHelper { 

	public DBHelper(Context context){
		// 7 is the schema version. Raising it makes the framework call onUpgrade on existing
		// installs with their stored version, so a new table or column needs a guarded block there
		// as well as a change in onCreate.
		super(context,"aldemex_order.db",null,7);
		
	}

	/**
	 * Builds the full version 7 schema in one pass for a new database. Every statement uses IF NOT
	 * EXISTS, so a table that already exists is left as it is, including its columns. The varchar
	 * lengths give text affinity in SQLite and are not enforced, so they set no limit on stored
	 * strings.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// 一个存放当前用户的表
		db
				.execSQL("CREATE table IF NOT EXISTS userinfo (account  varchar(64), "
						+ " username varchar(64), "
						+ " password varchar(64), "
						+ "projectName varchar(100), "
						+ " projectId varchar(100), "
						+ "netStatus varchar(10), "
						+ "roleType varchar(2));");
		// roomNo is the only integer column here. Ids and flags are all stored as text.
		db.execSQL("CREATE table IF NOT EXISTS houseInfo("
				+ "projectId varchar(64), "
				+ "custTele varchar(11), "
				+ "projectName varchar(64), "
				+ "buildId varchar(64), "
				+ "buildName varchar(64), "
				+ "unitId varchar(64), "
				+ "unitName varchar(64), "
				+ "roomId varchar(64), "
				+ "roomName varchar(64),"
				+ "custName varchar(64), "
				+ " custId varchar(100), "
				+ "ifDelivery varchar(10), "
				+ " ifVacancy varchar(10), "
				+ "ifKey varchar(10),"
				+ "vacancyDate varchar(50),"
				+ "ifNormal varchar(2),"
				+ "roomNo int );");
		// 一个存放当前设备Id的表
		db
				.execSQL("CREATE table IF NOT EXISTS now_device_id ( account varchar(64) ) ;");
		//存储是否更新的表
		db
				.execSQL("CREATE table IF NOT EXISTS update_apk ( upd_date varchar(8) ) ;");
		//存储更新地址的表
		db
				.execSQL("CREATE table IF NOT EXISTS apk_url ( url varchar(32) ) ;");
		//负责人表
		db
				.execSQL("CREATE table IF NOT EXISTS respon_table("
						+"dutyId varchar(100), "
						+"workTele varchar(11),  " 
						+"dutpName varchar(100), "
						+"workPer varchar(20), "
						+"proId varchar(100));");
		//主题表
		db
				.execSQL("CREATE table IF NOT EXISTS theme_table("
						+"themeId varchar(100), "
						+"themeName varchar(100));");
		db
				.execSQL("CREATE table IF NOT EXISTS amb_table("
						+"ambId varchar(100), "
						+"ambName varchar(100));");
		
		// Holds one row per order with its photo paths and flags. hitchId and rulesId at the end
		// are the columns the version 6 step of onUpgrade appends, so an upgraded order_list
		// matches this one in column names and positions.
		db
			.execSQL("CREATE table IF NOT EXISTS order_list("
					+"orderId varchar(100), "
					+"roomId varchar(100), "
					+"requestName varchar(64), "
					+"requestTele varchar(11), "
					+"manageType varchar(2), "
					+"orderType varchar(2), "
					+ "emerdegreenId varchar(2), "
					+"classifyId varchar(100), "
					+"receivePer varchar(64),"
					+"receiveDate varchar(50), "
					+"questionThem varchar(1000),"
					+"questionDesc varchar(1000), "
					+ " orderTime varchar(20),"
					+"bookTime varchar(20), "
					+ " orderManageStatus varchar(2),"
					+"respairId varchar(1000),"
					+"dutyId varchar(1000), "
					+ " goodState varchar(10),"
					+"custAppeal varchar(1000),"
					+"dutyTime varchar(20), "
					+ " ifOutoftime varchar(2),"
					+"reComplain varchar(2),"
					+"reComplainComplete varchar(2), "
					+ " complainPer varchar(100),"
					+"managePer varchar(100),"
					+ " managePerName varchar(100), "
					+ " realManagePer varchar(100),"
					+ "realManagePerName varchar(100), "
					+ " createPer varchar(100),"
					+ "createPerName varchar(100),"
					+ "receivePerName varchar(100), "
					+ " closePerName  varchar(100),"
					+ " roomName varchar(100), "
					+ " cusName varchar(100),"
					+ "contactTel varchar(20),"
					+ "cusId varchar(100),"
					+ "modifyFlag varchar(2),"
					+ "closeType varchar(2),"
					+ " closePer varchar(100),"
					+ "closeDate varchar(50),"
					+ "closeDesc varchar(1000),"
					+ "ifSend varchar(2),"
					+ "IfSave varchar(2),"
					+ "beforePhoto varchar(3000),"
					+ "orderManagePhoto varchar(3000),"
					+ "afterPhoto varchar(3000),"
					+ "cusSatisfied varchar(3000),"
					+ "beforePhotoLoc varchar(3000),"
					+ "orderManagePhotoLoc varchar(3000),"
					+ "afterPhotoLoc varchar(3000),"
					+ "cusSatisfiedLoc varchar(3000),"
					+ "orderStatus varchar(2),"
					+ " hitchId varchar(100),"
					+ " rulesId varchar(100)" +
					");");
		//订单处理过程
		db
		.execSQL("CREATE table IF NOT EXISTS process("
				+ "orderId varchar(100), "
				+ "manageAction varchar(2), "
				+ "manageDesc varchar(1000), "
				+ "manageTime varchar(20), "
				+ "managePhoto varchar(500), "
				+ "managePer varchar(64),"
				+ "manageNode varchar(4),"
				+ "modifyFlag varchar(2));");
		//维修类型
		db
				.execSQL("CREATE table IF NOT EXISTS question_table("
						+ "questionTypeId varchar(100)," 
						+ " questionType varchar(100),"
						+ " questionStatus varchar(2),"
						+ " preQuestionTypeId varchar(100),"
						+ " type varchar(2));");
		//子关联分类
		db
				.execSQL("CREATE table IF NOT EXISTS respairFan("
						+ "secondType varchar(100), "
						+ "secondTypeId varchar(100), "
						+ "fistType varchar(100), "
						+ "fistTypeId varchar(100));");
		db
			.execSQL("CREATE table IF NOT EXISTS offlineStatus("
					+ "status varchar(2));");
		db
			.execSQL("CREATE table IF NOT EXISTS uploadErrorImages("
					+ "url varchar(500));");
		
		db 
		.execSQL("CREATE table IF NOT EXISTS smsModel(" 
					+ "messageId varchar(100)," 
					+ "messageContent varchar(500)," 
					+ "messageTye varchar(2));");
		
	}

	/**
	 * Applies every migration step whose threshold is at or above oldVersion, in ascending order.
	 * The blocks are separate ifs, not else-ifs, so a version 2 install runs all five blocks while
	 * a version 5 install runs only the last two. newVersion is not read, so the steps always end
	 * at the version 7 schema. The framework runs this inside a transaction, so an exception from
	 * any statement rolls back the whole upgrade and leaves the stored version unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.e("*******oldVersion*******", ""+oldVersion);
		//当数据库版本为第二版时
		if(oldVersion <=2){
			// Applies to version 2 or below. Drops order_table without carrying its rows over,
			// adds netStatus to userinfo and creates sms_table, which the next step alters and a
			// later step drops.
			db.execSQL("DROP table order_table;");
			// ALTER TABLE ADD fails if the column already exists. For that reason each column is
			// added only in the step for the version that lacked it.
			db.execSQL("alter table userinfo add netStatus varchar(10);");
			db.execSQL("CREATE table IF NOT EXISTS sms_table("
					+ "account varchar(64), "
					+ "content varchar(1000), "
					+ "tele varchar(20), "
					+ "isSucc varchar(10), "
					+ "orderId varchar(100), "  //定单Id
					+ " roomName varchar(100),"	//房间名称
					+ "roomId varchar(100), "  //房间Id
					+ " cellId varchar(100),"	//单元Id
					+ "buildId varchar(100), "   //楼盘Id
					+ " proId varchar(100),"  //项目Id
					+ "sendType varchar(5), "  //短信类型
					+ " telBelong varchar(5)," //标识不同的信息来自 客户、还是工全员
					+ "saveType varchar(5)"   //保存状态
					+ ");");
		}
		
		// Applies to version 3 or below. Adds to userinfo, houseInfo and sms_table the columns
		// that came after version 3, and creates the newer tables with IF NOT EXISTS. Here
		// order_list and question_table get fewer columns than in onCreate, and the later steps
		// add the rest.
		if(oldVersion <=3){
			
			db.execSQL("alter table userinfo add roleType varchar(2);");
			db.execSQL("alter table sms_table add saveDate varchar(100);");
			db.execSQL("alter table houseInfo add custName varchar(64);");
			db.execSQL("alter table houseInfo add custId varchar(100);");
			
			db.execSQL("alter table houseInfo add ifDelivery varchar(10);");
			db.execSQL("alter table houseInfo add ifVacancy varchar(10);");
			db.execSQL("alter table houseInfo add ifKey varchar(10);");
			db.execSQL("alter table houseInfo add custTele varchar(11);");
			db.execSQL("alter table houseInfo add vacancyDate varchar(50);");
			db.execSQL("alter table houseInfo add ifNormal varchar(2);");
			db.execSQL("alter table houseInfo add roomNo int;");
			db.execSQL("alter table sms_table add ifOnline varchar(10);");
			db.execSQL("alter table sms_table add messageId varchar(100);");
			
			db.execSQL("CREATE table IF NOT EXISTS respon_table("
					+"dutyId varchar(100), "
					+"workTele varchar(11),  " 
					+"dutpName varchar(100), "
					+"workPer varchar(20), "
					+"proId varchar(100));");
			//主题表
			db.execSQL("CREATE table IF NOT EXISTS theme_table("
							+"themeId varchar(100), "
							+"themeName varchar(100));");
			//定单列表
			db.execSQL("CREATE table IF NOT EXISTS order_list("
							+"orderId varchar(100), "
							+"roomId varchar(100), "
							+"requestName varchar(64), "
							+"requestTele varchar(11), "
							+"manageType varchar(2), "
							+"orderType varchar(2), "
							+ " emerdegreenId varchar(2),"
							+"classifyId varchar(100), "
							+"receivePer varchar(64),"
							+"receiveDate varchar(50), "
							+"questionThem varchar(1000),"
							+"questionDesc varchar(1000), "
							+ " orderTime varchar(20),"
							+"bookTime varchar(20), "
							+ " orderManageStatus varchar(2),"
							+"respairId varchar(1000),"
							+"dutyId varchar(1000), "
							+ " goodState varchar(10),"
							+"custAppeal varchar(1000),"
							+"dutyTime varchar(20), "
							+ " ifOutoftime varchar(2),"
							+"reComplain varchar(2),"
							+"reComplainComplete varchar(2), "
							+ " complainPer varchar(100),"
							+"managePer varchar(100),"
							+ " managePerName varchar(100), "
							+ " realManagePer varchar(100),"
							+ "realManagePerName varchar(100), "
							+ " createPer varchar(100),"
							+ "createPerName varchar(100),"
							+ "receivePerName varchar(100), "
							+ " closePerName  varchar(100),"
							+ " roomName varchar(100), "
							+ " cusName varchar(100),"
							+ "contactTel varchar(20),"
							+ "cusId varchar(100),"
							+ "modifyFlag varchar(2),"
							+ "closeType varchar(2),"
							+ " closePer varchar(100),"
							+ "closeDate varchar(50),"
							+ "closeDesc varchar(1000),"
							+ "ifSend varchar(2),"
							+ "IfSave varchar(2),"
							+ "beforePhoto varchar(3000),"
							+ "orderManagePhoto varchar(3000),"
							+ "afterPhoto varchar(3000),"
							+ "cusSatisfied varchar(3000),"
							+ "beforePhotoLoc varchar(3000),"
							+ "orderManagePhotoLoc varchar(3000),"
							+ "afterPhotoLoc varchar(3000),"
							+ "cusSatisfiedLoc varchar(3000),"
							+ "orderStatus varchar(2));");
			//订单处理过程
			db.execSQL("CREATE table IF NOT EXISTS process("
							+ "orderId varchar(100), "
							+ "manageAction varchar(2), "
							+ "manageDesc varchar(1000), "
							+ "manageTime varchar(20), "
							+ "managePhoto varchar(500), "
							+ "managePer varchar(64),"
							+ "manageNode varchar(4),"
							+ "modifyFlag varchar(2));");
			//投诉类型
			db.execSQL("CREATE table IF NOT EXISTS question_table("
							+ "questionTypeId varchar(100)," 
							+ " questionType varchar(100));");
			//子关联分类 主要用在投诉类型
			db.execSQL("CREATE table IF NOT EXISTS respairFan("
							+ "secondType varchar(100), "
							+ "secondTypeId varchar(100), "
							+ "fistType varchar(100), "
							+ "fistTypeId varchar(100));");
			// amb_table, offlineStatus, uploadErrorImages and smsModel use the same definitions as
			// in onCreate, so no later step touches them.
			db.execSQL("CREATE table IF NOT EXISTS amb_table("
							+ "ambId varchar(100), " 
							+ "ambName varchar(100));");
			db
				.execSQL("CREATE table IF NOT EXISTS offlineStatus("
						+ "status varchar(2));");
			
			db
				.execSQL("CREATE table IF NOT EXISTS uploadErrorImages("
						+ "url varchar(500));");
			
			db 
			.execSQL("CREATE table IF NOT EXISTS smsModel(" 
						+ "messageId varchar(100)," 
						+ "messageContent varchar(500)," 
						+ "messageTye varchar(2));");
		}
		
		// question_table, created above with two columns, gains questionStatus here.
		if(oldVersion <=4){
			db.execSQL("alter table question_table add questionStatus varchar(2);");
		}
		
		if(oldVersion <=5){
			// sms_table is absent from onCreate, so dropping it here makes upgraded databases
			// match new ones. The statement has no IF EXISTS, so it needs the table to be present.
			db.execSQL("DROP table sms_table;");
		}
		// Adds the last four columns, which brings order_list and question_table up to their
		// onCreate definitions. For example, a version 4 database runs the version 4 step
		// (questionStatus), the version 5 step (drop sms_table) and this one. It ends with
		// question_table holding questionTypeId, questionType, questionStatus, preQuestionTypeId
		// and type, as onCreate defines.
		if(oldVersion <=6){
			db.execSQL("alter table order_list add hitchId varchar(100);");
			db.execSQL("alter table order_list add rulesId varchar(100);");
			db.execSQL("alter table question_table add preQuestionTypeId varchar(100);");
			db.execSQL("alter table question_table add type varchar(2);");
		} 
		
	}
	
	
}
