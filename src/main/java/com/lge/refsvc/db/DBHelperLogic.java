/*
 * Stores CSvcLogic objects as rows of one SQLite table, and reads, updates and deletes them by
 * model_id, chn_id or logic_id. A caller constructs it with a Context and must call open() before
 * any other method, because every query and write goes through the static mDB handle that open()
 * fills in. That handle is shared by all instances, so a later open() replaces it and close() on
 * any instance closes it for all. The table layout comes from DBLogic.CreateDB.
 */
package com.lge.refsvc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lge.refsvc.db.DBLogic.CreateDB;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CSvcLogic;

import java.util.ArrayList;

public class DBHelperLogic {
	private 	Context 			mCtx 			= null;
	private		DBOpenHelper		mDBOpenHelper	= null;
	private static final String DATABASE_NAME = "refsvc_mobile.db";
	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on existing installs, which drops
	 * the table and every row in it; changes to the schema in DBLogic reach existing files only
	 * this way.
	 */
	private static final int DATABASE_VERSION = 2;
	/**
	 * Static and null until open() runs, so calling any query or write method before open() throws
	 * NullPointerException.
	 */
	public static SQLiteDatabase mDB;
	
	public DBHelperLogic(Context context) {
		this.mCtx = context;
	}
	/**
	 * Builds a new helper on each call; getWritableDatabase creates the file and runs onCreate on
	 * first use, or runs onUpgrade when the stored version is lower than DATABASE_VERSION.
	 */
	public DBHelperLogic open() throws SQLException {
		this.mDBOpenHelper = new DBOpenHelper(mCtx, DATABASE_NAME, null, DATABASE_VERSION);
		DBHelperLogic.mDB = this.mDBOpenHelper.getWritableDatabase();
		return this;
	}
	/**
	 * Closes the shared handle, so every instance must call open() again before further use.
	 */
	public void close() {
		DBHelperLogic.mDB.close();
	}
	
	private class DBOpenHelper extends SQLiteOpenHelper {
		public DBOpenHelper(Context context, String name, CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CreateDB._CREATE);
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + CreateDB._TABLENAME);
			onCreate(db);
		}
	}
	
	/**
	 * String.valueOf on a null argument yields the text "null", so a null model_id matches only
	 * rows holding that text.
	 */
	public ArrayList<CSvcLogic> getLogicsA(String model_id){
		Cursor cursor = DBHelperLogic.mDB.query(CreateDB._TABLENAME, null, CreateDB.MODEL_ID + "=?", new String[]{ String.valueOf(model_id) }, null, null, null);
		
		return CSvcLogic.CreateSvcLogicList(cursor);
	}
	
	/**
	 * The table has no uniqueness constraint, so the cursor can hold more than one row with this
	 * chn_id.
	 */
	public CSvcLogic retriveLogic(String chn_id){
		Cursor cursor = DBHelperLogic.mDB.query(CreateDB._TABLENAME, null, CreateDB.CHN_ID + "=?", new String[]{ String.valueOf(chn_id) }, null, null, null);
		
		return CSvcLogic.CreateSvcLogic(cursor);
	}
	
	public CSvcLogic retriveLogicWithLId(String logicId) {
		Cursor cursor = DBHelperLogic.mDB.query(CreateDB._TABLENAME, null, CreateDB.LOGIC_ID + "=?", new String[]{ String.valueOf(logicId) }, null, null, null);
		
		return CSvcLogic.CreateSvcLogic(cursor);
	}
	
	/** Insert Logic */
	public long createLogic(CSvcLogic logic){
		// Stays 0 if an exception is thrown before insert; insert itself returns the new rowid,
		// which starts at 1, or -1 when SQLite rejects the row.
		long id = 0;
		
		try{
			ContentValues values = new ContentValues();
			values.put(CreateDB.APPLIED_ID, logic.applied_id);
			values.put(CreateDB.CATEGORY0, logic.category0);
			values.put(CreateDB.CATEGORY1, logic.category1);
			values.put(CreateDB.CATEGORY2, logic.category2);
			values.put(CreateDB.CHN_APPROVAL, logic.chn_approval);
			values.put(CreateDB.CHN_CONTENT, logic.chn_content);
			values.put(CreateDB.CHN_CREATOR, logic.chn_creator);
			values.put(CreateDB.CHN_ID, logic.chn_id);
			values.put(CreateDB.CHN_REASON, logic.chn_reason);
			values.put(CreateDB.CREATOR, logic.creator);
			values.put(CreateDB.DATE, logic.date);
			values.put(CreateDB.DESCRIPTION, logic.description);
			// flowchart content is not stored locally
			values.put(CreateDB.FLOWCHART, "");
			values.put(CreateDB.LOGIC_ID, logic.logic_id);
			values.put(CreateDB.PROTOCOL, logic.protocol);
			values.put(CreateDB.STATUS, logic.status);
			values.put(CreateDB.SUBJECT, logic.subject);
			values.put(CreateDB.VERSION, logic.version);
			values.put(CreateDB.APPLIED_CREATOR, logic.applied_creator);
			values.put(CreateDB.APPLIED_DATE, logic.applied_date);
			values.put(CreateDB.CATEGORY0_STR, logic.category0_str);
			values.put(CreateDB.CATEGORY1_STR, logic.category1_str);
			values.put(CreateDB.CATEGORY2_STR, logic.category2_str);
			values.put(CreateDB.MODEL_ID, logic.model_id);
			values.put(CreateDB.MODEL_NAME, logic.model_name);
			values.put(CreateDB.UPDATE_STATUS, logic.update_status);
			values.put(CreateDB.ADAPTOR_TYPE, logic.adaptor_type);
			// No uniqueness check is made, so inserting the same logic_id twice stores two rows.
			id = DBHelperLogic.mDB.insert(CreateDB._TABLENAME, null, values);
		}catch(Exception e){
			DebugLog.e(e);
		}
		
		return id;
	}
	
	/** Update Logic */
	public long updateLogic(CSvcLogic logic){
		// Stays 0 when no row has the given logic_id or either try block catches an exception.
		int rtn = 0;
		
		try{
			ContentValues values = new ContentValues();
			values.put(CreateDB.APPLIED_ID, logic.applied_id);
			values.put(CreateDB.CATEGORY0, logic.category0);
			values.put(CreateDB.CATEGORY1, logic.category1);
			values.put(CreateDB.CATEGORY2, logic.category2);
			values.put(CreateDB.CHN_APPROVAL, logic.chn_approval);
			values.put(CreateDB.CHN_CONTENT, logic.chn_content);
			values.put(CreateDB.CHN_CREATOR, logic.chn_creator);
			values.put(CreateDB.CHN_ID, logic.chn_id);
			values.put(CreateDB.CHN_REASON, logic.chn_reason);
			values.put(CreateDB.CREATOR, logic.creator);
			values.put(CreateDB.DATE, logic.date);
			values.put(CreateDB.DESCRIPTION, logic.description);
			// flowchart content is not stored locally
			values.put(CreateDB.FLOWCHART, "");
			values.put(CreateDB.PROTOCOL, logic.protocol);
			values.put(CreateDB.STATUS, logic.status);
			values.put(CreateDB.SUBJECT, logic.subject);
			values.put(CreateDB.VERSION, logic.version);
			values.put(CreateDB.APPLIED_CREATOR, logic.applied_creator);
			values.put(CreateDB.APPLIED_DATE, logic.applied_date);
			values.put(CreateDB.CATEGORY0_STR, logic.category0_str);
			values.put(CreateDB.CATEGORY1_STR, logic.category1_str);
			values.put(CreateDB.CATEGORY2_STR, logic.category2_str);
			values.put(CreateDB.MODEL_ID, logic.model_id);
			values.put(CreateDB.MODEL_NAME, logic.model_name);
			values.put(CreateDB.UPDATE_STATUS, logic.update_status);
			values.put(CreateDB.ADAPTOR_TYPE, logic.adaptor_type);
			try{
				// LOGIC_ID appears only in the where clause and is never put into values, so a
				// row's logic_id cannot change, and every row sharing that id is overwritten.
				rtn = DBHelperLogic.mDB.update(CreateDB._TABLENAME, values, CreateDB.LOGIC_ID + "=?", new String[]{ String.valueOf(logic.logic_id) });
			}catch(Exception ex){
				Log.e("DBHelper", "update Logic Error : " + ex.getLocalizedMessage());
			}
		}catch(Exception e){
			DebugLog.e(e);
		}
		
		return rtn;
	}
	/** Delete Logic */
	public int deleteLogic(String logic_id){
		int rtn = 0;
		
		try{
			// Returns how many rows had this logic_id, or 0 when none matched or an exception was
			// caught.
			rtn = DBHelperLogic.mDB.delete(CreateDB._TABLENAME, CreateDB.LOGIC_ID + "=?", new String[]{ String.valueOf(logic_id) });
		}catch(Exception e){
			DebugLog.e(e);
		}
		
		return rtn;
	}
}
