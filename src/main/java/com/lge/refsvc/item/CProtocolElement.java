/*
 * Describes one field of a received byte frame (its position, type and localized names, mapped
 * from JSON by Jackson) and decodes that field's value from the frame. GetValue and GetGraphValue
 * parse a position such as "3.2-4.5" into the static start_byte, start_bit, end_byte and end_bit
 * fields. They then map the type string to an IElementType code and hand off to one private
 * reader, which reads those static fields. Because the positions are static and shared by every
 * element, a reader's result depends on the position parsed by the call that invoked it, so the
 * readers cannot be run on their own.
 */
package com.lge.refsvc.item;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.debuger.DebugLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CProtocolElement {
	
	/**
	 * Internal codes that the type strings are mapped to; PTC_TYPE_HSENSOR shares DECIMAL.
	 */
	public static interface IElementType
	{
		public static final int DECIMAL = 0;
		public static final int BYTES_HL = 1;
		public static final int BYTES_LH = 2;
		public static final int SENSOR = 3;
	}
	
	@JsonProperty("element_creator")
	public String element_creator = "";	
	@JsonProperty("element_date")
	public String element_date = ""; 
	@JsonProperty("element_decoration")
	public String element_decoration = "";
	@JsonProperty("element_id")
	public String element_id = "";
	@JsonProperty("element_name_en")
	public String element_name_en = "";
	@JsonProperty("element_name_ko")
	public String element_name_ko = "";
	/**
	 * Bit range written as "startByte.startBit-endByte.endBit", with bits 0 to 7; any text outside
	 * the first match is ignored.
	 */
	@JsonProperty("element_position")
	public String element_position = "";
	/**
	 * One of the PTC_TYPE_ strings in the switches below; any other value makes both getters
	 * return an empty string.
	 */
	@JsonProperty("element_type")
	public String element_type = "";

	public CProtocolElement()
	{
	
	}
	private static SessionManager session;
	


		/**
		 * Returns the Korean name only when the session's region equals REGION_KOREA exactly;
		 * every other region, including an empty one, gets the English name. The region must be
		 * non-null.
		 */
		public String getName(SessionManager session)
		{
			if(session.getUserRegion().equals("REGION_KOREA")){
				return element_name_ko;
			}else{
				return element_name_en;
			}
		}
    
 /**
  * 이 항목의 위치와 형식으로 데이터에서 값을 읽어 반환
  * @param data 수신 데이터
  * @param context 컨텍스트
  * @return 해당값
  */
public String GetValue(byte[] data, Context context)
    {
    	return GetValue(data, context, element_position, element_type);
    }

/**
 * Passes weight "1" and distance "0", so the number matches GetValue but is formatted as a float:
 * 300 becomes "300.0".
 */
public String GetGraphValue(byte[] data, Context context)
    {
    	return GetGraphValue(data, context, element_position, element_type, "1", "0");
    }


/**
 * Written by the last position parse and read by the private readers; these fields are shared by
 * all instances and calls.
 */
private static int start_byte = 0;
private static int start_bit = 0;
private static int end_byte = 0;
private static int end_bit = 0;

public static String GetValue(byte[] data, Context context, String ele_pos,
		String ele_type)
{
	session = new SessionManager(context);
	
	// Null data gives null, while an unmatched position or an unknown type gives an empty string;
	// a null position or type throws NullPointerException.
	if (data == null) return null;
	
	// find() takes the first match anywhere in the string; bit digits above 7 do not match.
	Pattern r = Pattern.compile("([0-9]+)\\.([0-7])\\s*-\\s*([0-9]+)\\.([0-7])");
	Matcher m = r.matcher(ele_pos);
	if(!m.find()) return "" ;	
		
	start_byte = Integer.parseInt(m.group(1));
	start_bit  	= Integer.parseInt(m.group(2));
	end_byte 	= Integer.parseInt(m.group(3));
	end_bit  	= Integer.parseInt(m.group(4));
	
	DebugLog.v("ele_type : " + ele_type + ", ele_pos : " + ele_pos);
	
	int iType = CProtocolElement.IElementType.DECIMAL;
	
	switch (ele_type) {
		case "PTC_TYPE_HL":
			iType = CProtocolElement.IElementType.BYTES_HL;
			break;
		case "PTC_TYPE_LH":
			iType = CProtocolElement.IElementType.BYTES_LH;
			break;
		case "PTC_TYPE_SENSOR":
			iType = CProtocolElement.IElementType.SENSOR;
			break;
		case "PTC_TYPE_DECIMAL":
		// HSENSOR is read as a plain bit-range decimal, not through the sensor reader.
		case "PTC_TYPE_HSENSOR":
			iType = CProtocolElement.IElementType.DECIMAL;
			break;
		default:
			return "";
	}
	String value;
	switch (iType) {
		case CProtocolElement.IElementType.BYTES_HL:
			value = String.valueOf(get_2bytes_HL(data));
			break;
		case CProtocolElement.IElementType.BYTES_LH:
			value = String.valueOf(get_2bytes_LH(data));
			break;
		case CProtocolElement.IElementType.SENSOR:
			value = String.valueOf(get_sensor_LH(data));
			break;
		case CProtocolElement.IElementType.DECIMAL:		
		default:
			value =String.valueOf(get_decimal(data));
			break;		
	}
	return value;
	
}

public static String GetGraphValue(byte[] data, Context context, String ele_pos,
        String ele_type, String ele_weight, String ele_distance)
{
	session = new SessionManager(context);
	
	if (data == null) return null;
	
	// A blank or null weight defaults to 1 and a blank or null distance to 0; non-numeric text
	// throws NumberFormatException, and distance must be an integer.
	if(ele_weight == null || ele_weight.equals("")) ele_weight = "1";
	float	weight 	= Float.parseFloat(ele_weight);

	if(ele_distance == null || ele_distance.equals("")) ele_distance = "0";
	int distance 	= Integer.parseInt(ele_distance);

	Pattern r = Pattern.compile("([0-9]+)\\.([0-7])\\s*-\\s*([0-9]+)\\.([0-7])");
	Matcher m = r.matcher(ele_pos);
	if(!m.find()) return "" ;	
		
	start_byte = Integer.parseInt(m.group(1));
	start_bit  	= Integer.parseInt(m.group(2));
	end_byte 	= Integer.parseInt(m.group(3));
	end_bit  	= Integer.parseInt(m.group(4));
	
	DebugLog.v("ele_type : " + ele_type + ", ele_pos : " + ele_pos + ", ele_weight : " + ele_weight + ", ele_distance : " + ele_distance);


	int iType = CProtocolElement.IElementType.DECIMAL;
	
	switch (ele_type) {
		case "PTC_TYPE_HL":
			iType = CProtocolElement.IElementType.BYTES_HL;
			break;
		case "PTC_TYPE_LH":
			iType = CProtocolElement.IElementType.BYTES_LH;
			break;
		case "PTC_TYPE_SENSOR":
			iType = CProtocolElement.IElementType.SENSOR;
			break;
		case "PTC_TYPE_HSENSOR":
		case "PTC_TYPE_DECIMAL":
			iType = CProtocolElement.IElementType.DECIMAL;
			break;
		default:
			return "";
	}
	String value;
	switch (iType) {
		case CProtocolElement.IElementType.BYTES_HL:
			// Example: HL bytes 0x01 and 0x2C give 300; with weight "0.5" and distance "-40" this
			// returns "110.0".
			value = String.valueOf(get_2bytes_HL(data) * weight + distance);
			break;
		case CProtocolElement.IElementType.BYTES_LH:
			value = String.valueOf(get_2bytes_LH(data) * weight + distance);
			break;
		case CProtocolElement.IElementType.SENSOR:
			value = String.valueOf(get_sensor_LH(data) * weight + distance);	
			break;
		case CProtocolElement.IElementType.DECIMAL:		
		default:
			value  =String.valueOf(get_decimal(data) * weight + distance);
			break;		
	}
	return value;
	
}
/**
 * Copies bytes start_byte to end_byte and keeps bits 0 to end_bit of the first copied byte. It
 * then joins the bytes with the first as most significant and shifts right by start_bit. For
 * example, "5.0-5.3" on 0xB7 masks with 0x0F and gives 7, while "5.4-5.7" keeps 0xFF and shifts by
 * 4, giving 11. Only up to four bytes fit the int result; end_byte below start_byte throws
 * NegativeArraySizeException, and a position beyond data throws ArrayIndexOutOfBoundsException.
 */
private static int get_decimal(byte[] data)
{	

	byte[] temp = new byte[end_byte-start_byte+1];
		
	for(int i=0;i<temp.length;i++)
	{
		temp[i] = data[start_byte+i];
	}
	
	int result = 0;
	for (int i=0; i<temp.length; i++) 
	{
		if(i==0) { // 맨 앞바이트의 상위 여분의 비트들 0으로 셋팅하기
			byte mask = (byte)0;
			for(int j=0 ; j<=end_bit ; j++ ) {
				// When end_bit is 7 the mask is 0xFF, which leaves the byte unchanged.
				mask = (byte)(mask | (0x01 << j));
			}
			temp[i] = (byte)(temp[i] & mask);
		}
		// Adding 256 turns a negative signed byte into its 0 to 255 value before it is shifted
		// into place.
		result = result | ((temp[i]+((temp[i]<0)?256:0)) << ((temp.length-1-i)*8));
	}
	result = result >> start_bit;
	DebugLog.v("get_decimal : " + result);
	return result;
}
/**
 * Reads a big-endian unsigned 16-bit value with the start byte high and the end byte low; bytes
 * between them and the bit parts are ignored. Bytes 0x01 and 0x2C give 300.
 */
private static int get_2bytes_HL(byte[] data)
{
	int high = data[start_byte]+((data[start_byte]<0)?256:0);
	int low = data[end_byte]+((data[end_byte]<0)?256:0);

	int result = (high<<8) | low;
	DebugLog.v("get_2bytes_HL : " + result);
	return result;
}
/**
 * Little-endian form of the same read: 0x2C at the start byte and 0x01 at the end byte give 300.
 */
private static int get_2bytes_LH(byte[] data)
{
	int high = data[end_byte]+((data[end_byte]<0)?256:0);
	int low = data[start_byte]+((data[start_byte]<0)?256:0);

	int result = (high<<8) | low;
	DebugLog.v("get_2bytes_LH : " + result);
	return result;
}
private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
/**
 * Writes two uppercase hex digits per byte, so {0xB7, 0x05} gives "B705"; an empty array gives an
 * empty string.
 */
public static String bytesToHex(byte[] bytes) {
    char[] hexChars = new char[bytes.length * 2];
    for( int j = 0; j < bytes.length; j++ ) {
        int v = bytes[j] & 0xFF;
        hexChars[j * 2] = hexArray[v >>> 4];
        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
    }
    return new String(hexChars);
}
private static float get_sensor_HL(byte[] data)
{
	int intH = data[start_byte]*256;
	int intL = data[end_byte]+((data[end_byte]<0)?256:0);
	short shortR = (short)(intH + intL);
	float floatR = shortR/10;
    
	DebugLog.v("get_sensor_HL : " + floatR);
	return floatR;
} 
/**
 * Reads a signed little-endian 16-bit value and divides it by 10. The end byte keeps its sign as
 * the high part, and the short cast wraps the sum. Bytes 0xF6 and 0xFF sum to -10 and return -1.0;
 * bytes 0x2C and 0x01 return 30.0.
 */
private static float get_sensor_LH(byte[] data)
{
	int intH = data[end_byte]*256;
	int intL = data[start_byte]+((data[start_byte]<0)?256:0);
	short shortR = (short)(intH + intL);
	float floatR = shortR/(float)10;
    
	DebugLog.v("get_sensor_LH : " + floatR);
	
	return floatR;
}

}
