/*
 * Swing panel that downloads a list of voice file names over HTTP and shows them in a filterable
 * list whose entries can be dragged out. The constructor builds the components and starts refresh
 * at once. refresh disables the button and runs fetchFileNames on a SwingWorker thread. done then
 * runs on the event thread, replaces allFiles, reapplies the filter and re-enables the button.
 * allFiles holds the full fetched list, while listModel holds only the filtered view, which
 * applyFilter rebuilds on every key release. fetchFileNames reads the whole body as UTF-8 and
 * passes it to parseFileNames, which either extracts links or splits lines.
 */
package com.dormelio.agent.ivr.plugin.fb;

import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;

/**
 * IVR 远端的语音文件清单: 从 IVR 服务的 url 取文件清单(每行一个文件名, 或 html 目录页中的链接)。
 * 清单中的文件名可拖入表达式编辑框; 上方可按名称过滤。
 */
public class IvrVoiceFilesForm extends JPanel {

	static final Log log = LogFactory.getLog();
	/**
	 * The value must run straight to the closing quote, so a link containing ? or # does not match
	 * at all; for example, href="a.wav?x=1" is ignored.
	 */
	static final Pattern HREF = Pattern.compile("href\\s*=\\s*[\"']([^\"'?#]+)[\"']", Pattern.CASE_INSENSITIVE);

	final String url;
	final List<String> allFiles = new ArrayList<String>();
	final DefaultListModel listModel = new DefaultListModel();
	final JList fileList = new JList(listModel);
	final JTextField filterField = new JTextField(8);
	final JButton refreshButton = new JButton("刷新");
	final JLabel statusLabel = new JLabel(" ");

	public IvrVoiceFilesForm(String url) {
		this.url = url;
		initComponents();
		refresh();
	}

	private void initComponents() {
		setLayout(new BorderLayout());
		JToolBar bar = new JToolBar();
		bar.setFloatable(false);
		bar.add(new JLabel("过滤:"));
		bar.add(filterField);
		bar.add(refreshButton);
		add(bar, BorderLayout.NORTH);
		fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// 选中的文件名以文本拖出
		fileList.setDragEnabled(true);
		add(new JScrollPane(fileList), BorderLayout.CENTER);
		add(statusLabel, BorderLayout.SOUTH);
		refreshButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				refresh();
			}
		});
		filterField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				applyFilter();
			}
		});
		setToolTipText(url);
	}

	/** 在后台重新取清单 */
	public void refresh() {
		refreshButton.setEnabled(false);
		statusLabel.setText("读取 " + url + " ...");
		new SwingWorker<List<String>, Object>() {
			// Set when fetching fails in doInBackground or when get fails in done; in either case
			// the list is empty and the status shows this text.
			String err;

			@Override
			protected List<String> doInBackground() {
				try {
					return fetchFileNames(url);
				} catch (Exception ex) {
					err = ex.toString();
					log.error("list ivr voice files from <" + url + "> failed.", ex);
					return new ArrayList<String>();
				}
			}

			@Override
			protected void done() {
				allFiles.clear();
				try {
					// The catch covers interruption and execution exceptions thrown by get.
					allFiles.addAll(get());
				} catch (Exception ex) {
					err = ex.toString();
				}
				applyFilter();
				// On success this shows the count, for example "12 个文件".
				statusLabel.setText(err == null ? String.format("%d 个文件", allFiles.size()) : "读取失败: " + err);
				refreshButton.setEnabled(true);
			}
		}.execute();
	}

	void applyFilter() {
		// Matching is a case-insensitive substring test, and an empty filter shows every file.
		String f = filterField.getText().trim().toLowerCase();
		listModel.clear();
		for (String s : allFiles) {
			if (f.length() == 0 || s.toLowerCase().contains(f))
				listModel.addElement(s);
		}
	}

	static List<String> fetchFileNames(String url) throws Exception {
		// A url that starts with the text "null" is rejected the same way as a null url.
		if (url == null || url.startsWith("null")) {
			throw new IllegalStateException("bca-ivr 服务地址未登记");
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(10000);
		try {
			int rc = c.getResponseCode();
			if (rc != HttpURLConnection.HTTP_OK) {
				throw new IllegalStateException("HTTP " + rc);
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The whole body is buffered in memory before decoding, so large listings are held
			// entirely.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return parseFileNames(new String(out.toByteArray(), StandardCharsets.UTF_8));
		} finally {
			// disconnect runs even when the status check or the read throws.
			c.disconnect();
		}
	}

	/** html 目录页取其中的文件链接, 否则每个非空行是一个文件名 */
	static List<String> parseFileNames(String body) {
		List<String> list = new ArrayList<String>();
		// Any "<a " in the body, in any case, selects link mode; otherwise the body is split on LF
		// or CRLF.
		if (body.toLowerCase().contains("<a ")) {
			Matcher m = HREF.matcher(body);
			while (m.find()) {
				String s = m.group(1);
				// Skips directory links ending in /, absolute http or https links, and repeats,
				// keeping first-seen order; for example, hrefs "../", "a.wav", "a.wav" give
				// [a.wav].
				if (!s.endsWith("/") && !s.startsWith("http:") && !s.startsWith("https:") && !list.contains(s))
					list.add(s);
			}
		} else {
			for (String line : body.split("\r?\n")) {
				if (line.trim().length() > 0)
					list.add(line.trim());
			}
		}
		return list;
	}
}
