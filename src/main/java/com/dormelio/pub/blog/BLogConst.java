/*
 * Enums for business-log execution states and schedule periods. Each constant carries display
 * text, and periods also carry a one-letter storage code.
 */
package com.dormelio.pub.blog;

/**
 * 业务日志常量.
 */
public class BLogConst {

	/** 计划/节点的执行状态; 以名称存库 */
	public enum ExecState {
		/**
		 * Renaming a constant changes the name that is stored and matched in
		 * BLogTool.getExecStateName, while the text is only for display.
		 */
		Waiting("等待"), Executing("执行中"), Finished("完成"), Failed("失败"), Canceled("取消"), Discarded("丢弃");

		private final String text;

		ExecState(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}

	/** 计划的周期; 以代码存库 */
	public enum Period {
		/**
		 * The codes are distinct single letters. BLogTool.getPeriodName matches them
		 * case-sensitively, so "d" is not recognised as Daily.
		 */
		Once("O", "一次"), Minutely("N", "每分钟"), Hourly("H", "每小时"), Daily("D", "每天"), Weekly("W", "每周"),
		Monthly("M", "每月"), Yearly("Y", "每年");

		private final String code;
		private final String text;

		Period(String code, String text) {
			this.code = code;
			this.text = text;
		}

		public String getCode() {
			return code;
		}

		public String getText() {
			return text;
		}
	}
}
