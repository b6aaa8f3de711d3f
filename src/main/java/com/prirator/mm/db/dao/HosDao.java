/*
 * Queries and bulk-stores hospital data in mm.db. It lists hospitals whose areaCode starts with a
 * city code, finds one hospital or its parameters by hospitalCode, and saves lists of Hos or
 * HosParam. The no-argument list takes its city code from AppPreferences.
 */
package com.prirator.mm.db.dao;

import android.content.Context;

import com.prirator.mm.config.AppPreferences;
import com.prirator.mm.db.MainDbHelper;
import com.prirator.mm.entity.hosdata.Hos;
import com.prirator.mm.entity.hosdata.HosParam;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class HosDao {
	private DbUtils dbUtils;
	private Context context;
	public HosDao(Context context) {
		this.dbUtils = MainDbHelper.getDbUtils(context);
		dbUtils.a(true);
		this.context = context;
	}

	public List<Hos> getAllHos() {
		return getHospitalsByCity(AppPreferences.getInstance().getCurrentCityCode());
	}

	/**
	 * 按城市获取医院列表
	 * @param areaCode 城市编码
	 */
	public List<Hos> getHospitalsByCity(String areaCode) {
		List<Hos> hosList = new ArrayList<Hos>();
		Selector selector = Selector.from(Hos.class).a("abs(orderNo)");
		// The pattern is areaCode plus "%", so "32" also matches "3201". A null areaCode gives the
		// literal pattern "null%".
		selector.a("areaCode", "LIKE", areaCode + "%");
		try {
			hosList = dbUtils.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return hosList;
	}

	public List<HosParam> getHosParams(String hospitalCode) {
		List<HosParam> hosParams = new ArrayList<HosParam>();
		WhereBuilder condition = WhereBuilder.b("hospitalCode", "=", hospitalCode);
		try {
			hosParams = dbUtils.findAll(Selector.from(HosParam.class).a(condition));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return hosParams;
	}

	public Hos findHos(String hospitalCode) {
		// This new Hos is returned only when the query throws; otherwise findFirst's result
		// replaces it.
		Hos hospital = new Hos();
		WhereBuilder condition = WhereBuilder.b("hospitalCode", "=", hospitalCode);
		try {
			hospital = dbUtils.findFirst(Selector.from(Hos.class).a(condition));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return hospital;
	}

	public <T> void saveAll(List<T> hosts) {
		if (hosts == null || hosts.size() == 0) {
			return;
		}
		try {
			// The first element decides which class is passed to dbUtils.a before saving. A list
			// of any other type skips that call.
			if (hosts.get(0)instanceof HosParam) {
				dbUtils.a(HosParam.class);
			} else if (hosts.get(0)instanceof Hos) {
				dbUtils.a(Hos.class);
			}
			dbUtils.a(true);
			dbUtils.a(hosts);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
