/*
 * Checks DBHelper's upgrade path. Each test builds an older database file by hand under the
 * helper's file name and closes it with an old user version. Opening it through DBHelper then
 * makes SQLiteOpenHelper upgrade it to version 7. Each test writes to columns a later version
 * added, which fails if they are missing, and reads back a row written before the upgrade.
 */
package com.aldemex.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	@Test
	public void versionSixDatabaseGainsTheNewColumnsAndKeepsItsRows() {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("aldemex_order.db"), null);
		// The version 6 schema is the current onCreate minus the four columns the upgrade is
		// expected to add back.
		new DBHelper(context).onCreate(old);
		old.execSQL("alter table order_list drop column hitchId");
		old.execSQL("alter table order_list drop column rulesId");
		old.execSQL("alter table question_table drop column preQuestionTypeId");
		old.execSQL("alter table question_table drop column type");
		old.execSQL("insert into order_list (orderId, roomId) values ('O1', 'R1')");
		old.execSQL("insert into question_table values ('Q1', '水电', '11')");
		// With user version 6 stored, the next open through a helper of version 7 calls onUpgrade
		// from 6 to 7.
		old.setVersion(6);
		old.close();

		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		assertEquals(7, db.getVersion());
		// These updates fail with no such column unless the upgrade added hitchId, rulesId,
		// preQuestionTypeId and type.
		db.execSQL("update order_list set hitchId = 'Q2', rulesId = 'Q3' where orderId = 'O1'");
		db.execSQL("update question_table set preQuestionTypeId = '', type = '11'");
		Cursor cur = db.rawQuery("select o.roomId, o.rulesId, q.questionType, q.type from order_list o, question_table q", null);
		cur.moveToFirst();
		assertEquals("R1", cur.getString(0));
		assertEquals("Q3", cur.getString(1));
		assertEquals("水电", cur.getString(2));
		assertEquals("11", cur.getString(3));
		// The cross join of the two tables gives one row, so each table still holds exactly its
		// single pre-upgrade row.
		assertEquals(1, cur.getCount());
		cur.close();
		db.close();
	}

	@Test
	public void versionTwoDatabaseUpgradesToVersionSeven() {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("aldemex_order.db"), null);
		// Recreates the older schema as the test models it: three tables, with userinfo lacking
		// netStatus and roleType.
		old.execSQL("create table userinfo (account varchar(64), username varchar(64), password varchar(64), "
				+ "projectName varchar(100), projectId varchar(100))");
		old.execSQL("create table houseInfo (projectId varchar(64), projectName varchar(64), buildId varchar(64), "
				+ "buildName varchar(64), unitId varchar(64), unitName varchar(64), roomId varchar(64), roomName varchar(64))");
		old.execSQL("create table order_table (orderId varchar(100))");
		old.execSQL("insert into userinfo values ('a1', '工程师', 'pw', '花园', 'P1')");
		old.setVersion(2);
		old.close();

		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		assertEquals(7, db.getVersion());
		// Writing netStatus, roleType and order_list.hitchId requires every step from 2 up to 7 to
		// have run. The userinfo row written at version 2 must survive them.
		db.execSQL("update userinfo set netStatus = 'on', roleType = '11'");
		db.execSQL("insert into order_list (orderId, hitchId) values ('O1', 'Q2')");
		Cursor cur = db.rawQuery("select account, netStatus from userinfo", null);
		cur.moveToFirst();
		assertEquals("a1", cur.getString(0));
		assertEquals("on", cur.getString(1));
		cur.close();
		db.close();
	}
}
