/*
 * Runs a modal editor for file-table metadata. The left side is a tree of directories and file
 * tables; the right side holds a name field, a file-format combo box, save, cancel and compile
 * buttons, and a card area for a text-format or Excel-format sub-panel. Opening or creating a
 * table passes a MetaFileTable to load, which turns it into a Meta_FileTableDataModel and binds it
 * through one CompObjBinder that every handler reads. The combo box sets the file-type code on the
 * bound model and chooses the visible card, while the binder's aux hooks keep the sub-panels in
 * step on load and save. Compile generates Java source from the bound model and opens it in an
 * editor whose apply action publishes it through the data client.
 */
package com.dormelio.studio.meta.file.gui;

import com.dormelio.api.pub.Ret;
import com.dormelio.db.meta.file.model.Meta_FileTableDataModel;
import com.dormelio.db.meta.po.MetaFileTable;
import com.dormelio.pub.gui.I_TextEditor;
import com.dormelio.pub.gui.TextEditPanel;
import com.dormelio.pub.gui.WfTreeCellRender;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.gui.util.CompObjBinder;
import com.dormelio.pub.gui.util.I_DataBinderAux;
import com.dormelio.pub.pif.I_Validatable;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.meta.file.Meta_FileTableMakeSource;
import com.dormelio.studio.meta.file.gui.MF_FileTableDirTreeModel.FileTableDirTreeNodeType;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

/**
 * Swing panel that is also the dialog's content pane: construction builds the widgets, sets the
 * tree renderer and shows the first format card, and work() fills the tree and opens the dialog.
 */
public class MF_FileFormatPanel extends JPanel{
	
	final static Log log = LogFactory.getLog();
	final BStudioApp app = BstudioGlobal.getApp();
	
	/**
	 * Tree model with a branch root; work() fills it via loadAll, and delete, save and the
	 * duplicate-name check in miNewMeta all go through it.
	 */
	private final MF_FileTableDirTreeModel model = new MF_FileTableDirTreeModel(new WfTreeNode(
			WfTreeNode.TreeNodeType.Branch, "元数据(文件表)-目录", Wftool.getIcon("flow.gif", Const.WfIconType.Toolbar)));

	/**
	 * Each sub-panel is created on the first selection of its format and then kept, registered
	 * once in the CardLayout under the name later used to show it.
	 */
	MF_TextFormatPanel textFormatPanel = null;
	MF_ExcelFormatPanel excelFormatPanel = null;
	
	/**
	 * Creates new form MF_FileFormatPanel
	 */
	public MF_FileFormatPanel() {
		// Order matters: the widgets must exist before wfinit sets the renderer, and the
		// null-event call shows the text card because the combo's first item is selected by
		// default; binder is still null here, so no model is touched.
		initComponents();
		wfinit();
		fileTypeBoxActionPerformed(null);
		
	}

	/**
	 * Discards unsaved edits by reloading every bound widget from the bound object; before the
	 * first load there is nothing to reload.
	 */
	private void cancelButtonActionPerformed(ActionEvent evt) {                                             
		if (binder != null){
			binder.loadAll();
		}
	}                                            

	/**
	 * Maps the combo selection to a card: it creates and registers the matching sub-panel if
	 * needed and, when a model is bound, stamps its file type, lets it check its per-type data
	 * model and rebinds the sub-panel to that data model. For the binary item neither branch runs,
	 * so no type is set and the card last shown stays visible. Example: choosing Excel with a
	 * bound model sets type 3, rebinds excelFormatPanel to getExcelDataModel() and shows card
	 * excelFormatPanel.
	 */
	private void fileTypeBoxActionPerformed(ActionEvent evt) {                                            
		
		if (this.fileTypeBox.getSelectedItem().equals("文本文件")){
			if (textFormatPanel == null){
				textFormatPanel = new MF_TextFormatPanel();
				formatContainer.add(textFormatPanel, "textFormatPanel");

			}
			if (binder != null){
				Meta_FileTableDataModel m = (Meta_FileTableDataModel) binder.getBindedObj();
				m.setFileType(1);
				// The check runs after the type is set and before the data model is fetched for
				// rebinding, so the sub-panel gets the model as it stands after the check.
				m.checkFileDataModel();
				textFormatPanel.rebind(m.getTextDataModel());
			}
			// The name passed to show must equal the constraint used in add above; CardLayout
			// ignores an unknown name and leaves the current card showing.
			CardLayout cl = (CardLayout)(this.formatContainer.getLayout());
			cl.show(formatContainer, "textFormatPanel");

		}else if (this.fileTypeBox.getSelectedItem().equals("Excel文件")){
			if (excelFormatPanel == null){
				excelFormatPanel = new MF_ExcelFormatPanel();
				formatContainer.add(excelFormatPanel, "excelFormatPanel");

			}
			if (binder != null){
				Meta_FileTableDataModel m = (Meta_FileTableDataModel) binder.getBindedObj();
				m.setFileType(3);
				m.checkFileDataModel();
				excelFormatPanel.rebind(m.getExcelDataModel());
			}
			CardLayout cl = (CardLayout)(this.formatContainer.getLayout());
			cl.show(formatContainer, "excelFormatPanel");

		}
	}                                           

	/**
	 * Lays out a split pane with the tree on the left (divider at 150 px, 3 px wide) and, on the
	 * right, a top row with name, format and toolbar above the CardLayout area.
	 */
	private void initComponents() {

		jtreePop = new JPopupMenu();
		miNewMeta = new JMenuItem();
		miDeleteMeta = new JMenuItem();
		jSplitPane1 = new JSplitPane();
		jScrollPane1 = new JScrollPane();
		jtree = new JXTree();
		jPanel2 = new JPanel();
		jPanel1 = new JPanel();
		jLabel2 = new JLabel();
		fileTableNameField = new JTextField();
		jLabel1 = new JLabel();
		fileTypeBox = new JComboBox<>();
		jToolBar1 = new JToolBar();
		saveButton = new JButton();
		cancelButton = new JButton();
		makeButton = new JButton();
		formatContainer = new JPanel();

		// Menu texts come from the Bundle resource; a missing key throws MissingResourceException
		// while the panel is being built.
		java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/dormelio/studio/meta/file/gui/Bundle"); // NOI18N
		miNewMeta.setText(bundle.getString("MF_FileFormatPanel.miNewMeta.text_1")); // NOI18N
		miNewMeta.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				miNewMetaActionPerformed(evt);
			}
		});
		jtreePop.add(miNewMeta);

		miDeleteMeta.setText(bundle.getString("MF_FileFormatPanel.miDeleteMeta.text_1")); // NOI18N
		miDeleteMeta.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				miDeleteMetaActionPerformed(evt);
			}
		});
		jtreePop.add(miDeleteMeta);

		setLayout(new BorderLayout());

		jSplitPane1.setDividerLocation(150);
		jSplitPane1.setDividerSize(3);

		jtree.setModel(model);
		// The popup's handlers read jtree.getSelectionPath(), not the click point, so they act on
		// whichever node is selected.
		jtree.setComponentPopupMenu(jtreePop);
		jtree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				jtreeMouseClicked(evt);
			}
		});
		jtree.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent evt) {
				jtreeMouseMoved(evt);
			}
		});
		jScrollPane1.setViewportView(jtree);

		jSplitPane1.setLeftComponent(jScrollPane1);

		jPanel2.setLayout(new BorderLayout());

		jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));

		jLabel2.setText("元数据名:");
		jPanel1.add(jLabel2);

		// Read-only here: the name is set when a table is created and is only shown, through the
		// binder binding on fileTableMetaName.
		fileTableNameField.setEditable(false);
		fileTableNameField.setPreferredSize(new Dimension(240, 21));
		jPanel1.add(fileTableNameField);

		jLabel1.setText("文件格式:");
		jPanel1.add(jLabel1);

		// These item strings are also the keys that every handler compares with equals and passes
		// to setSelectedItem, so renaming one here means renaming it everywhere.
		fileTypeBox.setModel(new DefaultComboBoxModel<>(new String[] { "文本文件", "Excel文件", "二进制文件" }));
		fileTypeBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				fileTypeBoxActionPerformed(evt);
			}
		});
		jPanel1.add(fileTypeBox);

		saveButton.setText("保存");
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveButtonActionPerformed(evt);
			}
		});
		jToolBar1.add(saveButton);

		cancelButton.setText("取消");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});
		jToolBar1.add(cancelButton);

		makeButton.setText("编译");
		makeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				makeButtonActionPerformed(evt);
			}
		});
		jToolBar1.add(makeButton);

		jPanel1.add(jToolBar1);

		jPanel2.add(jPanel1, BorderLayout.NORTH);

		// Cards are added later by fileTypeBoxActionPerformed, not here.
		formatContainer.setLayout(new CardLayout());
		jPanel2.add(formatContainer, BorderLayout.CENTER);

		jSplitPane1.setRightComponent(jPanel2);

		add(jSplitPane1, BorderLayout.CENTER);
	}                       

	/**
	 * Opens a table only on a left double-click; the selected node must carry FileTable in its
	 * client property, and its user object is the table name used to fetch the stored record.
	 */
	private void jtreeMouseClicked(MouseEvent evt) {                                   
		if (SwingUtilities.isLeftMouseButton(evt)) {
			if (evt.getClickCount() > 1) {

				TreePath tp = jtree.getSelectionPath();
				if (tp == null)
					return;
				WfTreeNode tn = (WfTreeNode) tp.getLastPathComponent();

				Object nt = tn.getClientProperty("FileTableDirTreeNodeType");

				if (!FileTableDirTreeNodeType.FileTable.equals(nt))
					return;

				String fileTableName = (String) tn.getUserObject();

				MetaFileTable ft = MF_FileTableDirTreeModel.getPojo(fileTableName,true);
				load(ft);
			}
		}
	}                                  
	
	/**
	 * One binder is reused for every table: it is null until the first load and is then rebound in
	 * place, so the aux hooks and the name-field binding stay installed.
	 */
	CompObjBinder<Meta_FileTableDataModel> binder;
	
	/**
	 * Converts the record to a data model, preselects the combo for its type (any code other than
	 * 3 falls back to text), then binds it.
	 */
	private void load(MetaFileTable pojo) {
		Meta_FileTableDataModel m = Meta_FileTableDataModel.fromPojo(pojo);
		if (m != null){
			switch(m.getFileType()){
			case 3:
				// setSelectedItem fires the combo's action listener, so fileTypeBoxActionPerformed
				// runs here against whatever object the binder held before this load; on the first
				// load binder is null and nothing is stamped.
				this.fileTypeBox.setSelectedItem("Excel文件");
				break;
			case 1:
			default:
				this.fileTypeBox.setSelectedItem("文本文件");				
			}
		}
		
		// First load: the aux is set before loadAll, so it is already in place for that first
		// load.
		if (binder == null){
			binder = new CompObjBinder<Meta_FileTableDataModel>(m);
			binder.bind("fileTableMetaName", this.fileTableNameField);
			
			I_DataBinderAux<Meta_FileTableDataModel> aux = new I_DataBinderAux<Meta_FileTableDataModel>(){

				@Override
				public void loaderAux(Meta_FileTableDataModel v) {
					switch(v.getFileType()){
					case 2:
						fileTypeBox.setSelectedItem("二进制文件");
						fileTypeBoxActionPerformed(null);
						break;
					case 1:
						fileTypeBox.setSelectedItem("文本文件");
						fileTypeBoxActionPerformed(null);
						textFormatPanel.rebind(v.getTextDataModel());
						break;
					case 3:
						fileTypeBox.setSelectedItem("Excel文件");
						fileTypeBoxActionPerformed(null);
						excelFormatPanel.rebind(v.getExcelDataModel());
						break;
					default:
						throw new RuntimeException("错误的文件类型:"+v.getFileType());
					}
				}

				@Override
				public void saverAux(Meta_FileTableDataModel v) {
					switch(v.getFileType()){
					case 2:
						break;
					case 1:
						textFormatPanel.binder.saveAll();
						break;
					case 3:
						excelFormatPanel.binder.saveAll();
						break;
					default:
						throw new RuntimeException("错误的文件类型:"+v.getFileType());
					}
					
				}

				// Always true, so this aux never vetoes a save.
				public boolean isSavable() {
					return true;
				}
				
			};
			
			binder.setDataBinderAux(aux);
			binder.loadAll();
		}
		else{
			binder.rebind(m,true);
		}
		
	}
	/**
	 * Needs a bound model. It generates parser source with Meta_FileTableMakeSource; on a failed
	 * Ret it shows the error info, otherwise it opens the source in a TextEditPanel (bounds from
	 * getCenterBounds(900, 600)) whose apply callback publishes the edited text.
	 */
	private void makeButtonActionPerformed(ActionEvent evt) {                                           
		if ((binder != null) && (binder.getBindedObj() != null)){
		
			final BStudioApp app = BstudioGlobal.getApp();
	    	final Meta_FileTableDataModel model = (Meta_FileTableDataModel) binder.getBindedObj();
	    	
			final String wholeClassName = model.getWholeClassName();
			
			Meta_FileTableMakeSource m = new Meta_FileTableMakeSource(model);
			Ret ret = new Ret();
			String parserSource  = m.action(ret);
			
			if (ret.isRetSuccess()){
				I_TextEditor apply = new I_TextEditor() {

					@Override
					public Ret applyPerfermed(String text) {
						StringBuffer errInfo = new StringBuffer();
						boolean b = app.checkDClientReady();
						if (!b){
							return Ret.getFailureRet("数据代理未就绪.");
						}
						
						int i = app.getDclientApi().makeDeClass(
								Toolfunc.getPackageNameFromWholeName(wholeClassName),
								Toolfunc.getSimpleClassName(wholeClassName, ""),
								text, errInfo);
						

						if (Ret.isRetSuccess(i)){
							return Ret.getSuccessRet("元数据-（文件表）(%s)发布成功:%s.",
									wholeClassName, errInfo.toString());
						}
						else{
							return Ret.getFailureRet("元数据-（文件表）发布失败:%s.", errInfo.toString());
						}
					}

					@Override
					public void cancelPerfermed() {
					}

					@Override
					public void editorReSelected(String newEditor) {
						app.getBStudioConfig().saveExternalEditor(newEditor);
					}

				};
				TextEditPanel p = new TextEditPanel(apply, Wftool.getIcon("upload.gif", Const.WfIconType.Toolbar), "发布", app.getBStudioConfigBean().externalEditor);
				p.setText(parserSource);
				p.work(app.getMainFrame(), String.format("文件表脚本:%s",wholeClassName), "java",false,app.getCenterBounds(900, 600));

			}
			else{
				Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "生成文件表脚本失败:%s.", ret.getInfoString());
			}
			
		}
		else{
			Wftool.messageDialog(false, "尚未建立元数据(文件表)");
		}
	}                                          

	/**
	 * Acts only when the selected node is a file table and only after the user confirms; on
	 * success the parent path is expanded so the tree stays open around the removed entry.
	 */
	private void miDeleteMetaActionPerformed(ActionEvent evt) {                                             
		new StringBuffer();

		TreePath tp = jtree.getSelectionPath();
		if (tp == null)
			return;
		WfTreeNode tn = (WfTreeNode) tp.getLastPathComponent();

		FileTableDirTreeNodeType nt = (FileTableDirTreeNodeType) tn
				.getClientProperty("FileTableDirTreeNodeType");

		if (nt != FileTableDirTreeNodeType.FileTable)
			return;

		String ftName = (String) tn.getUserObject();
		boolean b = Wftool.confirmDialog("删除元数据(文件表)", "删除文件表注册:" + ftName + ", 确认吗?");

		if (b == false)
			return;

		Ret ret = model.deleteMetaFileTable(tn);
		
		if (ret.isRetSuccess()){
			jtree.expandPath(tp.getParentPath());
		}

	}

	/**
	 * Picks a default package: the configured one, the selected directory node's package property,
	 * or the package part of the selected file table's name. It then asks for a full name
	 * prefilled with that package plus a dot.
	 */
	private void miNewMetaActionPerformed(ActionEvent evt) {
		final StringBuffer errInfo = new StringBuffer();

		// 默认以组件所在包
		String pkg = BstudioGlobal.getPubConfig().defaultWfPackage;

		TreePath tp = jtree.getSelectionPath();

		if (tp != null) {
			WfTreeNode tn = (WfTreeNode) tp.getLastPathComponent();

			FileTableDirTreeNodeType nt = (FileTableDirTreeNodeType) tn
					.getClientProperty("FileTableDirTreeNodeType");

			switch (nt) {
			case Dir:
				pkg = (String) tn.getClientProperty("package");
				break;
			case FileTable:
				String flowName = (String) tn.getUserObject();
				pkg = Toolfunc.getPackageNameFromWholeName(flowName);
				break;
			default:
				break;
			}
		}

		// Empty input passes so the user can cancel; a name already in the base is rejected with a
		// message, and the dialog asks again.
		I_Validatable validate = new I_Validatable() {

			@Override
			public boolean validate(Object obj, int maxTryTimes, int times, Object... args) {
				String newName = Toolfunc.toStringX(obj, null);
				if ((newName == null) || (newName.length() == 0))
					return true;

				boolean b = model.checkFlowExistInBase(newName, errInfo);

				if (b) {

					Wftool.messageDialogFmt("提示", JOptionPane.ERROR_MESSAGE,
							"元数据(文件表) <%s> 已存在,不能创建.\n编辑该元数据(文件表)请选择打开菜单.", newName);
					return false;
				}

				return true;
			}

		};

		String defName = pkg + "." ;
		String newName = Wftool.inputDialog("新建元数据(文件表)", 3, defName, validate, 3,
				"请输入元数据(文件表)名称");
		if ((newName == null) || (newName.length() == 0))
			return;

		errInfo.setLength(0);
		// The new model is only loaded into the editor; nothing is stored until Save is pressed.
		Meta_FileTableDataModel dataModel = new Meta_FileTableDataModel();
		dataModel.setFileTableMetaName(newName);
		
		load(dataModel.getPojo());
		
		
	}

	private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {                                           
		if (binder != null){
			// The type code is taken from the combo box before saveAll, so the stored type always
			// matches the combo box: 1 text, 3 Excel, 2 binary.
			if (this.fileTypeBox.getSelectedItem().equals("文本文件")){

				Meta_FileTableDataModel m1 = (Meta_FileTableDataModel) binder.getBindedObj();
				m1.setFileType(1);

			}else if (this.fileTypeBox.getSelectedItem().equals("Excel文件")){

				Meta_FileTableDataModel m2 = (Meta_FileTableDataModel) binder.getBindedObj();
				m2.setFileType(3);
			}
			else{
				Meta_FileTableDataModel m2 = (Meta_FileTableDataModel) binder.getBindedObj();
				m2.setFileType(2);
			}

			// saveAll has to run before saveMetaFileTable so the stored object already carries the
			// edits from the widgets and the sub-panel flushed by saverAux.
			binder.saveAll();

			model.saveMetaFileTable((Meta_FileTableDataModel) binder.getBindedObj());
			// Expanding the whole tree makes a newly saved table visible under its directory.
			jtree.expandAll();
		}
	}                                          

	/**
	 * The tooltip shows the full table name for file-table nodes; the finally block sets it on
	 * every path, so hovering empty space or a directory resets it to empty.
	 */
	private void jtreeMouseMoved(MouseEvent evt) {

		String tip = "";

		TreePath tp = jtree.getPathForLocation(evt.getPoint().x, evt.getPoint().y);

		try {
			if (tp == null)
				return;

			Object comp = tp.getLastPathComponent();
			if ((comp == null) || !(comp instanceof WfTreeNode))
				return;

			WfTreeNode tn = (WfTreeNode) comp;

			FileTableDirTreeNodeType nt = (FileTableDirTreeNodeType) tn
					.getClientProperty("FileTableDirTreeNodeType");

			if (FileTableDirTreeNodeType.FileTable == nt) {
				tip = (String) tn.getUserObject();
			}
		} finally {
			jtree.setToolTipText(tip);
		}
	}

	private void wfinit(){
		WfTreeCellRender render = new WfTreeCellRender();
		// Only the leaf icon is set here; branch nodes keep whatever the renderer draws for them.
		render.setLeafIcon(Wftool.getIcon("flow.gif", Const.WfIconType.Toolbar));
		jtree.setCellRenderer(render);
	}

	JDialog dlg;
	
	/**
	 * Blocks until the modal dialog closes: the tree is loaded and expanded before setVisible, the
	 * bounds come from getCenterBounds(960, 700), and the dialog is disposed once setVisible
	 * returns.
	 */
	public void work(){
		MF_FileFormatPanel p = this;

		dlg = new JDialog(BstudioGlobal.getApp().getMainFrame(), "元数据-文本数据管理器", true);
		dlg.setBounds(BstudioGlobal.getApp().getCenterBounds(960, 700));
		dlg.setContentPane(p);
		model.loadAll();
		jtree.expandAll();
		dlg.setVisible(true);
		dlg.dispose();
	}

	// Variables declaration - do not modify
	JButton cancelButton;
	JTextField fileTableNameField;
	JComboBox fileTypeBox;
	JPanel formatContainer;
	JLabel jLabel1;
	JLabel jLabel2;
	JPanel jPanel1;
	JPanel jPanel2;
	JScrollPane jScrollPane1;
	JSplitPane jSplitPane1;
	JToolBar jToolBar1;
	JXTree jtree;
	JPopupMenu jtreePop;
	JButton makeButton;
	JMenuItem miDeleteMeta;
	JMenuItem miNewMeta;
	JButton saveButton;
	// End of variables declaration                   

}
