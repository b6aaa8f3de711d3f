/*
 * Reads and writes medicine reminders in mm.db, looked up by user together with an id or a drugId.
 * saveOrUpdate first deletes by drugId through deleteByDrugId, then stores the given reminder.
 */
package com.prirator.mm.db.dao;

import android.content.Context;
import android.util.Log;

import com.prirator.mm.db.MainDbHelper;
import com.prirator.mm.db.table.MedicineRemind;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class MedicineRemindDao {
	private DbUtils dbUtils;

	public MedicineRemindDao(Context context) {
		this.dbUtils = MainDbHelper.getDbUtils(context);
	}

	/**
	 * Returns the first matching row, or null when nothing matches or the query throws.
	 */
	public MedicineRemind getRemindById(int remindId, String userId) {
		MedicineRemind medicineRemind = null;
		List<MedicineRemind> list = null;
		WhereBuilder condition = WhereBuilder.b("userId", "=", userId).b("id", "=", remindId);
		try {
			list = dbUtils.findAll(Selector.from(MedicineRemind.class).a(condition));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(list!=null&& list.size() > 0) {
			medicineRemind = list.get(0);
		}
		return medicineRemind;
	}
	
	public List<MedicineRemind> getAllByUserId(String userId) {
		List<MedicineRemind> list = null;
		WhereBuilder condition = WhereBuilder.b("userId", "=", userId);
		try {
			list = dbUtils.findAll(Selector.from(MedicineRemind.class).a(condition));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// This is null when the query throws, so callers must check it before iterating.
		return list;
	}

	public MedicineRemind getByDrugIdAndUserId(String drugId, String userId) {
		MedicineRemind medicineRemind = null;
		List<MedicineRemind> list = null;
		WhereBuilder condition = WhereBuilder.b("userId", "=", userId).b("drugId", "=", drugId);
		try {
			list = dbUtils.findAll(Selector.from(MedicineRemind.class).a(condition));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (list != null && list.size() > 0) {
			medicineRemind = list.get(0);
		}
		return medicineRemind;
	}

	/**
	 * The condition has no userId, so rows with this drugId are removed for every user. Any
	 * exception is logged and swallowed.
	 */
	public void deleteByDrugId(String drugId) {
		WhereBuilder condition = WhereBuilder.b("drugId", "=", drugId);
		try {
			dbUtils.delete(MedicineRemind.class, condition);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void delete(MedicineRemind medicineRemind) {
		try {
			dbUtils.d(medicineRemind);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * medicineRemind must be non-null, because the log line already dereferences it.
	 */
	public void saveOrUpdate(MedicineRemind medicineRemind) {
		Log.w("my", "MedicineRemindDao.saveOrUpdate medicineRemind.getDrugId()=" + medicineRemind.getDrugId());
		// Running the delete first removes every earlier row with this drugId, whatever its
		// userId, before dbUtils.a receives the reminder. The delete happens even if that later
		// call fails.
		this.deleteByDrugId(medicineRemind.getDrugId());
		try {
			dbUtils.a(medicineRemind);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
