package com.dormelio.pub.tools;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.CodeSource;

/**
 * 系统工具：程序的启动目录(其下有 config/)。
 */
public class Systool {

	private static String startDir;

	/**
	 * 确定启动目录。一般是当前工作目录；lookupCodeDir 为 true 且工作目录下没有 config 时，
	 * 再到程序代码(jar 或 classes)所在的目录及其上级目录找 config。
	 */
	public static synchronized void initStartDir(boolean lookupCodeDir) {
		File dir = canonical(new File(System.getProperty("user.dir", ".")));
		if (lookupCodeDir && !new File(dir, "config").isDirectory()) {
			// 依次看代码目录、上级、再上级(如 lib/xx.jar 或 target/classes)
			File d = getCodeDir();
			for (int i = 0; i < 3 && d != null; i++, d = d.getParentFile()) {
				if (new File(d, "config").isDirectory()) {
					dir = d;
					break;
				}
			}
		}
		startDir = dir.getPath();
	}

	public static synchronized String getStartDir() {
		if (startDir == null) initStartDir(false);
		return startDir;
	}

	// 代码所在的目录：jar 文件的目录，或 classes 目录本身
	private static File getCodeDir() {
		try {
			CodeSource cs = Systool.class.getProtectionDomain().getCodeSource();
			if (cs == null) return null;
			URL url = cs.getLocation();
			File f = new File(url.toURI());
			return canonical(f.isFile() ? f.getParentFile() : f);
		} catch (Exception ex) {
			return null;
		}
	}

	private static File canonical(File f) {
		try {
			return f.getCanonicalFile();
		} catch (IOException ex) {
			return f.getAbsoluteFile();
		}
	}
}
