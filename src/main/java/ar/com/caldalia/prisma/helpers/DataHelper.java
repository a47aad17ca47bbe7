/*
 * Keeps one process-wide writable SQLite database, named by a string resource, and runs raw
 * queries, compiled statements and a full reset on it. getInstance builds the single instance on
 * its first call. The nested OpenHelper creates the schema from the raw prisma_db script when the
 * database file does not exist yet. The cursor and execute helpers log errors and swallow them, so
 * callers get a null cursor or nothing applied rather than an exception.
 */
package ar.com.caldalia.prisma.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import ar.com.caldalia.prisma.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DataHelper {
	private SQLiteDatabase db;
	private final static int DATABASE_VERSION = 1;
	private static Context context;
	/**
	 * Must be set before openConnection runs, because OpenHelper's constructor hands it to
	 * SQLiteOpenHelper as the file name.
	 */
	private static String DATABASE_NAME = null;

	private static DataHelper _instance = null;

	private DataHelper(Context context) {
		// A failure here reaches the caller, so no instance is kept without its database.
		try {
			DataHelper.context = context;
			DATABASE_NAME = context.getResources().getString(
					R.string.parametro_db_nombre);
			openConnection();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Only the first call's context is used; later arguments are ignored once the instance exists.
	 */
	public static DataHelper getInstance(Context context) {
		if (_instance == null) {
			_instance = new DataHelper(context);
		}
		return _instance;
	}

	public SQLiteDatabase getDb() {
		return (this.db);
	}

	private void openConnection() {
		OpenHelper openHelper = new OpenHelper(context);
		this.db = openHelper.getWritableDatabase();
	}

	/**
	 * The handle is closed before the file is deleted, so none points at the removed file.
	 * Reopening then finds no database, and onCreate rebuilds the schema from the script.
	 */
	public void reloadDataBase() {
		db.close();
		context.deleteDatabase(DATABASE_NAME);
		openConnection();
	}

	public Cursor getGenericCursor(String sqlQuery) {
		return getGenericCursor(sqlQuery, null);
	}

	/**
	 * Returns null when rawQuery throws. parametros bind to the ? placeholders in order and may be
	 * null when there are none.
	 */
	public Cursor getGenericCursor(String sqlQuery, String[] parametros) {
		Cursor cursor = null;

		try {
			cursor = db.rawQuery(sqlQuery, parametros);
		} catch (Exception e) {
			Log.e("Error Obteniendo Cursor", e.toString());
		}

		return cursor;
	}

	public void executeGenericQuery(String query) {
		try {
			db.execSQL(query);
		} catch (Exception e) {
			Log.e("Error Ejecutando Query", e.toString());
		}
	}
	
	/**
	 * Unlike the helpers above, errors from compileStatement reach the caller.
	 */
	public SQLiteStatement crearSentenciaSql(String sqlString) {
		return db.compileStatement(sqlString);
	}
	
	private static class OpenHelper extends SQLiteOpenHelper {

		Context CurrContext;

		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			CurrContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				// el script de creación tiene una sentencia SQL por línea
				InputStream inputStream = CurrContext.getResources()
						.openRawResource(R.raw.prisma_db);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				String clausula;
				// Each line is run as one complete statement, so a statement split over two lines
				// fails and triggers the cleanup below.
				while ((clausula = reader.readLine()) != null) {
					db.execSQL(clausula);
				}
			} catch (Exception e) {
				// On any failure the database file is deleted and the exception goes on, so no
				// half-created schema is opened.
				CurrContext.deleteDatabase(DATABASE_NAME);
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			try {
				Log.w("Example", "Open database, Open tables.");
			}

			catch (Exception e) {

			}
		}

	}

}
