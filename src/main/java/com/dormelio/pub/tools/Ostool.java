/*
 * Runs external programs for a desktop client. runShell splits the command and starts it through
 * start. It then either waits in the caller's thread or hands the wait to a daemon thread.
 * waitProcess drains stdout and stderr on two pump threads into one buffer, enforces an optional
 * timeout and reports to the callback. exEditor reuses start and waitProcess to pass text through
 * an editor via a temporary file, and runExplorer opens a directory through Desktop or a platform
 * command.
 */
package com.dormelio.pub.tools;

import java.awt.Desktop;
import java.awt.KeyboardFocusManager;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import com.dormelio.api.pub.I_ProcessCallback;
import com.dormelio.api.pub.Ret;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

/**
 * 操作系统工具：运行外部程序、打开文件夹、用外部编辑器编辑文本。
 */
public class Ostool {

	private static final Log log0 = LogFactory.getLog();

	private static boolean isWindows() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}

	/** 用系统的文件浏览器打开目录。 */
	public static boolean runExplorer(String dir, Log log) {
		if (log == null) log = log0;
		File f = new File(Filetool.getOsSepaPath(dir)).getAbsoluteFile();
		if (!f.exists()) {
			log.error("runExplorer: <%s> 不存在。", f.getPath());
			return false;
		}
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				Desktop.getDesktop().open(f);
				return true;
			}
		} catch (Exception ex) {
			log.warn("Desktop.open <%s> failed: %s", f.getPath(), ex.toString());
		}
		String os = System.getProperty("os.name", "").toLowerCase();
		// Reached when Desktop is unsupported or open threw. The started file manager process is
		// not waited for.
		String tool = isWindows() ? "explorer" : os.contains("mac") ? "open" : "xdg-open";
		try {
			new ProcessBuilder(tool, f.getPath()).start();
			return true;
		} catch (IOException ex) {
			log.error("runExplorer <%s> failed: %s", f.getPath(), ex.toString());
			return false;
		}
	}

	/**
	 * 把命令切成参数。只给一个串时按空白切分，双引号括起的部分算一个参数。
	 */
	static List<String> parseCommand(String... cmd) {
		if (cmd == null || cmd.length == 0) return new ArrayList<String>();
		// Several strings are taken as ready-made arguments, with any quotes kept as written.
		if (cmd.length > 1) return new ArrayList<String>(Arrays.asList(cmd));
		List<String> args = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		boolean quoted = false, has = false;
		for (char c : cmd[0].toCharArray()) {
			// Quotes toggle grouping and are dropped, and setting has lets "" yield an empty
			// argument. Example: a "b c" "" becomes [a, b c, ""].
			if (c == '"') {
				quoted = !quoted;
				has = true;
			} else if (Character.isWhitespace(c) && !quoted) {
				if (has) args.add(sb.toString());
				sb.setLength(0);
				has = false;
			} else {
				sb.append(c);
				has = true;
			}
		}
		if (has) args.add(sb.toString());
		return args;
	}

	/**
	 * 运行外部程序。workDir 为工作目录；timeout 为最长运行毫秒数(0 或负数不限)，超时则中止；
	 * 输出与错误输出逐行交给 callback(可为 null)。inThread 为 true 时在后台线程等待进程结束，
	 * 本方法在进程启动后即返回 true；否则等进程结束，以退出码 0 为成功。
	 * 不能启动时返回 false，原因追加到 errInfo。
	 */
	public static boolean runShell(boolean inThread, String workDir, final long timeout, final I_ProcessCallback callback,
			final StringBuffer errInfo, Log log, String... cmd) {
		final Log lg = log == null ? log0 : log;
		List<String> args = parseCommand(cmd);
		if (args.isEmpty() || args.get(0).isEmpty()) {
			if (errInfo != null) errInfo.append("runShell: 没有命令。");
			return false;
		}
		final Process p = start(args, workDir, callback, errInfo, lg);
		if (p == null) return false;
		// Only the blocking path reads result. With inThread, the exit status reaches just the
		// callback.
		final Ret result = new Ret();
		Runnable waiter = new Runnable() {
			public void run() {
				result.copyFrom(waitProcess(p, timeout, callback, lg));
			}
		};
		if (inThread) {
			Thread t = new Thread(waiter, "runShell-" + args.get(0));
			t.setDaemon(true);
			t.start();
			return true;
		}
		waiter.run();
		if (!result.isRetSuccess() && errInfo != null) errInfo.append(result.getInfoString());
		return result.isRetSuccess();
	}

	// 启动进程；不能启动时为 null
	private static Process start(List<String> args, String workDir, I_ProcessCallback callback, StringBuffer errInfo, Log log) {
		ProcessBuilder pb = new ProcessBuilder(args);
		if (workDir != null && !workDir.isEmpty()) {
			File dir = new File(Filetool.getOsSepaPath(workDir));
			// A missing working directory is created first. If that fails, pb.start throws and the
			// call is reported as a start failure.
			dir.mkdirs();
			pb.directory(dir);
		}
		try {
			Process p = pb.start();
			log.debug("runShell: %s", args);
			return p;
		} catch (IOException ex) {
			log.error("runShell %s failed: %s", args, ex.toString());
			if (errInfo != null) errInfo.append(ex.toString());
			if (callback != null) callback.onRunningException(ex, args);
			return null;
		}
	}

	// 收集输出、等待结束并通知 callback
	private static Ret waitProcess(Process p, long timeout, final I_ProcessCallback callback, Log log) {
		final StringBuffer out = new StringBuffer();
		// Both streams are drained while waiting, because a full pipe can block the child so that
		// waitFor never returns. Lines from both land in one buffer in arrival order.
		Thread tOut = pump(p.getInputStream(), out, callback, false);
		Thread tErr = pump(p.getErrorStream(), out, callback, true);
		try {
			boolean finished;
			// A timeout of 0, a negative value or Long.MAX_VALUE means waiting without limit.
			if (timeout > 0 && timeout < Long.MAX_VALUE) {
				finished = p.waitFor(timeout, TimeUnit.MILLISECONDS);
			} else {
				p.waitFor();
				finished = true;
			}
			if (!finished) {
				p.destroyForcibly();
				// Each pump thread gets at most one second after the kill, so out can lack
				// trailing output.
				tOut.join(1000);
				tErr.join(1000);
				if (callback != null) callback.onProcessAbort(out.toString(), "timeout");
				return Ret.getFailureRet("进程运行超时(%s ms)，已中止。", String.valueOf(timeout));
			}
			// Joining first makes out complete before the callback and the Ret receive it.
			tOut.join();
			tErr.join();
			int code = p.exitValue();
			if (callback != null) callback.onProcessFinish(out.toString(), code);
			return code == 0 ? Ret.getSuccessRet("%s", out.toString())
					: Ret.getFailureRet("exit code %s: %s", String.valueOf(code), out.toString());
		} catch (InterruptedException ex) {
			p.destroy();
			if (callback != null) callback.onProcessAbort(out.toString(), "interrupted");
			return Ret.getFailureRet("%s", ex.toString());
		} catch (Exception ex) {
			log.error("runShell: %s", ex.toString());
			if (callback != null) callback.onRunningException(ex);
			return Ret.getFailureRet("%s", ex.toString());
		}
	}

	private static Thread pump(final InputStream in, final StringBuffer out, final I_ProcessCallback callback, final boolean err) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				// Output is decoded with the platform default charset.
				try (BufferedReader r = new BufferedReader(new InputStreamReader(in))) {
					String line;
					while ((line = r.readLine()) != null) {
						out.append(line).append('\n');
						if (callback != null) {
							if (err) callback.onErrorStream(line);
							else callback.onInputStream(line);
						}
					}
				} catch (IOException ex) {
					// 进程结束时流被关闭
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	/**
	 * 用外部编辑器编辑文本：写入 tempFile，运行编辑器并等它退出，再读回文件。
	 * 文本有改动时返回新文本；confirmMsg 不为空时先请用户确认。
	 * 没有改动、用户不确认或运行失败时为 null。
	 */
	public static String exEditor(String editor, String text, String tempFile, String confirmMsg) {
		if (Stringtool.isStringEmpty(editor, true)) {
			JOptionPane.showMessageDialog(activeWindow(), "没有设置外部编辑器。", "提示", JOptionPane.INFORMATION_MESSAGE);
			return null;
		}
		String fn = Filetool.getOsSepaPath(tempFile);
		Ret r = Filetool.saveStringToTextFile(fn, text);
		if (!r.isRetSuccess()) {
			JOptionPane.showMessageDialog(activeWindow(), r.getInfoString(), "错误", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		StringBuffer errInfo = new StringBuffer();
		String path = new File(fn).getAbsolutePath();
		String newText = null;
		try {
			Process p = start(Arrays.asList(editor, path), null, null, errInfo, log0);
			if (p == null) {
				JOptionPane.showMessageDialog(activeWindow(), "外部编辑器启动失败:\n" + errInfo, "错误", JOptionPane.ERROR_MESSAGE);
				return null;
			}
			// 等编辑器退出；退出码不作判断，有的编辑器退出时不返回 0
			waitProcess(p, 0, null, log0);
			newText = Filetool.readStringFromTextFile(path, new int[1], new Ret());
		} finally {
			// Runs even when the editor failed to start or the read threw, so the temporary file
			// never outlives the call.
			Filetool.deleteFile(path);
		}
		// Unchanged text is treated like a failure and returns null.
		if (newText == null || newText.equals(text)) return null;
		if (!Stringtool.isStringEmpty(confirmMsg)) {
			int n = JOptionPane.showConfirmDialog(activeWindow(), confirmMsg, "确认", JOptionPane.YES_NO_OPTION);
			if (n != JOptionPane.YES_OPTION) return null;
		}
		return newText;
	}

	/**
	 * Null when no window of this application is active; JOptionPane then uses its default frame.
	 */
	private static java.awt.Window activeWindow() {
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
	}
}
