/*
 * Static helpers that share no state: a millisecond timestamp string, Base64 conversion from text
 * or bytes using Android's DEFAULT flags, and pretty-printed JSON through Jackson.
 */
package com.lge.refsvc.item;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CCommon {

  
	/**
	 * Uses the default time zone and a 24-hour clock, with a three-digit millisecond field after a
	 * space; a new formatter is built per call.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String GetCurrentTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		Date date = new Date(System.currentTimeMillis());
		return format.format(date);
	}

	/**
	 * The decoded bytes are read as UTF-8; malformed Base64 makes Base64.decode throw
	 * IllegalArgumentException, which is not caught here.
	 */
	public static String DecodeBase64(String p_io_message) {

		String v_return = null;
		byte[] v_temp_decoding_bytes;

		v_temp_decoding_bytes = Base64.decode(p_io_message, Base64.DEFAULT);
		v_return = new String(v_temp_decoding_bytes, Charset.forName("UTF-8"));

		return v_return;
	}

	public static String EncodeBase64(String p_str) {

		String v_return = null;
		byte[] v_temp_encoding_bytes;

		// The DEFAULT flags wrap the output with line breaks. The input text is turned into bytes
		// with the platform default charset.
		v_temp_encoding_bytes = Base64.encode(p_str.getBytes(), Base64.DEFAULT);
		v_return = new String(v_temp_encoding_bytes, Charset.forName("UTF-8"));

		return v_return;
	}
	
	public static String EncodeBase64(byte[] p_str) {

		String v_return = null;
		byte[] v_temp_encoding_bytes;

		v_temp_encoding_bytes = Base64.encode(p_str, Base64.DEFAULT);
		v_return = new String(v_temp_encoding_bytes, Charset.forName("UTF-8"));

		return v_return;
	}

	/**
	 * A failed serialization is swallowed, so this returns null instead of throwing; a new
	 * ObjectMapper is built for each call.
	 */
	public static String GetJSONString(Object data) {
		String result = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
			ObjectWriter w = mapper.writer().withDefaultPrettyPrinter();		
			result = w.writeValueAsString
					(data);
		} catch (Exception e) {

		}
		return result;
	}



}
