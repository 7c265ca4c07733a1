/*
 * Stores CProtocol objects as rows of a SQLite table in a file separate from the logic database,
 * and reads, updates and deletes them by protocol_id. As in the logic helper, open() must run
 * first to set the static mDB shared by every instance, and close() closes that shared handle. The
 * table layout comes from DBProtocol.CreateDB.
 */
package com.lge.refsvc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.lge.refsvc.db.DBProtocol.CreateDB;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CProtocol;

public class DBHelperProtocol {
	private 	Context 			mCtx 			= null;
	private		DBOpenHelper		mDBOpenHelper	= null;
	private static final String DATABASE_NAME = "refsvc_mobile_p.db";
	/**
	 * Versioned independently of DBHelperLogic's file; raising it drops the protocols table and
	 * its rows on existing installs.
	 */
	private static final int DATABASE_VERSION = 2;
	public static SQLiteDatabase mDB;
	
	public DBHelperProtocol(Context context) {
		this.mCtx = context;
	}
	public DBHelperProtocol open() throws SQLException {
		this.mDBOpenHelper = new DBOpenHelper(mCtx, DATABASE_NAME, null, DATABASE_VERSION);
		DBHelperProtocol.mDB = this.mDBOpenHelper.getWritableDatabase();
		return this;
	}
	public void close() {
		DBHelperProtocol.mDB.close();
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
	 * Passes every row with the given protocol_id to CProtocol.CreateProtocol; a null id is
	 * queried as the text "null".
	 */
	public CProtocol retriveProtocol(String protocolId){
		Cursor cursor = DBHelperProtocol.mDB.query(CreateDB._TABLENAME, null, CreateDB.PROTOCOL_ID + "=?", new String[]{ String.valueOf(protocolId) }, null, null, null);
		
		return CProtocol.CreateProtocol(cursor);
	}
	
	/** Insert Protocol */
	public long createProtocol(CProtocol protocol){
		// Returns 0 if an exception skips the insert; otherwise returns the new rowid, or -1 when
		// insert fails.
		long id = 0;
		
		try{
			ContentValues values = new ContentValues();
			values.put(CreateDB.PROTOCOL_APPLIED_ID, protocol.protocol_applied_id);
			values.put(CreateDB.PROTOCOL_CATEGORY0, protocol.protocol_category0);
			values.put(CreateDB.PROTOCOL_CATEGORY1, protocol.protocol_category1);
			values.put(CreateDB.PROTOCOL_CREATOR, protocol.protocol_creator);
			values.put(CreateDB.PROTOCOL_DATE, protocol.protocol_date);
			values.put(CreateDB.PROTOCOL_ELEMENT, protocol.protocol_element);
			values.put(CreateDB.PROTOCOL_ID, protocol.protocol_id);
			values.put(CreateDB.PROTOCOL_LENGTH, protocol.protocol_length);
			values.put(CreateDB.PROTOCOL_NAME, protocol.protocol_name);
			id = DBHelperProtocol.mDB.insert(CreateDB._TABLENAME, null, values);
		}catch(Exception e){
			DebugLog.e(e);
		}
		
		return id;
	}
	
	/** Update Protocol */
	public long updateProtocol(CProtocol protocol){
		// Returns the count of rows whose protocol_id matched, widened to long; it is 0 when
		// nothing matched or an exception was caught.
		int rtn = 0;
		
		try{
			ContentValues values = new ContentValues();
			values.put(CreateDB.PROTOCOL_APPLIED_ID, protocol.protocol_applied_id);
			values.put(CreateDB.PROTOCOL_CATEGORY0, protocol.protocol_category0);
			values.put(CreateDB.PROTOCOL_CATEGORY1, protocol.protocol_category1);
			values.put(CreateDB.PROTOCOL_CREATOR, protocol.protocol_creator);
			values.put(CreateDB.PROTOCOL_DATE, protocol.protocol_date);
			values.put(CreateDB.PROTOCOL_ELEMENT, protocol.protocol_element);
			// Unlike updateLogic, the id is written back too, but with the same value the where
			// clause matches, so it never changes.
			values.put(CreateDB.PROTOCOL_ID, protocol.protocol_id);
			values.put(CreateDB.PROTOCOL_LENGTH, protocol.protocol_length);
			values.put(CreateDB.PROTOCOL_NAME, protocol.protocol_name);
			try{
				rtn = DBHelperProtocol.mDB.update(CreateDB._TABLENAME, values, CreateDB.PROTOCOL_ID + "=?", new String[]{ String.valueOf(protocol.protocol_id) });
			}catch(Exception ex2){
				DebugLog.e(ex2);
			}
		}catch(Exception e){
			DebugLog.e(e);
		}
		
		return rtn;
	}
	/** Delete Protocol */
	public int deleteProtocol(String protocol_id){
		int rtn = 0;
		
		try{
			// Removes every row with this protocol_id and returns how many there were.
			rtn = DBHelperProtocol.mDB.delete(CreateDB._TABLENAME, CreateDB.PROTOCOL_ID + "=?", new String[]{ String.valueOf(protocol_id) });
		}catch(Exception e){
			DebugLog.e(e);
		}
		
		return rtn;
	}
}
