/*
 * Provides one shared Swing panel for editing a template's stored content text alongside its
 * archetype text. A CardLayout switches between a text editing card, a read-only info card and an
 * argument editing card. The show methods record the selected template in targetTemplateReg and
 * pick a card, and showTextsOnSyntaxTagDisable loads the stored versions through the persistence
 * client and fills both editors from the first one. Saving zips both editors back into that
 * version and writes it with an update call. Toolbar and popup actions generate content from the
 * archetype, open argument, test, replace and external editor dialogs, or run an external compare
 * tool on temporary files.
 */
package com.dormelio.studio.templ.panes.tbase;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.I_ProcessCallback;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.gui.LineNumberHeaderView;
import com.dormelio.pub.gui.util.I_TextReplaceImplementer;
import com.dormelio.pub.gui.util.TextReplaceDialog;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Layouttool;
import com.dormelio.pub.tools.Ostool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Templtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.tools.Ziptool;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.templ.po.TlArgsReg;
import com.dormelio.templ.po.TlTemplateReg;
import com.dormelio.templ.po.TlTemplateTextReg;
import com.dormelio.templ.po.TlTemplateTextSave;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.templ.pub.I_StudioConfig;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.TreeMap;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

/**
 * 程序模板基准编辑器
 */
public class TemplateBaseEditPanel extends javax.swing.JPanel
		implements I_TextReplaceImplementer {

	static final Log log = LogFactory.getLog();

	/**
	 * Created eagerly when the class loads; the constructor is private, so every caller shares
	 * this one panel and its editor state.
	 */
	static final TemplateBaseEditPanel inst = new TemplateBaseEditPanel();

	public static TemplateBaseEditPanel getInstance() {
		return inst;
	}

	/**
	 * Fetched from the app on each load or save; handle holds a session from getHandle only until
	 * freeHandle, then goes back to -1.
	 */
	PersistClientApi psApi = null;
	int handle = -1;

	/**
	 * Creates new form TemplateBaseEditPanel
	 */
	private TemplateBaseEditPanel() {
		// initComponents must run first because wfinit decorates scroll panes and toggle buttons
		// created there; templateArgsPane is a field initializer, so it already exists when wfinit
		// adds it as a card.
		initComponents();
		wfinit();
	}

	/**
	 * Used before loading a new text and when a null content is selected, so text from the
	 * previous selection does not linger.
	 */
	public void clearTextComps() {
		contentEditor.setText("");
		archetypeEditor.setText("");
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		archetypePop = new javax.swing.JPopupMenu();
		miTransferToArg = new javax.swing.JMenuItem();
		miArchetypeEdit = new javax.swing.JMenuItem();
		miSymbolSet = new javax.swing.JMenuItem();
		contentPopMenu = new javax.swing.JPopupMenu();
		miToUnixFormat = new javax.swing.JMenuItem();
		miContentEdit = new javax.swing.JMenuItem();
		buttonGroup1 = new javax.swing.ButtonGroup();
		textEditPane = new javax.swing.JPanel();
		jSplitPane2 = new javax.swing.JSplitPane();
		jPanel1 = new javax.swing.JPanel();
		jLabel1 = new javax.swing.JLabel();
		scContent = new javax.swing.JScrollPane();
		contentEditor = new javax.swing.JEditorPane();
		jPanel2 = new javax.swing.JPanel();
		jLabel2 = new javax.swing.JLabel();
		scArchetype = new javax.swing.JScrollPane();
		archetypeEditor = new javax.swing.JEditorPane();
		contentToolbar = new javax.swing.JToolBar();
		saveButton = new javax.swing.JButton();
		saveAllButton = new javax.swing.JButton();
		renameButton = new javax.swing.JButton();
		deleteButton = new javax.swing.JButton();
		propertyButton = new javax.swing.JButton();
		tranFromArchetypeButton = new javax.swing.JButton();
		testButton = new javax.swing.JButton();
		splitByHorButton = new javax.swing.JToggleButton();
		splitByVerButton = new javax.swing.JToggleButton();
		jScrollPane1 = new javax.swing.JScrollPane();
		infoTextPane = new javax.swing.JTextPane();

		miTransferToArg.setText("转为参数...");
		miTransferToArg.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				miTransferToArgActionPerformed(evt);
			}
		});
		archetypePop.add(miTransferToArg);

		miArchetypeEdit.setText("外部编辑器");
		miArchetypeEdit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				miArchetypeEditActionPerformed(evt);
			}
		});
		archetypePop.add(miArchetypeEdit);

		miSymbolSet.setText("转换转义符号");
		miSymbolSet.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				miSymbolSetActionPerformed(evt);
			}
		});
		archetypePop.add(miSymbolSet);

		miToUnixFormat.setText("转为Unix格式");
		miToUnixFormat.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				miToUnixFormatActionPerformed(evt);
			}
		});
		contentPopMenu.add(miToUnixFormat);

		miContentEdit.setText("外部编辑器");
		miContentEdit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				miContentEditActionPerformed(evt);
			}
		});
		contentPopMenu.add(miContentEdit);

		// The panel itself is the card container: textEditPane and infoTextPane are added here,
		// argEditPane in wfinit, and the show methods switch by those names.
		setLayout(new java.awt.CardLayout());

		textEditPane.setLayout(new java.awt.BorderLayout());

		// 450 is only the starting divider; jSplitPane2ComponentResized moves it to the middle on
		// every resize.
		jSplitPane2.setDividerLocation(450);
		jSplitPane2.setDividerSize(3);
		jSplitPane2.addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentResized(java.awt.event.ComponentEvent evt) {
				jSplitPane2ComponentResized(evt);
			}
		});

		jPanel1.setLayout(new java.awt.BorderLayout());

		jLabel1.setText("内容");
		jPanel1.add(jLabel1, java.awt.BorderLayout.NORTH);

		contentEditor.setComponentPopupMenu(contentPopMenu);
		scContent.setViewportView(contentEditor);

		jPanel1.add(scContent, java.awt.BorderLayout.CENTER);

		jSplitPane2.setTopComponent(jPanel1);

		jPanel2.setLayout(new java.awt.BorderLayout());

		jLabel2.setText("原型");
		jPanel2.add(jLabel2, java.awt.BorderLayout.NORTH);

		archetypeEditor.setComponentPopupMenu(archetypePop);
		scArchetype.setViewportView(archetypeEditor);

		jPanel2.add(scArchetype, java.awt.BorderLayout.CENTER);

		jSplitPane2.setBottomComponent(jPanel2);

		textEditPane.add(jSplitPane2, java.awt.BorderLayout.CENTER);

		saveButton.setText("保存");
		saveButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				saveButtonActionPerformed(evt);
			}
		});
		contentToolbar.add(saveButton);

		saveAllButton.setText("保存全部");
		// Of the toolbar buttons, only save, convert, test and the two layout toggles get
		// listeners; save-all, rename, delete and property are created disabled.
		saveAllButton.setEnabled(false);
		contentToolbar.add(saveAllButton);

		renameButton.setText("更名");
		renameButton.setEnabled(false);
		contentToolbar.add(renameButton);

		deleteButton.setText("删除");
		deleteButton.setEnabled(false);
		contentToolbar.add(deleteButton);

		propertyButton.setText("属性");
		propertyButton.setEnabled(false);
		contentToolbar.add(propertyButton);

		tranFromArchetypeButton.setText("转换");
		tranFromArchetypeButton.setToolTipText("从原型转换为内容文本");
		tranFromArchetypeButton
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						tranFromArchetypeButtonActionPerformed(evt);
					}
				});
		contentToolbar.add(tranFromArchetypeButton);

		testButton.setText("测试");
		testButton.setToolTipText("输入参数值，创建得到目标代码");
		testButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				testButtonActionPerformed(evt);
			}
		});
		contentToolbar.add(testButton);

		// Both toggles share buttonGroup1, so exactly one stays selected; the horizontal one
		// starts selected, matching JSplitPane's default horizontal split.
		buttonGroup1.add(splitByHorButton);
		splitByHorButton.setSelected(true);
		splitByHorButton.setText("横向布局");
		splitByHorButton.setFocusable(false);
		splitByHorButton
				.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		splitByHorButton
				.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		splitByHorButton
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						splitByHorButtonActionPerformed(evt);
					}
				});
		contentToolbar.add(splitByHorButton);

		buttonGroup1.add(splitByVerButton);
		splitByVerButton.setText("纵向布局");
		splitByVerButton.setFocusable(false);
		splitByVerButton
				.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		splitByVerButton
				.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		splitByVerButton
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						splitByVerButtonActionPerformed(evt);
					}
				});
		contentToolbar.add(splitByVerButton);

		textEditPane.add(contentToolbar, java.awt.BorderLayout.NORTH);

		add(textEditPane, "textEditPane");

		// The info card is read-only and painted with the look-and-feel's button background.
		infoTextPane.setBackground(UIManager.getDefaults()
				.getColor("Button.background"));
		infoTextPane.setEditable(false);
		jScrollPane1.setViewportView(infoTextPane);

		add(jScrollPane1, "infoTextPane");
	}

	/**
	 * 把原型中选中的文本转为新的模板参数
	 * 
	 * @param evt
	 */
	private void miTransferToArgActionPerformed(java.awt.event.ActionEvent evt) {
		// Opens a modal dialog that creates a new argument seeded from the archetype selection;
		// the domain and template ids come from the version loaded by showTextsOnSyntaxTagDisable,
		// so a content must have been shown first.
		final TemplateArgsPane pane = new TemplateArgsPane(true);
		AbstractStudioApp app = AbstractStudioApp.getApp();
		JDialog dlg = new JDialog(app.getMainFrame(), true);
		dlg.setContentPane(pane);
		pane.setDialog(dlg);
		dlg.setTitle("新建模板参数");

		String text = Stringtool.fixCrBeforeLF(archetypeEditor
				.getSelectedText());

		// A null result becomes an empty string, so the argument is still created, with blank text
		// values.
		if (text == null)
			text = "";

		TlArgsReg tlArg = new TlArgsReg(
				templateTextSave_onSyntaxDisable.getTemplDomainId(),
				templateTextSave_onSyntaxDisable.getTemplId(), "", "", "String",
				text, text, 10, false, "");
		pane.rebind(tlArg);
		pane.setTemplateReg(targetTemplateReg);

		dlg.setBounds(Layouttool.getCenterBounds(600, 450));
		// The dialog is modal, so this call blocks until the argument pane closes it.
		dlg.setVisible(true);
	}

	// 用替换后的文本更新内容编辑器
	@Override
	public boolean replaceText(String title, String oldText, String newText,
			StringBuffer errInfo) {
		// Called back by the TextReplaceDialog opened from the convert button; it only overwrites
		// the content editor, ignores title and old text, and always reports success. Nothing is
		// stored until the save button is used.
		contentEditor.setText(newText);
		return true;
	}

	/**
	 * 去掉内容中的 0x0d 字符后保存
	 */
	private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// Nothing to save until showTextsOnSyntaxTagDisable has found a stored version.
		if (templateTextSave_onSyntaxDisable == null)
			return;
		String content = contentEditor.getText();
		// Carriage returns are stripped from the content only, so "a\r\nb" is stored as "a\nb";
		// the archetype is zipped as typed.
		if (content.indexOf("\r") != -1)
			content = content.replace("\r", "");
		assert templateTextSave_onSyntaxDisable != null;
		StringBuffer errInfo = new StringBuffer();
		// Both editors are zipped into the in-memory version object before it is written, so that
		// object changes even if the update fails.
		templateTextSave_onSyntaxDisable.setContentText(Ziptool
				.zipStringToByteArray(content, errInfo));
		templateTextSave_onSyntaxDisable.setContentArchetype(Ziptool
				.zipStringToByteArray(archetypeEditor.getText(), errInfo));
		// store
		AbstractStudioApp app = AbstractStudioApp.getApp();
		psApi = app.getPersistClientApi();
		assert psApi != null && psApi.isReady();
		Ret ret = new Ret();
		handle = psApi.getHandle("bca", ret);
		// A failed handle is only logged; the update below still runs with it, and its outcome
		// lands in ret.
		if (handle <= 0) {
			log.error(ret.getInfoString());
		}
		// The finally block frees the handle even if updatePo throws, and resets the field so the
		// released handle is not reused.
		try {
			psApi.updatePo(handle, PoUpdateAction.Update,
					templateTextSave_onSyntaxDisable, ret);
			if (ret.isRetSuccess()) {
				Wftool.messageDialog("信息", JOptionPane.INFORMATION_MESSAGE, "已保存。");
			} else {
				Wftool.messageDialogFmt("告警", JOptionPane.WARNING_MESSAGE, "保存内容错误：%s", new Object[] { ret.toString() });
			}
		} finally {
			psApi.freeHandle(handle, ret);
			handle = -1;
		}
	}

	/**
	 * 纯提示信息窗口。用文本面板来显示
	 * 
	 * @param info
	 */
	void showInfoCard(String info) {
		infoTextPane.setText(info);
		Uitool.getCardLayoutOnPossible(this).show(this, "infoTextPane");
		updateUI();
	}

	/**
	 * Records the template for later actions and shows the argument card, rebinding the single
	 * shared argument pane to the chosen argument.
	 */
	public void showSelectedArg(TlTemplateReg t, TlArgsReg arg) {
		targetTemplateReg = t;
		assert targetTemplateReg != null;
		Uitool.getCardLayoutOnPossible(this).show(this, "argEditPane");
		templateArgsPane.rebind(arg);
	}

	public void showSelectedContent(TlTemplateReg t,
			TlTemplateTextReg content) {
		targetTemplateReg = t;
		assert targetTemplateReg != null;
		Uitool.getCardLayoutOnPossible(this).show(this, "textEditPane");
		// A null content clears both editors; for a content with syntax tags enabled the card is
		// shown but the editors are neither cleared nor reloaded here.
		if (content == null) {
			clearTextComps();
			return;
		}
		if (!content.isSyntaxTagEnable()) {
			showTextsOnSyntaxTagDisable(content);
		}
	}

	public void showSelectedTemplate(TlTemplateReg t) {
		targetTemplateReg = t;
		assert targetTemplateReg != null;
		showInfoCard(t.toString());
	}

	/**
	 * syntaxTagDisable==true
	 * 
	 * @param t
	 */
	public void showTextsOnSyntaxTagDisable(TlTemplateTextReg t) {
		// Clearing first leaves the editors blank if no version turns out to exist.
		clearTextComps();
		templateTextReg_onSyntaxDisable = t;
		// Storage is queried only when the registration holds no versions yet; otherwise the
		// versions already in its map are used.
		if (t.getTextSaves().isEmpty()) { // 需要加载
			// load
			AbstractStudioApp app = AbstractStudioApp.getApp();
			psApi = app.getPersistClientApi();
			assert psApi != null && psApi.isReady();
			Ret ret = new Ret();
			handle = psApi.getHandle("bca", ret);
			// As in saving, a bad handle is only logged and the load still runs with it.
			if (handle <= 0) {
				log.error(ret.getInfoString());
			}
			Templtool.loadContentSaves(t, psApi, handle);
			psApi.freeHandle(handle, ret);
			handle = -1;
		}
		TreeMap<Integer, TlTemplateTextSave> m = t.getTextSaves();
		// The TreeMap is sorted by key, so firstKey picks the lowest-numbered version; an empty
		// map leaves no version selected.
		templateTextSave_onSyntaxDisable = (m.isEmpty() ? null : m.get(m
				.firstKey())); // 取第一个版本
		StringBuffer errInfo = new StringBuffer();
		// Both editors unzip from that version, or show empty text when none exists.
		contentEditor
				.setText(templateTextSave_onSyntaxDisable == null ? "" : Ziptool
						.unzipByteArrayToString(
								templateTextSave_onSyntaxDisable
										.getContentText(), errInfo));
		archetypeEditor
				.setText(templateTextSave_onSyntaxDisable == null ? ""
						: Ziptool.unzipByteArrayToString(
								templateTextSave_onSyntaxDisable
										.getContentArchetype(), errInfo));

		// Saving is enabled only while a version is loaded, matching the null check in
		// saveButtonActionPerformed.
		saveButton.setEnabled(templateTextSave_onSyntaxDisable != null);
	}

	/**
	 * 测试模板创建
	 * 
	 * @param evt
	 */
	private void testButtonActionPerformed(final java.awt.event.ActionEvent evt) {

		// Builds a test dialog for the template recorded by the last show call and sizes it to a
		// centered 600 by 450 box before work runs it.
		AbstractStudioApp app = AbstractStudioApp.getApp();
		TemplateTestDialog dlg = new TemplateTestDialog(app.getMainFrame(),
				targetTemplateReg);
		dlg.setBounds(Layouttool.getCenterBounds(600, 450));
		dlg.work();
	}

	/**
	 * 模板更新其中的一个内容文本，打开替换对话框执行替换
	 * 
	 * @param evt
	 */
	private void tranFromArchetypeButtonActionPerformed(
			java.awt.event.ActionEvent evt) {

		AbstractStudioApp app = AbstractStudioApp.getApp();
		// The template refreshes its archetype replacement priority before content is generated
		// from the archetype text below.
		targetTemplateReg.refreshArchetypeRepPriority();

		TextReplaceDialog tpd = new TextReplaceDialog(app.getMainFrame(),
				"模板更新：" + targetTemplateReg.getTemplName(), true);
		tpd.wfinit(this);

		tpd.setBounds(Layouttool.getCenterBounds(600, 450));
		// Offers one replacement named after the content: the current content as old text and the
		// text generated from the archetype editor as new text. The dialog was given this panel
		// through wfinit, which lets it call replaceText to apply the result.
		tpd.addReplaceItem(
				templateTextReg_onSyntaxDisable.getContentName(),
				contentEditor.getText(),
				targetTemplateReg.creatContentFromArchetype(archetypeEditor
						.getText()));
		tpd.setVisible(true);
	}

	private void miToUnixFormatActionPerformed(java.awt.event.ActionEvent evt) {
		// Every carriage return goes from both editors, so "x\r\ny" becomes "x\ny"; the change
		// stays in the editors until saved.
		String s = contentEditor.getText().replace("\r", ""); // 去掉0x0d字符
		contentEditor.setText(s);
		s = archetypeEditor.getText().replace("\r", ""); // 去掉0x0d字符
		archetypeEditor.setText(s);
		Wftool.messageDialog(true, "0x0d字符已移除。请手工保存。");
	}

	private void jSplitPane2ComponentResized(java.awt.event.ComponentEvent evt) {

		// Centers the divider along the active axis: with the horizontal toggle selected the panes
		// sit side by side, so a split 900 pixels wide gets its divider at 450; otherwise half the
		// height is used. The event is never read, which lets the toggle handlers pass null.
		int half = (splitByHorButton.isSelected() ? jSplitPane2.getWidth() / 2
				: jSplitPane2.getHeight() / 2);
		jSplitPane2.setDividerLocation(half);
	}

	private void splitByVerButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// Orientation changes first so the recentering below uses the axis that the toggle state
		// now selects.
		jSplitPane2.setOrientation(JSplitPane.VERTICAL_SPLIT);
		jSplitPane2ComponentResized(null);
	}

	private void splitByHorButtonActionPerformed(java.awt.event.ActionEvent evt) {
		jSplitPane2.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		jSplitPane2ComponentResized(null);
	}

	private void miArchetypeEditActionPerformed(java.awt.event.ActionEvent evt) {
		final AbstractStudioApp app = AbstractStudioApp.getApp();
		String edittool = app.getStudioConfig().getExternalEditor();
		// The temporary file name is built from the content name, so a content must have been
		// shown first; a null result from exEditor leaves the archetype unchanged.
		String fn = "temp\\tempfile_archetype_"
				+ templateTextReg_onSyntaxDisable.getContentName();
		String newText = Ostool.exEditor(edittool, archetypeEditor.getText(),
				fn, "原型文本将被更新。确定吗?");
		if (newText != null)
			archetypeEditor.setText(newText);
	}

	private void miContentEditActionPerformed(java.awt.event.ActionEvent evt) {
		AbstractStudioApp app = AbstractStudioApp.getApp();
		String edittool = app.getStudioConfig().getExternalEditor();
		// Same flow as the archetype editor, but for the content text and its own temporary file
		// name.
		String fn = "temp\\tempfile_content_"
				+ templateTextReg_onSyntaxDisable.getContentName();
		String newText = Ostool.exEditor(edittool, contentEditor.getText(),
				fn, "内容文本将被更新。确定吗?");
		if (newText != null)
			contentEditor.setText(newText);
	}

	private void miSymbolSetActionPerformed(java.awt.event.ActionEvent evt) {
		String text = archetypeEditor.getText();
		// Every dollar sign in the archetype becomes the marker _SH_DOLLAR_, so "a$b" becomes
		// "a_SH_DOLLAR_b"; the content editor is left as it is.
		text = text.replace("$", "_SH_DOLLAR_");
		archetypeEditor.setText(text);
	}

	private void wfinit() {
		// Each editor gets a line number header built from its own font, and both scroll panes
		// always show a horizontal bar.
		LineNumberHeaderView hv1 = new LineNumberHeaderView(contentEditor
				.getFont());
		scContent.setRowHeaderView(hv1);
		scContent.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		LineNumberHeaderView hv2 = new LineNumberHeaderView(archetypeEditor
				.getFont());
		scArchetype.setRowHeaderView(hv2);
		scArchetype.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		Wftool.setToolButtonIcon(splitByHorButton, "horizontal.gif", "水平布局", "");
		Wftool.setToolButtonIcon(splitByVerButton, "vertical.gif", "垂直布局", "");

		// Registers the third card, argEditPane, which showSelectedArg switches to.
		add(templateArgsPane, "argEditPane");
	}

	/**
	 * Asks for a compare tool when none is configured, runs the comparison, and if launching fails
	 * offers one more choice of tool and a single retry.
	 */
	public void compareTool(String text01, String fileName01, String text02,
			String fileName02) {
		AbstractStudioApp app = AbstractStudioApp.getApp();
		I_StudioConfig cfg = app.getStudioConfig();

		// A null or empty setting both count as undefined; declining either prompt ends without
		// comparing.
		if (cfg.getExternalCompareTool() == null
				|| cfg.getExternalCompareTool().length() == 0) {
			boolean b = Wftool.confirmDialog("比较工具未定义", "没有定义比较工具。现在选择吗?");
			if (!b)
				return;
			boolean b01 = app.chooseCompareTool();
			if (!b01)
				return;
		}

		boolean b = execCompare(text01, fileName01, text02, fileName02);
		if (b)
			return;

		boolean sel = Wftool.confirmDialogFmt("请选择比较工具", "比较工具启动错误。可能没有选择比较程序。\n要选择工具吗？",
				new Object[] { new StringBuffer() });
		if (sel) {
			boolean selected = app.chooseCompareTool();
			if (selected)
				execCompare(text01, fileName01, text02, fileName02);
		}
	}

	/**
	 * Writes both texts to temporary .txt files and launches the configured tool on them; returns
	 * false before launching if either temp name cannot be made, otherwise whatever runShell
	 * returns.
	 */
	private boolean execCompare(String text01, String fileName01,
			String text02, String fileName02) {
		I_StudioConfig cfg = AbstractStudioApp.getApp().getStudioConfig();

		StringBuffer errInfo = new StringBuffer();
		final String fn01 = Filetool.getTempFileName(fileName01, "txt", true);
		final String fn02 = Filetool.getTempFileName(fileName02, "txt", true);
		if (fn01 == null || fn02 == null)
			return false;
		Filetool.saveStringToTextFile(fn01, text01);
		Filetool.saveStringToTextFile(fn02, text02);
		// Each way the process can end (finish, abort or exception) deletes both temp files;
		// output and error streams are ignored.
		I_ProcessCallback callback = new I_ProcessCallback() {
			@Override
			public void onInputStream(String text) {
			}

			@Override
			public void onErrorStream(String text) {
			}

			@Override
			public void onProcessFinish(String string, Object... object) {
				Filetool.deleteFile(fn01);
				Filetool.deleteFile(fn02);
			}

			@Override
			public void onProcessAbort(String string, Object... object) {
				Filetool.deleteFile(fn01);
				Filetool.deleteFile(fn02);
			}

			@Override
			public void onRunningException(Exception ex, Object... object) {
				Filetool.deleteFile(fn01);
				Filetool.deleteFile(fn02);
				log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"
						+ ex.getMessage(), ex);
			}
		};
		// The tool and the two files go as an argument list, so paths with spaces stay single
		// arguments.
		String[] cmd = {
				cfg.getExternalCompareTool(), fn01,
				fn02};

		// Runs in the current directory; the temp files are removed only through the callback
		// above, never on this path.
		return Ostool.runShell(true, ".", Long.MAX_VALUE,
				callback, new StringBuffer(), log, cmd);
	}

	protected javax.swing.ButtonGroup buttonGroup1;
	protected javax.swing.JEditorPane contentEditor;
	protected javax.swing.JToolBar contentToolbar;
	protected javax.swing.JButton deleteButton;
	protected javax.swing.JTextPane infoTextPane;

	protected javax.swing.JLabel jLabel1;
	protected javax.swing.JLabel jLabel2;
	protected javax.swing.JPanel jPanel1;
	protected javax.swing.JPanel jPanel2;
	protected javax.swing.JScrollPane jScrollPane1;
	protected javax.swing.JSplitPane jSplitPane2;
	protected javax.swing.JMenuItem miArchetypeEdit;
	protected javax.swing.JMenuItem miContentEdit;
	protected javax.swing.JMenuItem miSymbolSet;
	protected javax.swing.JMenuItem miToUnixFormat;
	protected javax.swing.JMenuItem miTransferToArg;
	protected javax.swing.JButton propertyButton;
	protected javax.swing.JButton renameButton;
	protected javax.swing.JButton saveButton;
	protected javax.swing.JButton saveAllButton;
	protected javax.swing.JScrollPane scArchetype;
	protected javax.swing.JScrollPane scContent;
	protected javax.swing.JToggleButton splitByHorButton;
	protected javax.swing.JToggleButton splitByVerButton;
	protected javax.swing.JButton testButton;
	protected javax.swing.JPopupMenu archetypePop;
	protected javax.swing.JEditorPane archetypeEditor;
	protected javax.swing.JPopupMenu contentPopMenu;

	protected javax.swing.JButton tranFromArchetypeButton;

	/**
	 * Set by each show method and read by the test, convert and new-argument actions.
	 */
	TlTemplateReg targetTemplateReg;
	/**
	 * Filled by showTextsOnSyntaxTagDisable: the text registration being edited and its first
	 * stored version, which save writes back; the version is null when none exists.
	 */
	TlTemplateTextReg templateTextReg_onSyntaxDisable;
	TlTemplateTextSave templateTextSave_onSyntaxDisable;

	/**
	 * A single argument pane reused for every selected argument; showSelectedArg rebinds it
	 * instead of creating a new one.
	 */
	final TemplateArgsPane templateArgsPane = new TemplateArgsPane(false);

	protected javax.swing.JPanel textEditPane;

}
