package com.dormelio.agent.timer;

/**
 * 定时代理的常量.
 */
public class SchConst {

	/** 计划任务的执行方式, 以 toString() 存入 ShSchedule.execModeId */
	public enum FreqMode {
		Recur, AbsoluteTime, RelativeTime
	}

	/** 由存储的名称取执行方式(不区分大小写); 无法识别时为 null */
	public static FreqMode getFreqMode(String s) {
		if (s == null)
			return null;
		for (FreqMode m : FreqMode.values()) {
			if (m.toString().equalsIgnoreCase(s.trim()))
				return m;
		}
		return null;
	}
}
