/*
 * Installs a prebuilt SQLite file, shipped as a raw resource, into the app's database directory
 * and opens it through one shared DbUtils handle. getDbUtils calls copyRawDatabase before the
 * first DbUtils.create, so the file is in place before the handle is made.
 */
package com.prirator.mm.db;

import android.content.Context;
import android.os.Environment;

import com.prirator.medical.R;
import com.lidroid.xutils.DbUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GuideDbHelper {
	private static DbUtils dbUtils;
	/**
	 * With the usual data directory "/data" this yields
	 * "/data/data/com.prirator.medical/databases".
	 */
	public static final String databaseDir = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/com.prirator.medical/databases";
	
	// 向指定目录里写入数据库文件
	public static void copyRawDatabase(Context context) {
		File dir = context.getDatabasePath("intelligentguide.db").getParentFile();
		if (!dir.exists()) {
			dir.mkdir();
		}
		File file = new File(dir, "intelligentguide.db");
		try {
			// An existing file is never overwritten, so a changed raw resource reaches only a
			// device that does not have the file yet.
			if (!file.exists()) {
				file.createNewFile();
				InputStream is = context.getApplicationContext().getResources().openRawResource(R.raw.intelligentguide);
				FileOutputStream fos = new FileOutputStream(file);

				byte[] bytes = new byte[8192];
				int len;
				while ((len = is.read(bytes)) != -1) {
					fos.write(bytes, 0, len);
				}

				is.close();
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Removing the partial file lets the next call copy again instead of treating the file
			// as present.
			file.delete();
			throw new RuntimeException(e);
		}
	}

	public static DbUtils getDbUtils(Context context) {
		if (dbUtils == null) {
			// Locks MainDbHelper.class, the same lock MainDbHelper.getDbUtils takes.
			synchronized (MainDbHelper.class) {
				if (dbUtils == null) {
					copyRawDatabase(context);
					dbUtils = DbUtils.create(context, "intelligentguide.db", 1, new DbUtils.DbUpgradeListener() {
						@Override
						public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {

						}
					});
				}
			}
		}
		return dbUtils;
	}
}
