/*
 * Holds the single DbUtils handle for mm.db and migrates its schema step by step when the stored
 * version is below 11. getDbUtils creates the handle once under a class lock. The upgrade callback
 * enters at the case matching the old version and falls through every later case, each adding
 * columns or reworking tables for one version. Other code can register TableUpgradeListener hooks
 * in the shared static map, which the version-6 step reads by key.
 */
package com.prirator.mm.db;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.prirator.mm.config.AppPreferences;
import com.prirator.mm.entity.User;
import com.prirator.mm.entity.hosdata.Dep;
import com.prirator.mm.entity.hosdata.Hos;
import com.prirator.mm.entity.hosdata.HosParam;
import com.prirator.mm.entity.hosdata.ParentDepartments;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.b.h;
import com.lidroid.xutils.exception.DbException;

import java.util.HashMap;
import java.util.Map;

public class MainDbHelper {
	/**
	 * volatile makes the double-checked creation in getDbUtils safe to read: a thread that sees
	 * the field non-null also sees the fully built handle.
	 */
	private static volatile DbUtils dbUtils;
	public static interface TableUpgradeListener {
		public void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}
	
	/**
	 * This is a plain HashMap with no locking. The upgrade callback reads it while it runs, so a
	 * hook put after the upgrade has run is never called for that upgrade.
	 */
	static Map<String, TableUpgradeListener> upgradeListeners = new HashMap<String, TableUpgradeListener>();
	
	private MainDbHelper() {
	}
	
	public static Map<String, TableUpgradeListener> getUpgradeListeners() {
		return upgradeListeners;
	}
	
	public static DbUtils getDbUtils(Context context) {
		if (dbUtils == null) {
			synchronized (MainDbHelper.class) {
				if (dbUtils == null) {
					dbUtils = DbUtils.create(context, "mm.db", 11, new DbUtils.DbUpgradeListener() {
						@Override
						public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
							Log.d("aaa", "now version: " + oldVersion);
							// No step runs unless the stored version is below the target.
							if (oldVersion < newVersion) {
								// registered listeners receive the version from before this upgrade
								final int fromVersion = oldVersion;
								Class<?> MedicineRemindClss = null;
								// No case ends in break, so execution enters at the old version
								// and runs every later case in order. From 7 it runs cases 7, 8, 9
								// and 10; from 1 it runs all ten.
								switch (oldVersion) {
								case 1:
									// Each step has its own try, so a failing step is logged and
									// the fall-through still reaches the next one.
									try {
										// Column steps check that the table exists first; with no
										// table there is nothing to alter.
										if(db.tableIsExist(User.class)) {
											final String sql1 = buildAddColumnSql(h.a(User.class), "sessionId");
											db.getDatabase().execSQL(sql1);
											final String sql2 = buildAddColumnSql(h.a(User.class), "loginTime");
											db.getDatabase().execSQL(sql2);
											final String sql3 = buildAddColumnSql(h.a(User.class), "password");
											db.getDatabase().execSQL(sql3);
											final String sql4 = buildAddColumnSql(h.a(User.class), "freezeTime");
											db.getDatabase().execSQL(sql4);
											final String sql5 = buildAddColumnSql(h.a(User.class), "unfreezeTime");
											db.getDatabase().execSQL(sql5);
											final String sql6 = buildAddColumnSql(h.a(User.class), "breakContractCount");
											db.getDatabase().execSQL(sql6);
											oldVersion++;
										}
									} catch (DbException | SQLException e) {
										e.printStackTrace();
									}
								case 2:
									try {
										if (db.tableIsExist(Dep.class)) {
											AppPreferences.getInstance().setLastModifyTime("");
											String sql = buildAddColumnSql(h.a(Dep.class), "baiduDepartmentId");
											db.getDatabase().execSQL(sql);
											oldVersion++;
										}
									} catch (DbException | SQLException e) {
										e.printStackTrace();
									}
								case 3:
									try {
										if (db.tableIsExist(User.class)) {
											String sql = buildAddColumnSql(h.a(User.class), "roleType");
											db.getDatabase().execSQL(sql);
											oldVersion++;
										}
									} catch (DbException e) {
										e.printStackTrace();
									}
								case 4:
									try {									 
										// Unlike the column steps, this step runs without a
										// tableIsExist check.
										db.e(Hos.class);
										db.e(Dep.class);
										db.e(ParentDepartments.class);
										db.e(HosParam.class);	
										oldVersion++;
									} catch (DbException e) {
										e.printStackTrace();
									}
								case 5:
									try {
										// The class is looked up by name at run time. If it cannot
										// be loaded, the null check below skips this step and
										// control falls into case 6.
										MedicineRemindClss = Class.forName("com.prirator.mm.db.table.MedicineRemind");
									} catch (ClassNotFoundException e) {
										e.printStackTrace();
									}
									if(MedicineRemindClss!=null) {
										try {	
											if (db.tableIsExist(MedicineRemindClss)) {	
											   Log.w("my", "DbHelper_create case 5 start db.tableExist(MedicineRemindClss)!"); 	
											   String sql1 = buildAddColumnSql(h.a(MedicineRemindClss), "fourthReminderTime");
											   db.getDatabase().execSQL(sql1);
											   String sql2 = buildAddColumnSql(h.a(MedicineRemindClss), "remindContent");
											   db.getDatabase().execSQL(sql2);
											   String sql3 = buildAddColumnSql(h.a(MedicineRemindClss), "startDate");
											   db.getDatabase().execSQL(sql3);
											   oldVersion++;						
											}
									     } catch (DbException e) {
										  e.printStackTrace();
									    }										
									}									
								case 6:
									try {
										MedicineRemindClss = Class.forName("com.prirator.mm.db.table.MedicineRemind");
									} catch (ClassNotFoundException e) {
										e.printStackTrace();
									}
									try {
										if (MedicineRemindClss != null && db.tableIsExist(MedicineRemindClss)) {
											String sql1 = buildAddColumnSql(h.a(MedicineRemindClss), "reminderSwitch");
											db.getDatabase().execSQL(sql1);
											String sql2 = buildAddColumnSql(h.a(MedicineRemindClss), "patientName");
											db.getDatabase().execSQL(sql2);
											String sql3 = buildAddColumnSql(h.a(MedicineRemindClss), "userName");
											db.getDatabase().execSQL(sql3);
											// The drugId column and the hook are applied only when
											// a hook is registered under "medicineremind_gl".
											if (getUpgradeListeners().get("medicineremind_gl") != null) {
												String sql4 = buildAddColumnSql(h.a(MedicineRemindClss), "drugId");
												db.getDatabase().execSQL(sql4);
												// The hook receives fromVersion, the version before
												// the whole upgrade, not 6. Upgrading from 2 passes
												// 2 and 11.
												getUpgradeListeners().get("medicineremind_gl").onUpgrade(db, fromVersion, newVersion);
											}
											oldVersion++;
										}
									} catch (DbException e) {
										e.printStackTrace();
									}
								case 7:
									try {
										if (db.tableIsExist(User.class)) {
											final String sql = buildAddColumnSql(h.a(User.class), "accountVersion");
											db.getDatabase().execSQL(sql);
											oldVersion++;
										}
									} catch (DbException | SQLException e) {
										e.printStackTrace();
									}
								case 8:
									try {
										if (db.tableIsExist(User.class)) {
											final String sql = buildAddColumnSql(h.a(User.class), "accountNo");
											db.getDatabase().execSQL(sql);
											oldVersion++;
										}
									} catch (DbException | SQLException e) {
										e.printStackTrace();
									}
								case 9: {
									try {
										// The three tables are altered in turn inside one try. A
										// failure on one table skips the tables after it in this
										// step, and control then falls into case 10.
										if(db.tableIsExist(Hos.class)) {
											// Existing rows take this default, which HosDao's
											// areaCode prefix filter then matches.
											final String sql = buildAddColumnSql(h.a(Hos.class), "areaCode") + " DEFAULT '3201'";
											// The DEFAULT clause is appended after
											// buildAddColumnSql's output, giving "... VARCHAR
											// DEFAULT '3201'".
											db.getDatabase().execSQL(sql);
										}
										if(db.tableIsExist(Dep.class)){
											final String sql = buildAddColumnSql(h.a(Dep.class), "areaCode") + " DEFAULT '3201'";
											db.getDatabase().execSQL(sql);
										}
										if(db.tableIsExist(HosParam.class)){
											final String sql = buildAddColumnSql(h.a(HosParam.class), "areaCode") + " DEFAULT '3201'";
											db.getDatabase().execSQL(sql);
										}
										oldVersion++;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								case 10: {
										try {
											db.e(Hos.class);
											db.e(HosParam.class);
											db.e(Dep.class);
											oldVersion++;
										} catch (Exception e) {
											e.printStackTrace();
									}
								}

								default:
									break;
								}
							}
						}
					});			 					
				}
			}
		}
		return dbUtils;
	}
	
	/**
	 * 生成添加列的SQL
	 * @param tableName 表名
	 * @param fieldName 字段名
	 * @return SQL语句
	 */
	public static String buildAddColumnSql(String tableName, String fieldName) {
		// For example, table "user" and field "roleType" give "ALTER TABLE user ADD COLUMN
		// roleType VARCHAR". Every column added this way is VARCHAR, and callers may append more
		// SQL, as case 9 does with DEFAULT.
		return "ALTER TABLE " + tableName + " ADD COLUMN " + fieldName + " VARCHAR";
	}
}
