package com.dormelio.pub.tools;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import com.dormelio.pub.util.TimeLenUnit;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

/**
 * 时间工具。
 */
public class Timetool {

	private static final Log log = LogFactory.getLog();

	private static final String[] WEEKDAY_CN = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	private static final String[] WEEKDAY_EN = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };

	/** 各代码点上次经过的时刻(纳秒)。 */
	private static final Map<String, Long> codePoints = new HashMap<String, Long>();

	public static Timestamp getSysTimestamp() {
		return new Timestamp(System.currentTimeMillis());
	}

	/** 今天 0 点。 */
	public static Timestamp getStartTimeToday() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return new Timestamp(c.getTimeInMillis());
	}

	/** 加 days 天(按日历，跨夏令时也保持钟点)，返回新的时间。 */
	public static Timestamp addDays(Timestamp ts, int days) {
		if (ts == null) return null;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ts.getTime());
		c.add(Calendar.DAY_OF_MONTH, days);
		return new Timestamp(c.getTimeInMillis());
	}

	/** 按日历加上一段时长(如 "30M")，返回新的时间。 */
	public static Timestamp addTimeLenUnit(Timestamp ts, TimeLenUnit tu) {
		if (ts == null || tu == null) return ts;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ts.getTime());
		c.add(tu.getUnit().getCalendarField(), tu.getLen());
		return new Timestamp(c.getTimeInMillis());
	}

	/** chinese 为 true 时为 "星期一"，否则为 "Monday"。 */
	public static String getDayOfWeek_Name(Timestamp ts, boolean chinese) {
		if (ts == null) return "";
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ts.getTime());
		int i = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		return chinese ? WEEKDAY_CN[i] : WEEKDAY_EN[i];
	}

	/** 形如 "2012-03-05 14:20:00"，null 为 ""。 */
	public static String getTimeString(Timestamp ts) {
		if (ts == null) return "";
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ts);
	}

	/** 形如 "2012年03月05日 14:20:00"，null 为 ""。 */
	public static String getChineseTimeStr(Timestamp ts) {
		if (ts == null) return "";
		return new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(ts);
	}

	public static String getChineseTimeStr(long millis) {
		return getChineseTimeStr(new Timestamp(millis));
	}

	/**
	 * 速度测量：记录经过代码点 key 的时刻，调试日志中给出距上次经过同一 key 的毫秒数。
	 */
	public static void logCodePointX(String key) {
		long now = System.nanoTime();
		Long last;
		synchronized (codePoints) {
			last = codePoints.put(key, now);
		}
		if (last == null) {
			log.debug("[%s] 代码点 %s: 开始计时", getTimeString(getSysTimestamp()), key);
		} else {
			log.debug("[%s] 代码点 %s: 距上次 %d ms", getTimeString(getSysTimestamp()), key, (now - last) / 1000000L);
		}
	}

	/** 带当前时间的信息日志。 */
	public static void logSysTimeFmt(String fmt, Object... args) {
		String s = args == null || args.length == 0 ? fmt : String.format(fmt, args);
		log.info("[%s] %s", getTimeString(getSysTimestamp()), s);
	}
}
