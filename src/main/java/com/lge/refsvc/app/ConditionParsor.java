/*
 * Evaluates edge conditions against received data and returns the first edge whose condition
 * holds. Each edge caption is decoded to text such as "10<temp<30 or f(temp)>=86", split on "or"
 * into alternatives and on "and" into terms. Each term finds its element by alias and reads the
 * value from rx_data through CProtocolElement.GetValue. It may convert that value to Fahrenheit,
 * then compares it with the number in the term. The two-array overload sets prev_rx_data so that
 * terms compare the change between two packets instead; mContext is whatever context was passed
 * last.
 */
package com.lge.refsvc.app;

import android.content.Context;
import android.widget.Toast;

import com.lge.refsvc.BaseActivity;
import com.lge.refsvc.debuger.DebugLog;
import com.lge.refsvc.item.CCommon;
import com.lge.refsvc.item.CEdge;
import com.lge.refsvc.item.CProtocolElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConditionParsor {

	private static ConditionParsor instance = new ConditionParsor();

	public byte[] prev_rx_data = null;
	private static Context mContext;
	public SessionManager session = null;
	public String logicOperators[] = { "and", "or" };
	/**
	 * Order matters: two-character forms come before "=", "<" and ">" so that "<=" is not read as
	 * "<". compareValue also maps each index to its test, so reordering this array changes
	 * results.
	 */
	public String comparOperators[] = { "=<", "<=", "=>", ">=", "!=", "=!", "==", "=", "<", ">" };

	private ConditionParsor() {

	}

	public static ConditionParsor getInstance(Context context) {
		if (instance == null) {
			instance = new ConditionParsor();
		}
		// mContext is replaced on every call, and the toast in checkCondition casts it to
		// BaseActivity, so callers must pass an activity of that type.
		mContext = context;
		return instance;
	}

	
	/**
	 * With previous data, each value becomes the change since prev_data. prev_rx_data is cleared
	 * afterwards, so later calls to the shorter overload compare the values themselves.
	 */
	public CEdge checkCondition(byte[] prev_data, byte[] rx_data, ArrayList<CEdge> edges, ArrayList<CProtocolElement> elements, JSONArray elementDefs, SessionManager session) {
		prev_rx_data = prev_data;
		CEdge edge = checkCondition(rx_data, edges, elements, elementDefs, session);
		prev_rx_data = null;
		return edge;
	}
	
	public CEdge checkCondition(byte[] rx_data, ArrayList<CEdge> edges, ArrayList<CProtocolElement> elements, JSONArray elementDefs, SessionManager session) {
		CEdge envalidEdge = null;
		this.session = session;
		try {
			// Edges are tried in list order and the first one that matches is returned; null means
			// no edge matched or an exception was logged.
			for (CEdge edge : edges) {
				String condition = CCommon.DecodeBase64(edge.getCaption());

				boolean bEnvalid = true;
				for (String comOP : comparOperators) {
					if (condition.contains(comOP))
						bEnvalid = false;
				}
				// A caption with no comparison operator stops the whole check with a toast and
				// null, even if later edges would match.
				if (bEnvalid) {
					Toast.makeText(mContext, ((BaseActivity) mContext).getString("txt_unexpected_condition"), Toast.LENGTH_SHORT).show();
					return null;
				}

				condition = condition.toLowerCase();
				
				// "or" binds loosest. The condition is split on the word "or" first, and each part
				// may still contain "and". Only whole words split, so an alias such as "door" stays.
				if(condition.contains(logicOperators[1])) {
					String[] alias_values = null;
					// count is the number of "or" substrings, including ones inside words, so the
					// limit count+1 never cuts off a whole-word split.
					int count = getContainsCount(condition, logicOperators[1]);
					alias_values = condition.split("\\b" + logicOperators[1] + "\\b", count+1);
					for(int idx = 0; idx < alias_values.length; idx++) {
						boolean bValid = checkAndTypeValue(rx_data, alias_values[idx], elements, elementDefs);
						if(bValid) {
							return edge;
						}
					}
				} else {
					if(condition.contains(logicOperators[0])) {
						boolean bValid = checkAndTypeValue(rx_data, condition, elements, elementDefs);
						if(bValid) {
							return edge;
						}
					} else {
						boolean bValid = checkValue(rx_data, condition, elements, elementDefs);
						if(bValid) {
							return edge;
						}
					}
				}				
			}

		} catch (Exception e) {
			DebugLog.e(e);
		}
		return envalidEdge;
	}

	/**
	 * All "and" terms must hold; the first false term returns false without the rest being
	 * checked.
	 */
	private boolean checkAndTypeValue(byte[] rx_data, String condition, ArrayList<CProtocolElement> elements, JSONArray elementDefs) {
		boolean bValid = false;
		try {
			if(condition.contains(logicOperators[0])) {
				int count = getContainsCount(condition, logicOperators[0]);
				String[] alias_values = condition.split("\\b" + logicOperators[0] + "\\b", count+1);
				for(int idx = 0; idx < alias_values.length; idx++) {
					bValid = checkValue(rx_data, alias_values[idx], elements, elementDefs);
					if(bValid == false) {
						return bValid;
					}
				}
			} else {
				bValid = checkValue(rx_data, condition, elements, elementDefs);
			}
		} catch (Exception e) {
			DebugLog.e(e);
		}
		return bValid;
	}

	private boolean checkValue(byte[] rx_data, String condition, ArrayList<CProtocolElement> elements, JSONArray elementDefs) {
		boolean bValid = false;
		try {
			// The first definition whose lowercased alias occurs anywhere in the condition and has
			// a matching element decides the result, so definition order matters when one alias
			// contains another.
			for (int idx = 0; idx < elementDefs.length(); idx++) {
				JSONObject obj = elementDefs.getJSONObject(idx);
				String alias_name = obj.getString("element_alias").toLowerCase();
				if(condition.contains(alias_name)) {
					String element_id = obj.getString("element_id");
					for (int jdx = 0; jdx < elements.size(); jdx++) {
						CProtocolElement element = elements.get(jdx);
						if(element.element_id.equals(element_id)) {
							String alias_value = element.GetValue(rx_data, mContext);
							Double nowValue = Double.parseDouble(alias_value);
							// getTargetVaule converts to Fahrenheit when the term contains "f(": a
							// reading of 25 becomes 25*1.8+32 = 77.
							double target = getTargetVaule(condition, nowValue);
							nowValue = target;
							// with previous data, the condition is checked against the change since then
							if(prev_rx_data != null) {
								alias_value = element.GetValue(prev_rx_data, mContext);
								Double prev = getTargetVaule(condition, Double.parseDouble(alias_value));
								// Both readings are converted the same way first, so 77 now and 68
								// before give a delta of 9.
								nowValue = target - prev;
								DebugLog.v("delta result = " + nowValue + "/nowValue:" + target + "/prevValue:" + prev);
							}
							bValid = checkValue(condition, nowValue, alias_name);
							return bValid;
						}
					}
				}
			}
		} catch (Exception e) {
			DebugLog.e(e);
		}
		return bValid;
	}

	private boolean checkValue(String condition, double alias_value, String alias_name) {
		DebugLog.v("Check value: \u00efneq: " + condition + "/alias_value:" + alias_value + "/\u00e4lias_name:" + alias_name);

		boolean bCheck = false;
		boolean bCheck1 = false;
		boolean bCheck2 = false;
		try {
			// After spaces and parentheses are stripped, "f(temp)>=86" becomes "temp>=86", and
			// splitting on the alias leaves the number side, here ["", ">=86"].
			condition = condition.replaceAll(" ", "");
			// "f(temp)" was converted by the caller, so only the alias is left of it.
			condition = condition.replaceAll("f\\(", "");
			condition = condition.replaceAll("\\)", "");
			condition = condition.replaceAll("\\(", "");
			
			String[] alias_values = condition.split(alias_name);

			// Alias on the left: the reading is data[0], so "temp>=86" with a reading of 90
			// compares 90 to 86 and yields true.
			if (condition.startsWith(alias_name)) {			// alias_name < alias_values
				for (int idx = 0; idx < comparOperators.length; idx++) {
					String comOP = comparOperators[idx];						
					if (condition.contains(comOP)) {
						double[] data = {getTargetVauleF(alias_values[1], alias_value),Double.parseDouble(getCompareVaule(comOP, alias_values[1]))};						 
						bCheck = compareValue(data, idx);						
						DebugLog.v("Chekc value result = " + bCheck);
						return bCheck;
					}
				}
			} else if (condition.endsWith(alias_name)) {	// alias_values < alias_name
				// Alias on the right: the number is data[0], so "30<temp" holds when 30 is less
				// than the reading.
				for (int idx = 0; idx < comparOperators.length; idx++) {
					String comOP = comparOperators[idx];
					if (condition.contains(comOP)) {						
						double[] data = {Double.parseDouble(getCompareVaule(comOP, alias_values[0])), getTargetVauleF(alias_values[0], alias_value)};						
						bCheck = compareValue(data, idx);						
						DebugLog.v("Chekc value result = " + bCheck);
						return bCheck;
					}
				}
			} else {										// alias_values < alias_name and alias_name < alias_values
				// Alias in the middle, as in "10<temp<30": each side uses its first matching
				// operator, both sides must hold, and a side with no operator stays false.
				for (int idx = 0; idx < comparOperators.length; idx++) {
					String comOP = comparOperators[idx];
					if (alias_values[0].contains(comOP)) {

						double[] data = {Double.parseDouble(getCompareVaule(comOP, alias_values[0])), getTargetVauleF(alias_values[0], alias_value)};
						bCheck1 = compareValue(data, idx);
						break;
					}
				}
				for (int idx = 0; idx < comparOperators.length; idx++) {
					String comOP = comparOperators[idx];
					if (alias_values[1].contains(comOP)) {
						double[] data = {getTargetVauleF(alias_values[1], alias_value), Double.parseDouble(getCompareVaule(comOP, alias_values[1]))};
						bCheck2 = compareValue(data, idx);
						break;
					}
				}
				if(bCheck1 && bCheck2)
					bCheck = true;
				DebugLog.v("Check value3 result = " + bCheck);
				return bCheck;
			}
		} catch (Exception e) {
			DebugLog.e(e);
		}
		return bCheck;
	}

	/**
	 * Uses Double.compare of data[0] against data[1]; idx is the position in comparOperators, and
	 * any index not listed leaves false.
	 */
	private boolean compareValue(double[] data, int idx) {
		boolean bCompare = false;
		int val = Double.compare(data[0], data[1]);
		switch (idx) {
		case 0: // "=<"
		case 1: // "<="
			if (val <= 0) {
				bCompare = true;
			}
			break;
		case 2: // "=>"
		case 3: // ">="
			if (val >= 0) {
				bCompare = true;
			}
			break;
		case 4: // "!="
		case 5: // "=!"
			if (val != 0) {
				bCompare = true;
			}
			break;
		case 8: // "<"
			if (val < 0) {
				bCompare = true;
			}
			break;
		case 9: // ">"
			if (val > 0) {
				bCompare = true;
			}
			break;
		case 6: // "=="
		case 7: // "="
			if (val == 0) {
				bCompare = true;
			}
			break;
		}
		DebugLog.v("check compare result = " + bCompare);
		return bCompare;
	}

	/**
	 * Strips the operator, the parentheses and every "f" and "c", so ">=86f" yields "86", which
	 * the caller parses as a double.
	 */
	public String getCompareVaule(String comOP, String value) {
		try {
			value = value.replaceAll(comOP, "");
			value = value.replaceAll("\\)", "");
			value = value.replaceAll("\\(", "");
			value = value.toLowerCase();
			value = value.replaceAll("f", "");
			value = value.replaceAll("c", "");
		} catch (Exception e) {
			DebugLog.e(e);
		}
		return value;
	}

	public double getTargetVaule(String condition, double nowValue) {			
		try {				
			if(condition.toLowerCase().contains("f(")) {
				nowValue = (nowValue * 1.8) + 32;
			}			
		} catch (Exception e) {
			DebugLog.e(e);
		}  
		return nowValue;		
	}
	/**
	 * A key containing "f", as in "<86f", converts the reading to Fahrenheit before comparison; in
	 * delta mode the value is returned unchanged.
	 */
	public double getTargetVauleF(String key, double alias_value) {			
		try {				
			if (prev_rx_data != null) {
				return alias_value;
			}
			if(key.toLowerCase().contains("f")) {
				alias_value = (alias_value * 1.8) + 32;
			}			
		} catch (Exception e) {
			DebugLog.e(e);
		}  
		return alias_value;		
	}
	/**
	 * Counts overlapping substring matches by restarting one character past each hit, so "door or
	 * x" has two "or".
	 */
	private int getContainsCount(String text, String token) {
		int counter = 0;
		int index = -1;
		try {
			index = -1;
			while (true) {
				index = text.indexOf(token, index + 1);
				if (index < 0)
					return counter;
				counter++;
			}
		} catch (Exception e) {
			DebugLog.e(e);
		}
		return counter;
	}
}
