/*
 * Reads and writes text and serialized files, checks and creates directories, builds file names
 * and opens a directory chooser. Paths pass through getOsSepaPath first. Writes go through
 * prepareFile, so missing parent directories are created before the file is opened. Failures are
 * logged and reported through Ret, either returned to the caller or filled into one the caller
 * supplies. Reads return null for data that could not be loaded.
 */
package com.dormelio.pub.tools;

import java.awt.KeyboardFocusManager;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import com.dormelio.api.pub.Ret;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

/**
 * 文件工具：文本文件、串行化文件、目录与文件名。路径中的 '/' 与 '\' 都按本机分隔符处理。
 */
public class Filetool {

	private static final Log log = LogFactory.getLog();

	/** 把路径中的 '/' 和 '\' 换成本机的分隔符。 */
	public static String getOsSepaPath(String path) {
		if (path == null) return null;
		// On Windows "a/b" becomes "a\b"; on other systems "a\b" becomes "a/b".
		return path.replace('\\', File.separatorChar).replace('/', File.separatorChar);
	}

	/** 目录是否存在；不存在且 create 为 true 时创建它(连同上级目录)。 */
	public static boolean isDirExist(String dir, boolean create) {
		File f = new File(getOsSepaPath(dir));
		if (f.isDirectory()) return true;
		// A path that exists as a regular file is not a directory, and mkdirs fails on it, so the
		// result is false. mkdirs is true only when it actually made the directory.
		return create && f.mkdirs();
	}

	/** 创建目录(连同上级目录)。 */
	public static boolean createPaths(String dir) {
		return isDirExist(dir, true);
	}

	public static boolean isFileExist(String fileName) {
		return fileName != null && new File(getOsSepaPath(fileName)).isFile();
	}

	public static boolean deleteFile(String fileName) {
		if (fileName == null) return false;
		File f = new File(getOsSepaPath(fileName));
		// Deletes regular files only; a directory or a missing path gives false.
		return f.isFile() && f.delete();
	}

	/** 文件所在的目录；没有目录部分时为 "."。 */
	public static String getFilePath(String fileName) {
		if (fileName == null || fileName.isEmpty()) return ".";
		// "a/b.txt" gives "a", and a bare "b.txt" has no parent and gives ".".
		String parent = new File(getOsSepaPath(fileName)).getParent();
		return parent == null ? "." : parent;
	}

	/** 保证文件名以 "." + ext 结尾(不分大小写)。 */
	public static String fixExtensions(String fileName, String ext) {
		if (fileName == null || ext == null || ext.isEmpty()) return fileName;
		String e = ext.startsWith(".") ? ext : "." + ext;
		// ("report.TXT", "txt") stays unchanged, and ("report", ".txt") gives "report.txt"; ext
		// works with or without its dot.
		return fileName.toLowerCase().endsWith(e.toLowerCase()) ? fileName : fileName + e;
	}

	/**
	 * temp 目录下的临时文件名 "temp/&lt;name&gt;.&lt;ext&gt;"，name 中不能用于文件名的字符换成 '_'。
	 * createDir 为 true 时建立 temp 目录；目录不可用时为 null。
	 */
	public static String getTempFileName(String name, String ext, boolean createDir) {
		// Relative to the process's working directory.
		String dir = "." + File.separator + "temp";
		if (!isDirExist(dir, createDir)) return null;
		// Slash, backslash, ':', '*', '?', '"', '<', '>', '|' and whitespace become '_', so "a/b
		// c" gives "a_b_c". A null or empty name becomes "tempfile".
		String n = (name == null || name.isEmpty()) ? "tempfile" : name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
		return dir + File.separator + fixExtensions(n, ext);
	}

	private static File prepareFile(String fileName) {
		File f = new File(getOsSepaPath(fileName));
		File parent = f.getAbsoluteFile().getParentFile();
		// The parent is created quietly; if that fails, opening the file throws and the caller
		// turns that into a failure.
		if (parent != null && !parent.isDirectory()) parent.mkdirs();
		return f;
	}

	/** 以 UTF-8 保存文本。 */
	public static Ret saveStringToTextFile(String fileName, String text) {
		return saveStringToTextFile(fileName, text, "UTF-8");
	}

	public static Ret saveStringToTextFile(String fileName, String text, String encoding) {
		if (fileName == null) return Ret.getFailureRet("saveStringToTextFile: no file name.");
		File f = prepareFile(fileName);
		// Overwrites any existing file. An unknown encoding name raises
		// UnsupportedEncodingException, which is an IOException, and so ends as a failure Ret. A
		// null encoding means UTF-8, and null text writes an empty file.
		try (Writer w = new OutputStreamWriter(new FileOutputStream(f), encoding == null ? "UTF-8" : encoding)) {
			w.write(text == null ? "" : text);
			return Ret.getSuccessRet("%s", f.getPath());
		} catch (IOException ex) {
			String s = String.format("saveStringToTextFile failed on %s: %s", fileName, ex.toString());
			log.error(s, ex);
			return Ret.getFailureRet("%s", s);
		}
	}

	/** 以 UTF-8 读入文本；lines[0] 得到行数。失败时为 null，原因记在 ret 中。 */
	public static String readStringFromTextFile(String fileName, int[] lines, Ret ret) {
		if (fileName == null) {
			if (ret != null) ret.setFailure("readStringFromTextFile: no file name.");
			return null;
		}
		return readStringFromTextFile(new File(getOsSepaPath(fileName)), lines, ret);
	}

	public static String readStringFromTextFile(File file, int[] lines, Ret ret) {
		StringBuilder sb = new StringBuilder();
		int n = 0;
		// Always decodes as UTF-8; on failure lines[0] keeps its old value.
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			char[] buf = new char[8192];
			int len;
			while ((len = r.read(buf)) > 0) {
				for (int i = 0; i < len; i++) {
					// Counts '\n' characters, then adds one for a last line that lacks one. So
					// "a\nb" gives 2, "a\nb\n" also gives 2, and an empty file gives 0.
					if (buf[i] == '\n') n++;
				}
				sb.append(buf, 0, len);
			}
			if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n') n++;
			if (lines != null && lines.length > 0) lines[0] = n;
			if (ret != null) ret.setSuccess(file.getPath());
			return sb.toString();
		} catch (IOException ex) {
			String s = String.format("readStringFromTextFile failed on %s: %s", file, ex.toString());
			log.error(s);
			if (ret != null) ret.setFailure(s, ex);
			return null;
		}
	}

	/** 以 java 串行化保存对象；成功时信息为文件名。 */
	public static Ret saveSerializeFile(String fileName, Object obj) {
		if (fileName == null) return Ret.getFailureRet("saveSerializeFile: no file name.");
		File f = prepareFile(fileName);
		// Overwrites the file. If obj or anything it references is not serializable, writeObject
		// throws NotSerializableException, an IOException, which gives a failure Ret.
		try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(f)))) {
			out.writeObject(obj);
			return Ret.getSuccessRet("%s", f.getPath());
		} catch (IOException ex) {
			String s = String.format("saveSerializeFile failed on %s: %s", fileName, ex.toString());
			log.error(s, ex);
			return Ret.getFailureRet("%s", s);
		}
	}

	/** 从串行化文件恢复对象。失败时为 null，原因记在 ret 中。 */
	public static Object restoreObjFromSerialzeFile(String fileName, Ret ret) {
		// A null name becomes an empty path, which is not a file and is reported as missing.
		File f = new File(getOsSepaPath(fileName == null ? "" : fileName));
		if (!f.isFile()) {
			if (ret != null) ret.setFailure(String.format("文件<%s>不存在。", fileName));
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(f)))) {
			Object o = in.readObject();
			if (ret != null) ret.setSuccess(f.getPath());
			return o;
		} catch (Exception ex) {
			String s = String.format("restoreObjFromSerialzeFile failed on %s: %s", fileName, ex.toString());
			log.error(s);
			if (ret != null) ret.setFailure(s, ex);
			return null;
		}
	}

	/**
	 * 选择目录。从 initDir 开始(createInitDir 为 true 时先建立它)；ext 为该目录中
	 * 相关文件的扩展名，只用于显示。取消时为 null。
	 */
	public static String chooserDir(String initDir, String title, String ext, boolean createInitDir) {
		String dir = getOsSepaPath(initDir == null ? "." : initDir);
		// The result is not checked, so a start directory that could not be made does not stop the
		// dialog.
		isDirExist(dir, createInitDir);
		JFileChooser fc = new JFileChooser(new File(dir));
		fc.setDialogTitle(title);
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (ext != null && !ext.isEmpty()) {
			fc.setFileFilter(new FileNameExtensionFilter(title + " (*." + ext + ")", ext));
		}
		// The dialog is parented to the window that currently has focus, which may be null; the
		// second argument labels the approve button.
		int n = fc.showDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), "选择");
		// Cancelling, closing the dialog or a chooser error all give null.
		if (n != JFileChooser.APPROVE_OPTION || fc.getSelectedFile() == null) return null;
		return fc.getSelectedFile().getAbsolutePath();
	}
}
