/*
 * Static logging helper that prefixes each message with the calling class, method and line, read
 * from a new exception's stack trace. The message goes to a log4j logger and, outside release
 * mode, to Android Log, and is also stored as a JSON entry. writeLog files each entry by `level`
 * into one of three nested JSON arrays: application, activity or view. When the caller's class
 * moves to a new activity or page, the finished view and activity arrays are wrapped as step
 * objects and appended to their parent array. logCount keeps per-level tallies of v/d/i/w/e
 * entries that roll up into the parent row when a step closes, and every error entry is also
 * copied into errorJSONArray.
 */
package com.lge.refsvc.debuger;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static, so every caller shares one set of arrays, counters and current names.
 */
public class DebugLog {

	/**
	 * Tag used by the one-argument overloads.
	 */
	public static final String TAG = "refsvc";
	/**
	 * Receives every message at info level, whatever its log type, when isWriteLogger is true.
	 */
	public static Logger logger = Logger.getLogger("Debug");

	/**
	 * Master switch: when false, every public log method returns without recording anything.
	 */
	public static boolean DEBUG_LOG_ENABLE = true;

	/**
	 * Values 0 to 2 are also row indexes into logCount and the nesting depth: view steps go into
	 * the activity array, and activity steps go into the application array.
	 */
	public static final int LEVEL_APPLICATION = 0;
	public static final int LEVEL_ACTIVITY = 1;
	public static final int LEVEL_VIEW = 2;
	public static final int LEVEL_ITEM = 3;

	/**
	 * Selects how writeLog groups entries. Any value above LEVEL_VIEW falls to the application
	 * branch and is counted there.
	 */
	public static int level = LEVEL_APPLICATION;

	/**
	 * Root array: it holds application-level entries directly and, at LEVEL_ACTIVITY, the closed
	 * activity step objects.
	 */
	public static JSONArray appLevelJSONArray = new JSONArray();
	public static JSONArray activityLevelJSONArray = new JSONArray();
	public static JSONArray viewLevelJSONArray = new JSONArray();
	/**
	 * Neither init nor close resets this array; it gathers every "e" entry from all levels and
	 * drops the oldest once it holds 1000.
	 */
	public static JSONArray errorJSONArray = new JSONArray();

	/**
	 * Rows are levels 0 to 2; columns are v, d, i, w, e in the order setLogCount maps them.
	 */
	public static int[][] logCount = new int[3][5];

	/**
	 * When true, Android Log output is suppressed; the log4j path is unaffected.
	 */
	public static boolean isRelease = true;

	public static boolean isWriteLogger = true;

	/**
	 * Simple class name of the activity whose entries are collecting in activityLevelJSONArray;
	 * empty means none yet.
	 */
	private static String currentActivityName = "";
	private static String currentViewName = "";

	/**
	 * Only the routing changes; arrays already filled under the old level are left as they are.
	 */
	public static void setLogLevel(int level) {
		DebugLog.level = level;
	}

	/**
	 * ste[0] is this method, so ste[1] is its caller, giving a prefix such as
	 * "com.lge.refsvc.X/onCreate, L : 42, M: hello". Any exception is printed and swallowed, so
	 * logging never throws to the caller.
	 */
	public static final void v(String tag, String log) {
		try {
			if (DEBUG_LOG_ENABLE) {
				Exception exception = new Exception();
				StackTraceElement[] ste = exception.getStackTrace();
				String printLog = ste[1].getClassName() + "/" + ste[1].getMethodName() + ", L : " + ste[1].getLineNumber() + ", M: " + log;
				if (!isRelease) {
					Log.v(tag, printLog);
				}
				if (isWriteLogger) {
					logger.info(printLog);
				}
				writeLog("v", ste, log);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	public static final void d(String tag, String log) {
		try {
			if (DEBUG_LOG_ENABLE) {
				Exception exception = new Exception();
				StackTraceElement[] ste = exception.getStackTrace();
				String printLog = ste[1].getClassName() + "/" + ste[1].getMethodName() + ", L : " + ste[1].getLineNumber() + ", M: " + log;
				if (isWriteLogger) {
					logger.info(printLog);
				}
				if (!isRelease) {
					Log.d(tag, printLog);
				}
				writeLog("d", ste, log);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	public static final void i(String tag, String log) {
		try {
			if (DEBUG_LOG_ENABLE) {
				Exception exception = new Exception();
				StackTraceElement[] ste = exception.getStackTrace();
				String printLog = ste[1].getClassName() + "/" + ste[1].getMethodName() + ", L : " + ste[1].getLineNumber() + ", M: " + log;
				if (isWriteLogger) {
					logger.info(printLog);
				}
				if (!isRelease) {
					Log.i(tag, printLog);
				}
				writeLog("i", ste, log);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	public static final void e(String tag, String log) {
		try {
			if (DEBUG_LOG_ENABLE) {
				Exception exception = new Exception();
				StackTraceElement[] ste = exception.getStackTrace();
				String printLog = ste[1].getClassName() + "/" + ste[1].getMethodName() + ", L : " + ste[1].getLineNumber() + ", M: " + log;
				if (isWriteLogger) {
					logger.info(printLog);
				}
				if (!isRelease) {
					Log.e(tag, printLog);
				}
				writeLog("e", ste, log);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	public static final void w(String tag, String log) {
		try {
			if (DEBUG_LOG_ENABLE) {
				Exception exception = new Exception();
				StackTraceElement[] ste = exception.getStackTrace();
				String printLog = ste[1].getClassName() + "/" + ste[1].getMethodName() + ", L : " + ste[1].getLineNumber() + ", M: " + log;
				if (isWriteLogger) {
					logger.info(printLog);
				}
				if (!isRelease) {
					Log.w(tag, printLog);
				}
				writeLog("w", ste, log);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as the two-argument overloads, with TAG as the Android tag.
	 */
	public static final void v(String log) {
		try {
			if (DEBUG_LOG_ENABLE) {
				Exception exception = new Exception();
				StackTraceElement[] ste = exception.getStackTrace();
				String printLog = ste[1].getClassName() + "/" + ste[1].getMethodName() + ", L : " + ste[1].getLineNumber() + ", M: " + log;
				if (!isRelease) {
					Log.v(TAG, printLog);
				}
				if (isWriteLogger) {
					logger.info(printLog);
				}
				writeLog("v", ste, log);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	public static final void d(String log) {
		try {
			if (DEBUG_LOG_ENABLE) {
				Exception exception = new Exception();
				StackTraceElement[] ste = exception.getStackTrace();
				String printLog = ste[1].getClassName() + "/" + ste[1].getMethodName() + ", L : " + ste[1].getLineNumber() + ", M: " + log;
				if (isWriteLogger) {
					logger.info(printLog);
				}
				if (!isRelease) {
					Log.d(TAG, printLog);
				}
				writeLog("d", ste, log);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	public static final void i(String log) {
		try {
			if (DEBUG_LOG_ENABLE) {
				Exception exception = new Exception();
				StackTraceElement[] ste = exception.getStackTrace();
				String printLog = ste[1].getClassName() + "/" + ste[1].getMethodName() + ", L : " + ste[1].getLineNumber() + ", M: " + log;
				if (isWriteLogger) {
					logger.info(printLog);
				}
				if (!isRelease) {
					Log.i(TAG, printLog);
				}
				writeLog("i", ste, log);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	public static final void e(String log) {
		try {
			if (DEBUG_LOG_ENABLE) {
				Exception exception = new Exception();
				StackTraceElement[] ste = exception.getStackTrace();
				String printLog = ste[1].getClassName() + "/" + ste[1].getMethodName() + ", L : " + ste[1].getLineNumber() + ", M: " + log;
				if (isWriteLogger) {
					logger.info(printLog);
				}
				if (!isRelease) {
					Log.e(TAG, printLog);
				}
				writeLog("e", ste, log);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	public static final void w(String log) {
		try {
			if (DEBUG_LOG_ENABLE) {
				Exception exception = new Exception();
				StackTraceElement[] ste = exception.getStackTrace();
				String printLog = ste[1].getClassName() + "/" + ste[1].getMethodName() + ", L : " + ste[1].getLineNumber() + ", M: " + log;
				if (isWriteLogger) {
					logger.info(printLog);
				}
				if (!isRelease) {
					Log.w(TAG, printLog);
				}
				writeLog("w", ste, log);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Uses the passed exception's own trace, so ste[1] is the caller of the frame where the
	 * exception was created, not the caller of this method.
	 */
	public static final void exception(Exception e) {
		try {
			if (DEBUG_LOG_ENABLE) {
				StackTraceElement[] ste = e.getStackTrace();
				String printLog = ste[1].getClassName() + "/" + ste[1].getMethodName() + ", L : " + ste[1].getLineNumber() + ", M: " + e.getMessage();
				if (isWriteLogger) {
					logger.info(printLog);
				}
				if (!isRelease) {
					Log.e(TAG, printLog);
				}
				writeLog("e", ste, e.getMessage());
			}
		}
		catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * Unlike exception(), this checks the trace length and leaves the prefix empty for traces of
	 * one frame or fewer. It passes the whole exception on, so the stored text includes the
	 * exception class. The catch blocks in this class also report their failures here.
	 */
	public static final void e(Exception e) {
		try {
			if (DEBUG_LOG_ENABLE) {
				StackTraceElement[] ste = e.getStackTrace();
				String printLog = "";
				if (ste.length > 1) {
					printLog = ste[1].getClassName() + "/" + ste[1].getMethodName() + ", L : " + ste[1].getLineNumber() + ", M: " + e.getMessage();
				}
				if (isWriteLogger) {
					logger.info(printLog);
				}
				if (!isRelease) {
					Log.e(TAG, printLog);
				}
				writeLog(e);
			}
		}
		catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * ste must come from a public log method, so that ste[1] is the user's frame; the simple class
	 * name from getClassName decides the grouping. Example at LEVEL_ACTIVITY: the current activity
	 * is Main_Activity and an entry arrives from Setting_Activity. The pending view array closes
	 * into the activity array, the activity array closes into appLevelJSONArray, a new activity
	 * array starts with this entry, and the current name becomes Setting_Activity.
	 */
	public static final void writeLog(String logType, StackTraceElement[] ste, String log) {
		try {

			String classPath = ste[1].getClassName();
			String method = ste[1].getMethodName();
			int line = ste[1].getLineNumber();

			String className = getClassName(classPath);

			String detail = getDetail(ste);

			if (level == LEVEL_APPLICATION) {

				putLog(level, logType, "Application", classPath, className, line, method, log, appLevelJSONArray, detail);

			} else if (level == LEVEL_ACTIVITY) {

				// The first activity class seen only fills an empty name, so the check below
				// treats it as the current activity and opens no new step.
				if (className.contains("_Activity")) {
					if (currentActivityName == null || currentActivityName.equals("")) currentActivityName = className;
				}

				// Classes containing "BaseActivity" never open a step; their entries join
				// whichever activity is current.
				if (className.contains("_Activity") && !className.contains("BaseActivity") && !currentActivityName.equals(className)) {
					// A step is closed only if the activity array has entries, so no empty step
					// objects are added; the array is replaced in either case.
					if (activityLevelJSONArray != null && activityLevelJSONArray.length() > 0) {
						if (viewLevelJSONArray != null && viewLevelJSONArray.length() > 0) {
							// level + 1 is LEVEL_VIEW, so view counters roll into the activity row
							// before the activity row rolls into the application row.
							putLog(level + 1, currentViewName, viewLevelJSONArray, activityLevelJSONArray);
							viewLevelJSONArray = new JSONArray();
						}
						putLog(level, currentActivityName, activityLevelJSONArray, appLevelJSONArray);
					}
					activityLevelJSONArray = new JSONArray();
					putLog(level, logType, "Activity", classPath, className, line, method, log, activityLevelJSONArray, detail);
				} else {
					putLog(level, logType, "Activity", classPath, className, line, method, log, activityLevelJSONArray, detail);
				}

				// The name is updated after the entry is stored, so the comparison above saw the
				// previous activity.
				if (className.contains("_Activity") && !className.contains("BaseActivity")) {
					currentActivityName = className;
				}

			} else if (level == LEVEL_VIEW) {

				// Pages are classes containing "Page_"; "Page_Common" classes never open a step.
				// At this level activity steps are not closed here: the activity array keeps
				// growing until closeDebugLog or a later switch to LEVEL_ACTIVITY.
				if (className.contains("Page_")) {
					if (currentViewName == null || currentViewName.equals("")) currentViewName = className;
				}

				if (className.contains("Page_") && !className.contains("Page_Common") && !currentViewName.equals(className)) {
					if (viewLevelJSONArray != null && viewLevelJSONArray.length() > 0) {
						putLog(level, currentViewName, viewLevelJSONArray, activityLevelJSONArray);
					}
					viewLevelJSONArray = new JSONArray();
					putLog(level, logType, "View", classPath, className, line, method, log, viewLevelJSONArray, detail);
				} else {
					putLog(level, logType, "View", classPath, className, line, method, log, viewLevelJSONArray, detail);
				}

				if (className.contains("Page_") && !className.contains("Page_Common")) {
					currentViewName = className;
				}
			} else {
				// Any level above LEVEL_VIEW is counted in row 0 and stored in the application
				// array.
				putLog(LEVEL_APPLICATION, logType, "Application", classPath, className, line, method, log, appLevelJSONArray, detail);
			}
		}
		catch (Exception ee) {
			// Reported through e(Exception), which writes back through writeLog(Exception).
			e(ee);
		}
	}

	/**
	 * Same routing as writeLog(String, ...) with the type fixed to "e". The text is the class plus
	 * the message, such as "class java.lang.IllegalStateException\nbad state\n\n", and ste[1]
	 * comes from the exception's own trace.
	 */
	public static final void writeLog(Exception e) {
		try {
			StackTraceElement[] ste = e.getStackTrace();
			String log = e.getClass().toString() + "\n" + e.getMessage() + "\n\n";
			String detail = getDetail(ste);

			String classPath = ste[1].getClassName();
			String method = ste[1].getMethodName();
			int line = ste[1].getLineNumber();

			String className = getClassName(classPath);

			if (level == LEVEL_APPLICATION) {

				putLog(level, "e", "Application", classPath, className, line, method, log, appLevelJSONArray, detail);

			} else if (level == LEVEL_ACTIVITY) {

				if (className.contains("_Activity")) {
					if (currentActivityName == null || currentActivityName.equals("")) currentActivityName = className;
				}

				if (className.contains("_Activity") && !className.contains("BaseActivity") && !currentActivityName.equals(className)) {
					if (activityLevelJSONArray != null && activityLevelJSONArray.length() > 0) {
						if (viewLevelJSONArray != null && viewLevelJSONArray.length() > 0) {
							putLog(level + 1, currentViewName, viewLevelJSONArray, activityLevelJSONArray);
							viewLevelJSONArray = new JSONArray();
						}
						putLog(level, currentActivityName, activityLevelJSONArray, appLevelJSONArray);
					}
					activityLevelJSONArray = new JSONArray();
					putLog(level, "e", "Activity", classPath, className, line, method, log, activityLevelJSONArray, detail);
				} else {
					putLog(level, "e", "Activity", classPath, className, line, method, log, activityLevelJSONArray, detail);
				}

				if (className.contains("_Activity") && !className.contains("BaseActivity")) {
					currentActivityName = className;
				}

			} else if (level == LEVEL_VIEW) {

				if (className.contains("Page_")) {
					if (currentViewName == null || currentViewName.equals("")) currentViewName = className;
				}

				if (className.contains("Page_") && !className.contains("Page_Common") && !currentViewName.equals(className)) {
					if (viewLevelJSONArray != null && viewLevelJSONArray.length() > 0) {
						putLog(level, currentViewName, viewLevelJSONArray, activityLevelJSONArray);
					}
					viewLevelJSONArray = new JSONArray();
					putLog(level, "e", "View", classPath, className, line, method, log, viewLevelJSONArray, detail);
				} else {
					putLog(level, "e", "View", classPath, className, line, method, log, viewLevelJSONArray, detail);
				}

				if (className.contains("Page_") && !className.contains("Page_Common")) {
					currentViewName = className;
				}
			} else {
				putLog(LEVEL_APPLICATION, "e", "Application", classPath, className, line, method, log, appLevelJSONArray, detail);
			}
		}
		catch (Exception ee){
			e(ee);
		}
	}

	/**
	 * Wraps a finished child array as a step object in the parent array, then moves this level's
	 * counters into row level - 1 and zeroes this row. Callers pass only 1 or 2, since row level -
	 * 1 must exist. Example: view row {2,0,1,0,0} and activity row {1,0,0,0,0} give logCnt "v : 2,
	 * d : 0, i : 1, w : 0, e : 0", an activity row of {3,0,1,0,0}, and a view row of zeros.
	 */
	public static void putLog(int level, String stepName, JSONArray logJSONArray, JSONArray parentJSONArray) {
		try {

			JSONObject stepJSONObj = new JSONObject();

			int v = logCount[level][0];
			int d = logCount[level][1];
			int i = logCount[level][2];
			int w = logCount[level][3];
			int e = logCount[level][4];

			stepJSONObj.put("step", stepName);
			// A millisecond timestamp, so two steps closed in the same millisecond share an id.
			stepJSONObj.put("id", "" + System.currentTimeMillis());
			stepJSONObj.put("time",  getCurrentTime());
			stepJSONObj.put("logCnt",  "v : " + v + ", d : " + d + ", i : " + i + ", w : " + w + ", e : " + e);
			stepJSONObj.put("log",  logJSONArray);

			parentJSONArray.put(stepJSONObj);

			// roll this level's counters up into the parent level
			logCount[level - 1][0] += v;
			logCount[level - 1][1] += d;
			logCount[level - 1][2] += i;
			logCount[level - 1][3] += w;
			logCount[level - 1][4] += e;

			logCount[level][0] = 0;
			logCount[level][1] = 0;
			logCount[level][2] = 0;
			logCount[level][3] = 0;
			logCount[level][4] = 0;

		}
		catch (Exception e) {
			e(e);
		}
	}

	/**
	 * The entry is counted before it is built. An "e" entry is also appended to errorJSONArray as
	 * the same object instance held in the level array.
	 */
	public static void putLog(int level, String logType, String title, String classPath, String className, int line, String method, String log, JSONArray logJSONArray, String detail) {
		try {

			setLogCount(level, logType);

			JSONObject logJSONObj = new JSONObject();

			logJSONObj.put("logType", logType);
			logJSONObj.put("time", getCurrentTime());
			logJSONObj.put("level", title);
			logJSONObj.put("classPath", classPath);
			logJSONObj.put("className", className);
			logJSONObj.put("line", line);
			logJSONObj.put("method", method);
			logJSONObj.put("log", log);
			logJSONObj.put("detail", detail);

			logJSONArray.put(logJSONObj);

			if (logType.equals("e")) {
				if (errorJSONArray == null) errorJSONArray = new JSONArray();
				// The oldest entry is removed before the new one is added, so the array never
				// exceeds 1000 entries.
				if (errorJSONArray.length() >= 1000) {
					errorJSONArray.remove(0);
				}
				errorJSONArray.put(logJSONObj);
			}
		}
		catch (Exception e){
			e(e);
		}
	}

	/**
	 * Builds a new formatter on each call; the result uses the default time zone with millisecond
	 * precision.
	 */
	public static String getCurrentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String strCurrentTime = formatter.format(new Date(System.currentTimeMillis()));

		return strCurrentTime;
	}

	/**
	 * "v" and any unrecognised type fall to index 0. A null type throws inside the try and is
	 * reported through e(Exception).
	 */
	public static void setLogCount(int level, String logType) {
		try {
			int index = 0;

			if (logType.equals("d")) {
				index = 1;
			} else if (logType.equals("i")) {
				index = 2;
			} else if (logType.equals("w")) {
				index = 3;
			} else if (logType.equals("e")) {
				index = 4;
			}

			logCount[level][index] += 1;
		}
		catch (Exception e){
			e(e);
		}
	}

	/**
	 * Keeps the last dotted segment and cuts it at the first '$'. For example,
	 * "com.lge.refsvc.ui.Main_Activity$1" becomes "ui.Main_Activity$1", then "Main_Activity$1",
	 * then "Main_Activity", so inner and anonymous classes group with their outer class.
	 */
	public static String getClassName(String classPath) {

		String className = classPath.replace("com.lge.refsvc.", "");
		String[] classNameSplit = className.split("\\.");
		if (classNameSplit.length > 0) {
			className = classNameSplit[classNameSplit.length - 1];
		}

		classNameSplit = className.split("[$]");
		if (classNameSplit.length > 0) {
			className = classNameSplit[0];
		}

		return className;
	}

	/**
	 * Joins the frames as "A/m(L : 10)\n-> B/n(L : 20)". It starts at frame 0, which is the log
	 * method itself when ste comes from a public log method.
	 */
	public static String getDetail(StackTraceElement[] ste) {

		String detail = "";

		try {

			// at most the first six frames; stops at a null frame or a failure
			for (int i = 0; i < 6 && i < ste.length; i++) {
				try {
					if (ste[i] == null) {
						break;
					}
					String className = ste[i].getClassName();
					String method = ste[i].getMethodName();
					int line = ste[i].getLineNumber();
					if (detail.equals("")) {
						detail = className + "/" + method + "(L : " + line + ")";
					} else {
						detail += "\n-> " + className + "/" + method + "(L : " + line + ")";
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}

			return detail;
		}
		catch (Exception e){
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * The view step is flushed first, so that it lands inside the activity array before that array
	 * is closed into the application array. Both arrays are replaced even when empty, and the
	 * current names are kept.
	 */
	public static void closeDebugLog() {
		try {

			if (viewLevelJSONArray != null && viewLevelJSONArray.length() > 0) {
				// The view and activity counter rows are named, so the flush works at any level,
				// as the switch in writeLog does at LEVEL_ACTIVITY.
				putLog(LEVEL_VIEW, currentViewName, viewLevelJSONArray, activityLevelJSONArray);
			}
			viewLevelJSONArray = new JSONArray();

			if (activityLevelJSONArray != null && activityLevelJSONArray.length() > 0) {
				putLog(LEVEL_ACTIVITY, currentActivityName, activityLevelJSONArray, appLevelJSONArray);
			}
			activityLevelJSONArray = new JSONArray();

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets the level, names, the three step arrays and the counters; errorJSONArray and the
	 * flags are left untouched.
	 */
	public static void init() {
		try {
			level = LEVEL_APPLICATION;
			currentActivityName = "";
			currentViewName = "";

			appLevelJSONArray = null;
			appLevelJSONArray = new JSONArray("[]");

			activityLevelJSONArray = null;
			activityLevelJSONArray = new JSONArray("[]");

			viewLevelJSONArray = null;
			viewLevelJSONArray = new JSONArray("[]");

			logCount = new int[3][5];
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike init, this nulls the arrays and names instead of emptying them, so init must run
	 * before logging resumes; errorJSONArray is kept.
	 */
	public static void close() {
		level = LEVEL_APPLICATION;
		currentActivityName = null;
		currentViewName = null;
		appLevelJSONArray = null;
		activityLevelJSONArray = null;
		viewLevelJSONArray = null;
		logCount = new int[3][5];
	}
}
