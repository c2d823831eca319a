/*
 * Creates and upgrades the app's SQLite database from SQL scripts kept in the assets. onCreate
 * runs create.sql through createDB, and onUpgrade runs one update script per version step. Both
 * read a whole asset into memory and split it into statements. A failing create statement aborts
 * creation, while a failing update statement is only logged. fieldToString turns a field value
 * into SQL literal text by reflection.
 */
package com.dravonex.persist;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

public class DBCreater extends SQLiteOpenHelper
{
	private static final String TAG = DBCreater.class.getName();
	private String _createTableCommand = null;
	private String _updateTableCommand = null;
	Context _context;
	AtomicInteger _setCreateCounter = new AtomicInteger(0);
	AtomicInteger _setUpdateCounter = new AtomicInteger(0);

	AtomicInteger _setCreateImplementer = new AtomicInteger(0);
	AtomicInteger _setUpdateImplementer = new AtomicInteger(0);

	/**
	 * Keeps the context because onCreate and onUpgrade need its assets.
	 */
	public DBCreater(Context context, String name, SQLiteDatabase.CursorFactory factory, int dbVersion) 
	{
		super(context, name, factory, dbVersion);
		_context = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		createDB(db, _context);
	}

    /**
     * Reads the field even if it is private. String and Boolean values are wrapped in single
     * quotes and others use toString, so "abc" gives 'abc', true gives 'true' and 5 gives 5. A
     * null value returns null, as does a reflection failure, which is logged.
     */
    public static String fieldToString(Object container, Field fld)
    {
        String ret = null;
        try {
            fld.setAccessible(true);
            Object value = fld.get(container);
            if (value != null)
            {
                ret = value.getClass() == String.class || value.getClass() == Boolean.class ?
                        ("'" + value + "'") : value.toString();
            }
        } catch (Exception e) {
            Log.e(container.getClass().getName(), e.getMessage());
        }
        return ret;
    }

	/**
	 * Runs create.sql, splitting statements on ';'; text after the last ';' is also executed, so
	 * the script must end with its last ';' (even a trailing newline fails).
	 */
	public void createDB(SQLiteDatabase db, Context ctx)
	{
        AssetManager mgr = ctx.getAssets();
        try {
            InputStream is = mgr.open("create.sql");
            // The script is read with a single read into a buffer sized from available(), then
            // decoded with the platform's default charset.
            byte[] buf = new byte[is.available()];
            if (is.read(buf) > 0)
            {
                String commands = new String(buf);
                for(String command : commands.split(";"))
                {
                    // The first failing statement stops the rest through the outer catch, which
                    // logs and rethrows it.
                    db.execSQL(command);
                }
            }

        } catch ( Exception e)
        {
            Log.e(DBCreater.class.getName(), e.getMessage());
            // Thrown on, so that the helper rolls back and does not record the version: the
            // next open runs the script again.
            throw new SQLException(e.getMessage(), e);
        }
    }

    public String get_createTableCommand() {
		return _createTableCommand;
	}

	public String get_updateTableCommand() {
		return _updateTableCommand;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
        AssetManager mgr = _context.getAssets();
        // Runs each version after oldVersion, up to and including newVersion, in order; going from
        // 2 to 4 opens update_3.sql and then update_4.sql.
        int upgradeVersion = oldVersion+1;
        while(upgradeVersion <= newVersion)
        {
            try
            {
                InputStream is = mgr.open(String.format("%s_%d.%s", "update", upgradeVersion, "sql"));
                byte[] buf = new byte[is.available()];
                if (is.read(buf) > 0)
                {
                    String commands = new String(buf);
                    // Statements here are one per line, split on CRLF, unlike the semicolons in
                    // create.sql. Each failure is logged and the next line still runs.
                    for(String command : commands.split("\r\n"))
                    {
                        try {
                            db.execSQL(command);
                        }
                        catch (Exception e)
                        {
                            Log.e(getClass().getName(), e.getMessage());
                        }
                    }
                }
            }
            catch (FileNotFoundException fnfe)
            {
                // a missing update script is skipped
                Log.e(TAG, fnfe.getMessage());
            }
            catch (Exception e)
            {
                // Any other error stops the loop, so later update scripts are not run.
                Log.e(getClass().getName(), e.getMessage());
                break;
            }
            ++upgradeVersion;
        }
	}


	public void set_createTableCommand(String _createTableCommand) {
		// Counts how many times the create command has been set.
		_setCreateCounter.incrementAndGet();
		this._createTableCommand = _createTableCommand;
	}

	public void set_updateTableCommand(String _updateTableCommand) {
		this._updateTableCommand = _updateTableCommand;
	}
}
