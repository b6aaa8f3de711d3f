/*
 * Stores and looks up User rows through the database handle from MainDbHelper, and clears each
 * user's linked patient and reminder records through PatientDao and ReminderDao.
 * insertOrUpdateUser is the main path. It looks for stored rows matching the incoming user, by
 * accountNo for "1.0" accounts or otherwise by idNo. It passes any matches to the handle and
 * clears the records keyed by the first match's idNo. It can reset every stored user to inactive,
 * then writes the incoming user. Database failures are caught and printed, so callers get an empty
 * list, null or false instead of an exception.
 */
package com.prirator.mm.db.dao;

import android.content.Context;
import android.util.Log;

import com.prirator.mm.db.MainDbHelper;
import com.prirator.mm.entity.User;
import com.lidroid.xutils.b;
import com.lidroid.xutils.db.sqlite.d;
import com.lidroid.xutils.db.sqlite.g;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDao {
	/**
	 * Shared by every method here; the context is kept only to build PatientDao and ReminderDao
	 * for cleanup.
	 */
	private b dbManager;
	private Context context;

	public UserInfoDao(Context context) {
		dbManager = MainDbHelper.getDbUtils(context);
		this.context = context;
	}

	public List<User> getAllUsers() {
		List<User> users = new ArrayList<User>();
		// On failure the empty list created above is returned, not null.
		try {
			users = dbManager.b(d.a(User.class));
		}
		catch (DbException e) {
			e.printStackTrace();
		}
		return users;
	}

	public void insertOrUpdateUser(User user) {
		// accountVersion must be non-null. Only "1.0" selects the accountNo lookup; any other
		// value takes the idNo lookup in findLegacyUsers.
		boolean newAccVersionFlag = user.getAccountVersion().equals("1.0");
		Log.i("my", "newAccVersionFlag:" + newAccVersionFlag);
		List<User> users;
		if (newAccVersionFlag) {
			users = findUsersByAccountNo(user);
		}
		else {
			users = findLegacyUsers(user);
		}
		// null (the lookup threw) and empty (nothing stored) are treated alike: no cleanup,
		// straight on to the write below.
		if (users == null || users.size() == 0) {
			Log.i("my", "UserinfoDao_insertOrUpdateUser_查无此人");
		}
		else {
			Log.i("my", "UserinfoDao_insertOrUpdateUser_存在此人！");
			try {
				Log.i("my", "users size: " + users.size());
				dbManager.b(users);
				// 删除之前用户绑定的所有患者
				PatientDao patientDao = new PatientDao(context);
				// Only the first match's idNo keys the patient and reminder cleanup.
				patientDao.deleteChatUserInfo(users.get(0).getIdNo());
				// 删除之前用户绑定的所有药品提醒
				ReminderDao reminderDao = new ReminderDao(context);
				reminderDao.deleteDoctorUserInfo(users.get(0).getIdNo());
			}
			catch (DbException e) {
				// The failure is only logged; the incoming user is still written below.
				Log.e("my", "UserinfoDao_insertOrUpdateUser_db.deleteAll(users)_Fail！");
			}
		}
		try {
			// whetherActive must be non-null. The reset runs before dbManager.c(user), so the
			// stored rows are rewritten first and the incoming user is handled last.
			if (user.getWhetherActive().equalsIgnoreCase("1")) { // 如果是活跃用户
				Log.i("my", "the user isActive!!!!!!!!!!");
				setAllUsersInactive();// 将其他用户都置为不活跃
			}
			dbManager.c(user);
		}
		catch (DbException e) {
			Log.w("my", "insertOrUpdateUser / : Error!!!!" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Description: 更新用户的信息
	 * <p>
	 * @param flag
	 *            更新哪一项: <br>
	 *            3 - 手机号 <br>
	 *            4 - 住址 <br>
	 *            5 - 用户是否是活跃用户<br>
	 */
	private boolean updateUserColumn(User user, int flag) {
		// Stays true unless the chosen branch throws; a flag other than 3, 4 or 5 touches nothing
		// and still reports true.
		boolean flagSuc = true;
		switch (flag) {
			case 3:
				try {
					dbManager.a(user, "phoneNumber");
				}
				catch (DbException e1) {
					flagSuc = false;
					e1.printStackTrace();
				}
				break;
			case 4:
				try {
					dbManager.a(user, "address");
				}
				catch (DbException e1) {
					flagSuc = false;
					e1.printStackTrace();
				}
				break;
			case 5:
				try {
					Log.d("my", "userinfoDao_updateUser_user.getWhetherActive()" + user.getWhetherActive());
					dbManager.a(user, "whetherActive");
				}
				catch (DbException e1) {
					flagSuc = false;
					e1.printStackTrace();
				}
				break;

			default:
				break;
		}
		return flagSuc;
	}

	private List<User> findLegacyUsers(User user) {
		// Chains an idNo condition with an accountVersion condition; returns null, not an empty
		// list, when the query throws.
		g where = g.a("idNo", "=", user.getIdNo()).b(
				"accountVersion", "=", "");
		@SuppressWarnings("all")
		List<User> users = null;
		try {
			users = dbManager.b(d.a(User.class).a(where));
		}
		catch (DbException e) {
			e.printStackTrace();
		}
		return users;
	}

	private List<User> findUsersByAccountNo(User user) {
		// Matches on accountNo alone; null comes back if the query throws.
		g where = g.a("accountNo", "=", user.getAccountNo());
		@SuppressWarnings("all")
		List<User> users = null;
		try {
			users = dbManager.b(d.a(User.class).a(where));
		}
		catch (DbException e) {
			e.printStackTrace();
		}
		return users;
	}

	/**
	 * @return ： List<User> : 返回活跃用户
	 */
	public List<User> getActiveUsers() {
		// "1" is the value insertOrUpdateUser checks for an active user and setAllUsersInactive
		// replaces with "0".
		g where = g.a("whetherActive", "=", "1");
		@SuppressWarnings("all")
		List<User> users = null;
		try {
			users = dbManager.b(d.a(User.class).a(where));
		}
		catch (DbException e) {
			e.printStackTrace();
		}
		return users;
	}

	/**
	 * 
	 * @return ：User : 如果不为空，则返回最近登录时间的非1.0版本帐户
	 * @throws DbException
	 */
	public User getLastLoginUser() throws DbException {
		g where = g.a("accountVersion", "=", "");
		@SuppressWarnings("all")
		User user = null;
		try {
			// The DbException named in the signature is caught here, so callers get null on
			// failure instead.
			user = dbManager.a(d.a(User.class).a("loginTime", true).a(where));
		}
		catch (DbException e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * 
	 * @return : List<User> :按登录时间排序返回所有1.0版本用户
	 * @throws DbException
	 */
	public List<User> getAccountUsers() throws DbException {
		// Condition on version "1.0" chained with an accountNo condition, and loginTime with true
		// passed for ordering; null on failure.
		g where = g.a("accountVersion", "=", "1.0").b("accountNo",
				"!=", "");
		@SuppressWarnings("all")
		List<User> users = null;
		try {
			users = dbManager.b(d.a(User.class).a("loginTime", true).a(where));
		}
		catch (DbException e) {
			e.printStackTrace();
		}
		return users;
	}

	public void deleteUser(User user) {
		try {
			// The patient and reminder cleanup is reached only if this call does not throw; both
			// are keyed by the user's idNo.
			dbManager.d(user);
			// 删除该用户绑定的所有患者
			PatientDao patientDao = new PatientDao(context);
			patientDao.deleteChatUserInfo(user.getIdNo());
			// 删除该用户绑定的所有药品提醒
			ReminderDao reminderDao = new ReminderDao(context);
			reminderDao.deleteDoctorUserInfo(user.getIdNo());
		}
		catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Description: 将所有用户的活跃状态置为0
	 * <p>
	 */
	public void setAllUsersInactive() {
		// getAllUsers yields an empty list on failure, so the loop simply does not run.
		List<User> allUsers = getAllUsers();
		if (allUsers != null && allUsers.size() > 0) {
			Log.w("my", "setAllUserNoActive_allUsers.size() = " + allUsers.size());
			for (User user : allUsers) {
				Log.w("my", "setAllUserNoActive_allUsers.id = " + user.getIdNo());
				user.setWhetherActive("0");
				// Each user goes through flag 5 on its own; a failure is logged and the loop moves
				// on to the next user.
				if (updateUserColumn(user, 5)) {
					Log.i("my", "UserinfoDao_setAllUserNoActive_updateUserSucess!");
				}
				else {
					Log.e("my", "UserinfoDao_setAllUserNoActive_updateUserFail!");
				}
			}
		}
	}

	public boolean updateUser(User user) {
		boolean flag;
		// Only flag 3 is passed, so only the phoneNumber branch runs; address and the active flag
		// are left as stored.
		if (updateUserColumn(user, 3)) {
			flag = true;
		}
		else {
			flag = false;
			Log.e("my", "UserinfoDao_setAllUserNoActive_updateUserFail!");
		}
		return flag;
	}

}
