/*
 * Stores and deletes the doctor profile attached to a User in mm.db, keyed by the user's idNo.
 */
package com.prirator.mm.db.dao;

import android.content.Context;

import com.prirator.mm.db.MainDbHelper;
import com.prirator.mm.entity.DoctorUserInfo;
import com.prirator.mm.entity.User;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

public class ReminderDao {
	private DbUtils dbUtils;

	public ReminderDao(Context context) {
		this.dbUtils = MainDbHelper.getDbUtils(context);
	}

	public void saveDoctorUserInfo(User user) {
		DoctorUserInfo doctorUserInfo = user.getDoctorUserInfo();
		// user.getDoctorUserInfo() must be non-null, since its idNo is set here. The copied idNo
		// is what deleteDoctorUserInfo matches on.
		doctorUserInfo.setIdNo(user.getIdNo());
		try {
			dbUtils.c(doctorUserInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteDoctorUserInfo(String idNo) {
		WhereBuilder condition = WhereBuilder.b("idNo", "=", idNo);
		try {
			dbUtils.delete(DoctorUserInfo.class, condition);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
}
