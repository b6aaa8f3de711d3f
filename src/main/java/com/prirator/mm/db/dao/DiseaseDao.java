/*
 * Reads every Disease row from the guide database that GuideDbHelper copies from the raw resource.
 * Constructing this class triggers that copy on first use, and getDiseases returns null if the
 * query throws.
 */
package com.prirator.mm.db.dao;

import android.content.Context;

import com.prirator.mm.db.GuideDbHelper;
import com.prirator.mm.db.table.Disease;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DiseaseDao {
	private DbUtils dbUtils;

	public DiseaseDao(Context context) {
		this.dbUtils = GuideDbHelper.getDbUtils(context);
	}

	public List<Disease> getDiseases() {
		List<Disease> diseases = null;
		try {
			diseases = dbUtils.findAll(Disease.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return diseases;
	}
	
}
