/*
 * Reads and saves pedometer records per user in the guide database from GuideDbHelper, not in
 * mm.db. save queries for records that match the new record's start, end and user. It reuses the
 * first match's id, so the record is passed to dbUtils.a with that id.
 */
package com.prirator.mm.db.dao;

import android.content.Context;

import com.prirator.mm.db.GuideDbHelper;
import com.prirator.mm.entity.pedometer.PedometerInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class PedometerDao {
	private DbUtils dbUtils;

	public PedometerDao(Context context) {
		this.dbUtils = GuideDbHelper.getDbUtils(context);
		dbUtils.a(true);
	}

	/**
	 * Returns null, not an empty list, when the query throws.
	 */
	public List<PedometerInfo> getPedometerInfos(String userId) {
		List<PedometerInfo> pedometerInfos = null;
		WhereBuilder condition = WhereBuilder.b("userId", "=", userId);
		try {
			pedometerInfos = dbUtils.findAll(Selector.from(PedometerInfo.class).a(condition));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return pedometerInfos;
	}

	public List<PedometerInfo> getPedometerInfos(long starTimestamp, long endTimestamp, String userId) {
		List<PedometerInfo> pedometerInfos = null;
		// starTimestamp bounds startTimestamp from below and endTimestamp bounds endTimestamp from
		// above. With 1000 and 2000, a row with start 1000 and end 1500 meets both bounds, but one
		// ending at 2500 does not.
		WhereBuilder condition = WhereBuilder.b("startTimestamp", ">=", starTimestamp).b("endTimestamp", "<=", endTimestamp).b("userId", "=", userId);
		try {
			pedometerInfos = dbUtils.findAll(Selector.from(PedometerInfo.class).a(condition));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return pedometerInfos;
	}

	public void save(PedometerInfo sportInfo) {
		try {
			// one row a day: a later sample of the same day replaces the earlier one
			List<PedometerInfo> sameDay = getPedometerInfos(sportInfo.getStartTimestamp(), sportInfo.getEndTimestamp(), sportInfo.getUserId());
			if (sameDay != null && sameDay.size() > 0) {
				sportInfo.setId(sameDay.get(0).getId());
			}
			dbUtils.a(sportInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
