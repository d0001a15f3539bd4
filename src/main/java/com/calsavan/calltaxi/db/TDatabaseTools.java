package com.calsavan.calltaxi.db;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;

import com.calsavan.baselibs.tools.TADatabaseTools;
import com.calsavan.baselibs.tools.TSysGlobalData;
import com.calsavan.calltaxi.db.model.TDBMapSearchWords;

@SuppressLint("DefaultLocale")
public class TDatabaseTools extends TADatabaseTools
{
	private static volatile TDatabaseTools tDatabaseHelper = null;
	public static final String DB_NAME = "njty.db";
	public static final String DB_PATH = TSysGlobalData.CONF_PATH + DB_NAME;

	private TDatabaseTools()
	{
	}

	public static TDatabaseTools getInstance()
	{
		// Checked again inside the lock so two threads racing on first use still create only one
		// instance.
		if (tDatabaseHelper == null)
		{
			synchronized (TDatabaseTools.class)
			{
				if (tDatabaseHelper == null)
				{
					TDatabaseTools tools = new TDatabaseTools();
					// The database opens only after the constructor returns; the tables are
					// created once db is set, and only then is the instance handed out.
					tools.db = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
					tools.createTables();
					tDatabaseHelper = tools;
				}
			}
		}
		return tDatabaseHelper;
	}

	private void createTables()
	{
		createTable(TDBMapSearchWords.class);
	}

}
