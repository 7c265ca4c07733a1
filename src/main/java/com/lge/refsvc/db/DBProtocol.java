/*
 * Holds the table name, the column names and the create statement for the protocols table that
 * DBHelperProtocol keeps.
 */
package com.lge.refsvc.db;

import android.provider.BaseColumns;

public final class DBProtocol {
	public static final class	CreateDB implements BaseColumns{
		public static final String _TABLENAME = "protocols";
		public static final String PROTOCOL_APPLIED_ID = "protocol_applied_id";
		public static final String PROTOCOL_CATEGORY0 = "protocol_category0";
		/**
		 * This maps to the column "protocol_catogory1", while PROTOCOL_CATEGORY0 maps to
		 * "protocol_category0".
		 */
		public static final String PROTOCOL_CATEGORY1 = "protocol_catogory1";
		public static final String PROTOCOL_CREATOR = "protocol_creator";
		public static final String PROTOCOL_DATE = "protocol_date";
		public static final String PROTOCOL_ELEMENT = "protocol_element";
		public static final String PROTOCOL_ID = "protocol_id";
		public static final String PROTOCOL_LENGTH = "protocol_length";
		public static final String PROTOCOL_NAME = "protocol_name";
		
		/**
		 * All nine columns are text with no key or constraints; editing this affects existing
		 * files only after DBHelperProtocol's DATABASE_VERSION rises, which drops the table.
		 */
		public static final String _CREATE =
				"create table " + _TABLENAME + "(" +
				PROTOCOL_APPLIED_ID + " text , " +
				PROTOCOL_CATEGORY0 + " text , " +
				PROTOCOL_CATEGORY1 + " text , " +
				PROTOCOL_CREATOR + " text , " +
				PROTOCOL_DATE + " text , " +
				PROTOCOL_ELEMENT + " text , " +
				PROTOCOL_ID + " text , " +
				PROTOCOL_LENGTH + " text , " +
				PROTOCOL_NAME + " text);";
	}
}
