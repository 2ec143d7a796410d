/*
 * Holds the play and record directory settings, which default to relative paths, and turns them
 * into absolute normalized paths with or without a trailing separator. withSepa builds on noSepa,
 * which resolves against the working directory.
 */
package com.dormelio.agent.ivr.cfg;

import java.io.File;

/**
 * IVR 客户端配置: 放音文件目录(${PlayHome})和录音文件目录(${RecHome})。
 */
public class IvrCfgBean {

	String defPlayDir = "ivr/play";
	String defRecDir = "ivr/rec";

	public String getDefPlayDir() {
		return defPlayDir;
	}

	public void setDefPlayDir(String defPlayDir) {
		this.defPlayDir = defPlayDir;
	}

	public String getDefRecDir() {
		return defRecDir;
	}

	public void setDefRecDir(String defRecDir) {
		this.defRecDir = defRecDir;
	}

	/** 放音目录的绝对路径, 以路径分隔符结尾 */
	public String getDefPlayDir_sepaEnd() {
		return withSepa(defPlayDir);
	}

	/** 录音目录的绝对路径, 以路径分隔符结尾 */
	public String getDefRecDir_sepaEnd() {
		return withSepa(defRecDir);
	}

	public String getDefRecDir_NoSepaEnd() {
		return noSepa(defRecDir);
	}

	/**
	 * Null or empty resolves to ".", the working directory; normalize removes "." and ".."
	 * segments, so "ivr/./rec" under /opt/app becomes /opt/app/ivr/rec.
	 */
	static String noSepa(String dir) {
		// getAbsolutePath 不带结尾分隔符(根目录除外)
		return new File(dir == null || dir.length() == 0 ? "." : dir).getAbsoluteFile().toPath().normalize().toString();
	}

	static String withSepa(String dir) {
		String s = noSepa(dir);
		// The separator is appended only when absent, because a root path such as "/" already ends
		// with one.
		return s.endsWith(File.separator) ? s : s + File.separator;
	}
}
