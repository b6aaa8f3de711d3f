package com.prirator.mm.db.dao;

import android.content.Context;
import android.text.TextUtils;

import com.prirator.mm.db.MainDbHelper;
import com.prirator.mm.entity.historykey.HistoryKey;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class HistoryDao {
	private DbUtils dbUtils;

	public HistoryDao(Context context) {
		this.dbUtils = MainDbHelper.getDbUtils(context);
	}

	/**
	 * Matching is by key text and userId. If a row with the same historyKey exists for the same user,
	 * its id is set on the new object before it is stored.
	 */
	public void saveHistory(HistoryKey historyKey) {
		try {
			List<HistoryKey> hisKeys = findByHistoryKey(historyKey.getHistoryKey());
			if (hisKeys != null) {
				for (HistoryKey hisKey : hisKeys) {
					if (TextUtils.equals(hisKey.getUserId(), historyKey.getUserId())) {
						historyKey.setId(hisKey.getId());
						break;
					}
				}
			}
			dbUtils.a(historyKey);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteHistory(HistoryKey historyKey) {
		try {
			dbUtils.d(historyKey);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询历史关键字列表，按时间戳倒序
	 */
	public List<HistoryKey> getHistoryKeys(String userId) {
		// If the query throws, or answers null, an empty list is returned.
		List<HistoryKey> list = new ArrayList<HistoryKey>();
		WhereBuilder condition = WhereBuilder.b("userId", "=", userId);
		try {
			// true sorts timestamp descending, so the newest key comes first.
			list = dbUtils.findAll(Selector.from(HistoryKey.class).a(condition).orderBy(
					"timestamp", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// null while no key was ever saved (the table doesn't exist yet)
		return list == null ? new ArrayList<HistoryKey>() : list;
	}
	
	private List<HistoryKey> findByHistoryKey(String historyKey) {
		List<HistoryKey> list = new ArrayList<HistoryKey>();
		WhereBuilder condition = WhereBuilder.b("historyKey","=",historyKey);
		try {
			// Newest first, so saveHistory takes the most recent row with that key for the user.
			list = dbUtils.findAll(Selector.from(HistoryKey.class).a(condition).orderBy("timestamp", true));		

		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
}
