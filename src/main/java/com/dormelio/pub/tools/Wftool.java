/*
 * Static helpers for the workflow studio's Swing front end: message, confirm and input dialogs,
 * icon lookup, tree and package path strings, text-to-typed-value conversion and background task
 * launch. Every dialog method first calls isHeadless, which logs the text and makes the caller
 * fall back to a fixed result (no dialog, false, null, or 2 meaning skip) when there is no
 * display. Otherwise the owner comes from getOwner or the caller, and long text is wrapped by
 * wrapMessage. The "Fmt" variants and the input dialogs build their text through format, which
 * tolerates bad format strings. Icons are resolved by getIcon and memoized in a shared concurrent
 * cache.
 */
package com.dormelio.pub.tools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.sql.Timestamp;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.pif.I_Validatable;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

/**
 * Wftool -- 工作流工作室的常用工具: 对话框, 图标, 路径, 类型转换
 */
public class Wftool
{
	static final Log log = LogFactory.getLog();

	/** 图标资源的根目录; 其下按 WfIconType 分子目录 */
	public static final String ICON_ROOT = "/com/dormelio/studio/images/";
	/** 属性绑定描述符的前缀, 如 "@bind:me.batchSize" */
	public static final String BIND_PREFIX = "@bind:";

	/**
	 * Keyed by icon type plus trimmed name, e.g. "Toolbar:new.gif"; a null type gives
	 * "null:new.gif". Only found icons are stored, so a missing icon is searched for and warned
	 * about again on each call.
	 */
	private static final Map<String, ImageIcon> iconCache = new ConcurrentHashMap<String, ImageIcon>();
	private static final Font defaultFont = new Font("Dialog", Font.PLAIN, 12);

	/** 对话框的 owner: 主窗口(尚未建立时为 null) */
	static Component getOwner()
	{
		// Any RuntimeException from the main-frame lookup is swallowed, so dialogs still open,
		// just without a parent window.
		try {
			return AbstractApp.getMainFrameOnPossible();
		} catch (RuntimeException ex) {
			return null;
		}
	}

	/** 无显示环境(如命令行工具)时对话框只写日志 */
	static boolean isHeadless(String title, String msg)
	{
		// Returning false tells the caller a real dialog may be shown; on true the message is only
		// logged at info level.
		if (!GraphicsEnvironment.isHeadless())
			return false;
		log.info("[%s] %s", title, msg);
		return true;
	}

	/** 长文本放入可滚动的文本区 */
	static Object wrapMessage(String msg)
	{
		if (msg == null)
			return "";
		// The -1 limit keeps trailing empty strings, so "a\n" counts as 2 lines; text under 800
		// chars and at most 20 lines stays a plain string, while a 21-line message goes into a
		// scroll pane.
		int lines = msg.split("\n", -1).length;
		if (msg.length() < 800 && lines <= 20)
			return msg;
		JTextArea ta = new JTextArea(msg);
		ta.setEditable(false);
		// Moves the caret to the start so the scroll pane opens at the top of the text rather than
		// at its end.
		ta.setCaretPosition(0);
		JScrollPane sp = new JScrollPane(ta);
		sp.setPreferredSize(new Dimension(640, 360));
		return sp;
	}

	// ------------------------------------------------------------------ 消息框

	/**
	 * 信息(ok=true)或错误(ok=false)消息框。
	 */
	public static void messageDialog(boolean ok, String msg)
	{
		if (ok)
			messageDialog("信息", JOptionPane.INFORMATION_MESSAGE, msg);
		else
			messageDialog("错误", JOptionPane.ERROR_MESSAGE, msg);
	}

	/**
	 * 消息框, messageType 为 JOptionPane 的消息类别。
	 */
	public static void messageDialog(String title, int messageType, String msg)
	{
		if (isHeadless(title, msg))
			return;
		JOptionPane.showMessageDialog(getOwner(), wrapMessage(msg), title, messageType);
	}

	public static void messageDialogFmt(boolean ok, String fmt, Object... args)
	{
		messageDialog(ok, format(fmt, args));
	}

	public static void messageDialogFmt(String title, int messageType, String fmt, Object... args)
	{
		messageDialog(title, messageType, format(fmt, args));
	}

	/**
	 * 按执行结果显示成功或失败信息; 结果带有信息文本时附在后面。
	 */
	public static void messageRet(Ret ret, String title, String successMsg, String failureMsg)
	{
		// A null result counts as failure with no extra info, so failureMsg alone is shown.
		String info = (ret == null) ? "" : ret.getInfoString();
		boolean ok = ret != null && ret.isRetSuccess();
		StringBuilder sb = new StringBuilder(ok ? successMsg : failureMsg);
		if (info != null && info.length() != 0)
			sb.append("\n\n").append(info);
		messageDialog(title, ok ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE, sb.toString());
	}

	/**
	 * 写日志, 需要时同时显示消息框。level: 'e' 错误, 'w' 警告, 'i' 信息, 'd' 调试。
	 */
	public static void logAndShowErrors(Component owner, String msg, String title, boolean showDialog, char level)
	{
		int type;
		// The level is lowercased, so 'W' and 'w' behave alike; 'e' and any unknown character take
		// the error branch.
		switch (Character.toLowerCase(level)) {
		case 'w':
			log.warn(msg);
			type = JOptionPane.WARNING_MESSAGE;
			break;
		case 'i':
			log.info(msg);
			type = JOptionPane.INFORMATION_MESSAGE;
			break;
		case 'd':
			log.debug(msg);
			type = JOptionPane.INFORMATION_MESSAGE;
			break;
		default:
			log.error(msg);
			type = JOptionPane.ERROR_MESSAGE;
			break;
		}
		// Logging above always happens; the dialog appears only when requested and a display
		// exists, preferring the given owner over the main frame.
		if (showDialog && !isHeadless(title, msg))
			JOptionPane.showMessageDialog(owner != null ? owner : getOwner(), wrapMessage(msg), title, type);
	}

	/**
	 * 文件已存在时询问如何处理。返回: 0 覆盖, 1 全部覆盖, 2 跳过, 3 全部跳过, -1 关闭了对话框。
	 */
	public static int messageOverWriteBoxFmt(Component owner, String title, String fmt, Object... args)
	{
		String msg = format(fmt, args);
		if (isHeadless(title, msg))
			return 2;
		Object[] options = { "覆盖", "全部覆盖", "跳过", "全部跳过" };
		// showOptionDialog returns the index of the chosen button in options, or -1 when the
		// dialog is closed.
		return JOptionPane.showOptionDialog(owner != null ? owner : getOwner(), msg, title,
				JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
	}

	// ------------------------------------------------------------------ 确认与输入

	/** 是/否确认, 选"是"时返回 true */
	public static boolean confirmDialog(String title, String msg)
	{
		if (isHeadless(title, msg))
			return false;
		return JOptionPane.showConfirmDialog(getOwner(), wrapMessage(msg), title, JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
	}

	public static boolean confirmDialogFmt(String title, String fmt, Object... args)
	{
		return confirmDialog(title, format(fmt, args));
	}

	/**
	 * 输入框。prompt 按 args 格式化; 取消时返回 null。
	 */
	public static String inputDialog(String title, int messageType, String defaultValue, String prompt, Object... args)
	{
		String msg = format(prompt, args);
		if (isHeadless(title, msg))
			return null;
		Object o = JOptionPane.showInputDialog(getOwner(), msg, title, messageType, null, null, defaultValue);
		// The answer is trimmed; null means the dialog was cancelled.
		return (o == null) ? null : o.toString().trim();
	}

	/**
	 * 带校验的输入框, 最多输入 maxTryTimes 次。校验不通过时再次输入(以上次输入为缺省值)。
	 * 返回通过校验的输入; 取消、输入为空或次数用完时返回 null 或空串。
	 * 校验器自己提示错误, 它得到最大次数与当前次数(从 1 起) 及 args。
	 */
	public static String inputDialog(String title, int messageType, String defaultValue, I_Validatable validator,
			int maxTryTimes, String prompt, Object... args)
	{
		String value = defaultValue;
		// Math.max guarantees at least one prompt even when maxTryTimes is 0 or negative; the
		// validator still receives the original maxTryTimes.
		for (int times = 1; times <= Math.max(maxTryTimes, 1); times++) {
			String s = inputDialog(title, messageType, value, prompt, args);
			// Cancel (null) and empty input are returned at once and never validated.
			if (s == null || s.length() == 0)
				return s;
			// With no validator the first non-empty input is accepted.
			if (validator == null || validator.validate(s, maxTryTimes, times, args))
				return s;
			// The rejected input becomes the default of the next prompt, so the user can correct
			// it instead of retyping.
			value = s;
		}
		// Reached only after every attempt was rejected, e.g. three rejected inputs with
		// maxTryTimes 3.
		return null;
	}

	/** 格式化; 格式串有误时原样返回并附上参数 */
	static String format(String fmt, Object... args)
	{
		if (fmt == null)
			return "";
		// With no args the text is returned untouched, so a literal '%' in a plain message is not
		// treated as a format specifier.
		if (args == null || args.length == 0)
			return fmt;
		try {
			return String.format(fmt, args);
		} catch (IllegalFormatException ex) {
			// Fallback: format string followed by each argument after a space, e.g. format("%d
			// items", "x") gives "%d items x".
			StringBuilder sb = new StringBuilder(fmt);
			for (Object a : args)
				sb.append(' ').append(a);
			return sb.toString();
		}
	}

	// ------------------------------------------------------------------ 图标

	/** 各类图标所在的子目录 */
	static String getIconDir(Const.WfIconType type)
	{
		if (type == null)
			return "utils/";
		switch (type) {
		case Toolbar:
			return "toolbar/";
		case Subject:
			return "subject/";
		case Activity:
			return "activity/";
		default:
			return "utils/";
		}
	}

	/**
	 * 按名称取图标。name 可以是:
	 *   图标文件名(如 "new.gif"), 在 ICON_ROOT 下该类别的子目录中找;
	 *   类路径资源("/..."开头, 或含 "/" 的相对资源路径);
	 *   存在的文件路径(如用户选取的图标文件)。
	 * 找不到时返回 null。
	 */
	public static ImageIcon getIcon(String name, Const.WfIconType type)
	{
		if (name == null || name.trim().length() == 0)
			return null;
		String n = name.trim();
		String key = type + ":" + n;
		ImageIcon icon = iconCache.get(key);
		if (icon != null)
			return icon;

		URL url = null;
		// Names containing a slash or backslash are treated as paths: an existing file first, then
		// a classpath resource, then the bare file name under the category directory.
		if (n.indexOf('/') >= 0 || n.indexOf('\\') >= 0) {
			File f = new File(n);
			if (f.isFile()) {
				// An existing regular file always yields an icon here, so the resource lookups
				// below are skipped.
				icon = new ImageIcon(f.getAbsolutePath());
			} else {
				// Relative names get a leading "/" and have backslashes turned into slashes; names
				// already starting with "/" are used unchanged.
				url = Wftool.class.getResource(n.startsWith("/") ? n : "/" + n.replace('\\', '/'));
				if (url == null) {
					// 只取文件名, 在类别目录下找
					String fn = n.substring(Math.max(n.lastIndexOf('/'), n.lastIndexOf('\\')) + 1);
					url = Wftool.class.getResource(ICON_ROOT + getIconDir(type) + fn);
				}
			}
		} else {
			url = Wftool.class.getResource(ICON_ROOT + getIconDir(type) + n);
		}
		if (url != null)
			icon = new ImageIcon(url);
		if (icon == null) {
			log.warn("icon <%s> (%s) not found.", n, type);
			return null;
		}
		// Only successful lookups reach the cache.
		iconCache.put(key, icon);
		return icon;
	}

	/**
	 * 工具按钮: 设置工具栏图标、提示与文字(文字为空时只显示图标)。
	 */
	public static void setToolButtonIcon(AbstractButton button, String iconName, String toolTip, String text)
	{
		// Button icons are always looked up in the Toolbar category.
		ImageIcon icon = getIcon(iconName, Const.WfIconType.Toolbar);
		if (icon != null)
			button.setIcon(icon);
		// An empty tooltip is set as null, which removes the tooltip.
		button.setToolTipText((toolTip == null || toolTip.length() == 0) ? null : toolTip);
		boolean noText = (text == null || text.length() == 0);
		// 图标缺失时以提示作文字, 免得按钮空白
		button.setText(noText ? (icon != null ? "" : toolTip) : text);
	}

	public static Font getDefaultFont()
	{
		return defaultFont;
	}

	// ------------------------------------------------------------------ 路径

	/**
	 * 树路径(不含根节点)的名称, 以 "/" 连接并以 "/" 开头, 如 "/a/b"; 根节点或空路径为 ""。
	 */
	public static String getXPath(TreePath tp)
	{
		if (tp == null)
			return "";
		StringBuilder sb = new StringBuilder();
		Object[] nodes = tp.getPath();
		// Starts at 1 to skip the root, so a root-only path gives "" and root/a/b gives "/a/b".
		for (int i = 1; i < nodes.length; i++)
			sb.append('/').append(getNodeName(nodes[i]));
		return sb.toString();
	}

	static String getNodeName(Object node)
	{
		// A WfTreeNode's display text wins; if it is null, the node falls through to the generic
		// cases below.
		if (node instanceof WfTreeNode) {
			String s = ((WfTreeNode) node).getDisplayText();
			if (s != null)
				return s;
		}
		if (node instanceof DefaultMutableTreeNode)
			return String.valueOf(((DefaultMutableTreeNode) node).getUserObject());
		return String.valueOf(node);
	}

	/** 上级路径: "/a/b" 为 "/a", "/a" 为 "" */
	public static String getParentXPath(String xpath)
	{
		if (xpath == null)
			return "";
		String s = xpath;
		// Trailing slashes are dropped but a lone "/" is kept, e.g. "/a/b/" becomes "/a/b" and
		// then yields "/a".
		while (s.endsWith("/") && s.length() > 1)
			s = s.substring(0, s.length() - 1);
		int i = s.lastIndexOf('/');
		// i <= 0 covers both no slash and only a leading slash: "/a" and "/" give "", while "a/b"
		// gives "a".
		return (i <= 0) ? "" : s.substring(0, i);
	}

	/** 包名转为目录路径: "a.b.c" 为 "/a/b/c", 空包名为 "" */
	public static String getFlexXPath(String pkg)
	{
		if (pkg == null || pkg.trim().length() == 0)
			return "";
		StringBuilder sb = new StringBuilder();
		// The regex needs the escaped dot; empty segments are skipped, so "a..b" gives "/a/b".
		for (String s : pkg.trim().split("\\.")) {
			if (s.length() != 0)
				sb.append('/').append(s);
		}
		return sb.toString();
	}

	/**
	 * 属性绑定描述符("@bind:me.x" 或 "@bind:节点.属性")的目标, 如 "me.x";
	 * 不是绑定描述符时返回 null。
	 */
	public static String parsePropBindTarget(String express)
	{
		if (express == null)
			return null;
		String s = express.trim();
		// The prefix check is case-sensitive and applied after trimming, so " @bind: me.x " yields
		// "me.x"; "@bind:" alone yields null.
		if (!s.startsWith(BIND_PREFIX))
			return null;
		s = s.substring(BIND_PREFIX.length()).trim();
		return s.length() == 0 ? null : s;
	}

	// ------------------------------------------------------------------ 其他

	/**
	 * 将文本按原值的类型转换; 原值为空或为字符串时返回文本本身。
	 * 不能转换时保留原值。
	 */
	public static Object getValByType(String text, Object oldVal)
	{
		// A null text returns null; with a null or String old value the text is returned
		// untrimmed.
		if (oldVal == null || oldVal instanceof String || text == null)
			return text;
		String s = text.trim();
		// NumberFormatException is a subclass of IllegalArgumentException, so bad numbers as well
		// as bad Timestamp text end in the catch and keep the old value.
		try {
			if (oldVal instanceof Integer)
				return Integer.valueOf(s);
			if (oldVal instanceof Long)
				return Long.valueOf(s);
			if (oldVal instanceof Short)
				return Short.valueOf(s);
			if (oldVal instanceof Byte)
				return Byte.valueOf(s);
			if (oldVal instanceof Double)
				return Double.valueOf(s);
			if (oldVal instanceof Float)
				return Float.valueOf(s);
			// Boolean.valueOf never throws: any text other than "true" (ignoring case) gives
			// false.
			if (oldVal instanceof Boolean)
				return Boolean.valueOf(s);
			if (oldVal instanceof BigDecimal)
				return new BigDecimal(s);
			if (oldVal instanceof BigInteger)
				return new BigInteger(s);
			// Only the first character is used, e.g. "xyz" gives 'x'; empty text keeps the old
			// value.
			if (oldVal instanceof Character)
				return s.length() == 0 ? oldVal : Character.valueOf(s.charAt(0));
			// Timestamp.valueOf expects the JDBC escape form yyyy-[m]m-[d]d hh:mm:ss[.f...].
			if (oldVal instanceof Timestamp)
				return Timestamp.valueOf(s);
		} catch (IllegalArgumentException ex) {
			log.warn("getValByType: <%s> is not a %s, the old value is kept.", text, oldVal.getClass().getName());
			return oldVal;
		}
		// Reached for types not listed above, e.g. java.util.Date.
		log.warn("getValByType: type %s is not supported, the old value is kept.", oldVal.getClass().getName());
		return oldVal;
	}

	/**
	 * 在后台线程中执行任务, 调用者立即返回。
	 * 任务中改动界面的部分须自行交给事件线程(EventQueue.invokeLater)。
	 */
	public static void invokeLater(final Runnable task)
	{
		// Each call starts a new thread; nothing is pooled or queued, so tasks may run
		// concurrently and in any order.
		Thread t = new Thread("Wftool.invokeLater") {
			@Override
			public void run()
			{
				try {
					task.run();
				} catch (Throwable ex) {
					log.error("invokeLater task failure: " + ex, ex);
				}
			}
		};
		// As a daemon the thread does not keep the JVM alive, so a task still running at exit is
		// cut off.
		t.setDaemon(true);
		t.start();
	}
}
