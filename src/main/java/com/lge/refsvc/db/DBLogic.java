/*
 * Holds the table name, the column names and the create statement for the SQLite table that
 * DBHelperLogic writes CSvcLogic rows into.
 */
package com.lge.refsvc.db;

import android.provider.BaseColumns;

public final class DBLogic {
	/**
	 * Rows have no declared key; the helper finds them by the logic_id, chn_id or model_id text
	 * columns, and insert returns SQLite's implicit rowid.
	 */
	public static final class CreateDB implements BaseColumns{
		public static final String _TABLENAME = "logics";
		public static final String UPDATE_STATUS = "update_status";
		public static final String APPLIED_ID = "applied_id";
		public static final String CATEGORY0 = "category0";
		/**
		 * The string values, not the constant names, are the SQL column names, and several are
		 * spelled "catogory", so queries must go through these constants to match.
		 */
		public static final String CATEGORY1 = "catogory1";
		public static final String CATEGORY2 = "catogory2";
		public static final String CHN_APPROVAL = "chn_approval";
		public static final String CHN_CONTENT = "chn_content";
		public static final String CHN_CREATOR = "chn_creator";
		public static final String CHN_ID = "chn_id";
		public static final String CHN_REASON = "chn_reason";
		public static final String CREATOR = "creator";
		public static final String DATE = "date";
		public static final String DESCRIPTION = "description";
		public static final String FLOWCHART = "flowchart";
		public static final String LOGIC_ID = "logic_id";
		public static final String PROTOCOL = "protocol";
		public static final String STATUS = "status";
		public static final String SUBJECT = "subject";
		public static final String VERSION = "version";
		public static final String APPLIED_CREATOR = "applied_creator";
		public static final String APPLIED_DATE = "applied_date";
		public static final String CATEGORY0_STR = "catogory0_str";
		public static final String CATEGORY1_STR = "catogory1_str";
		public static final String CATEGORY2_STR = "catogory2_str";
		public static final String MODEL_ID = "model_id";
		public static final String MODEL_NAME = "model_name";
		public static final String ADAPTOR_TYPE = "adaptor_type";
				
		/**
		 * Every column is declared text with no constraints, so duplicates and nulls are allowed.
		 * Edits here take effect on existing installs only after DATABASE_VERSION in DBHelperLogic
		 * is raised, because onCreate runs only for a new file.
		 */
		public static final String _CREATE =
				"create table " + _TABLENAME + "(" +
				APPLIED_ID + " text , " +
				CATEGORY0 + " text , " +
				CATEGORY1 + " text , " +
				CATEGORY2 + " text , " +
				CHN_APPROVAL + " text , " +
				CHN_CONTENT + " text , " +
				CHN_CREATOR + " text , " +
				CHN_ID + " text , " +
				CHN_REASON + " text , " +
				CREATOR + " text , " +
				DATE + " text , " +
				DESCRIPTION + " text , " +
				FLOWCHART + " text , " +
				LOGIC_ID + " text , " +
				PROTOCOL + " text , " +
				STATUS + " text , " +
				SUBJECT + " text , " +
				VERSION + " text , " +
				APPLIED_CREATOR + " text , " +
				APPLIED_DATE + " text , " +
				CATEGORY0_STR + " text , " +
				CATEGORY1_STR + " text , " +
				CATEGORY2_STR + " text , " +
				MODEL_ID + " text , " +
				MODEL_NAME + " text , " +
				UPDATE_STATUS + " text , " +
				ADAPTOR_TYPE + " text); ";
	}
}
