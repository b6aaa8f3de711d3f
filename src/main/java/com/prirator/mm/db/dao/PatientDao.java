/*
 * Stores and deletes the chat profile attached to a User in mm.db, keyed by the user's idNo.
 */
package com.prirator.mm.db.dao;

import android.content.Context;

import com.prirator.mm.db.MainDbHelper;
import com.prirator.mm.entity.ChatUserInfo;
import com.prirator.mm.entity.User;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

public class PatientDao {
	private DbUtils dbUtils;

	public PatientDao(Context context) {
		this.dbUtils = MainDbHelper.getDbUtils(context);
	}

	public void saveChatUserInfo(User user) {
		ChatUserInfo chatUserInfo = user.getChatUserInfo();
		// Users without a chat profile are skipped without touching the database.
		if (chatUserInfo != null) {
			// Copying idNo onto the profile is what lets deleteChatUserInfo find its rows by idNo
			// later.
			chatUserInfo.setIdNo(user.getIdNo());
			try {
				dbUtils.c(chatUserInfo);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	public void deleteChatUserInfo(String idNo) {
		WhereBuilder condition = WhereBuilder.b("idNo", "=", idNo);
		try {
			dbUtils.delete(ChatUserInfo.class, condition);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
