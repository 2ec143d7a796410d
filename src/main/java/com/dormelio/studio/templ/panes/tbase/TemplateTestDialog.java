/*
 * Implements a modal dialog that lets a tester give values to a template's arguments and see the
 * text each of the template's contents produces with them. work() fills the argument table with
 * every argument name and an empty value, lists the content names, then shows the dialog.
 * Selecting a table row loads its value into the editor pane below, and the pane's text is written
 * back to the row held in focusRow when another row is chosen or creation starts. Creation turns
 * the table into an environment map and renders each content while a persistence handle is
 * borrowed. Results are cached by content name in createdContents, and the output tab shows the
 * cached text for the selected name.
 */
package com.dormelio.studio.templ.panes.tbase;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Templtool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.templ.po.TlArgsReg;
import com.dormelio.templ.po.TlTemplateReg;
import com.dormelio.templ.po.TlTemplateTextReg;
import com.dormelio.templ.pool.CodeTemplatePool;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.JXTable;

/**
 * 模板测试界面。
 * 
 * <p>通过该界面，测试人员能够设定模板中各项参数的值，以及模板中涉及的各项代码内容；
 * 在测试人员选择的参数的支撑下，测试人员能够看到模板当前产生的代码结果。
 */
public class TemplateTestDialog extends javax.swing.JDialog 
{
	//日志对象
	static final Log log = LogFactory.getLog();	
	//测试的模板注册对象
	final TlTemplateReg templateReg;
	//代码标签列表对应的数据模型
	final DefaultListModel contentTagsListModel = new DefaultListModel();
	//创建的代码内容，以内容标签为键值，文本内容为映射对象
	final Map<String,String> createdContents = new HashMap();
	//初始聚焦的代表行。
	//该变量同时反映了修改中的参数赋值在UI中涉及到的参数名所在的表格行
	int focusRow = -1;
	/**
	 * 构造函数。
	 * @param parent 该界面所属的父界面。
	 * @param templateReg 待测试的模板注册对象。
	 */
    public TemplateTestDialog(java.awt.Frame parent, TlTemplateReg templateReg) 
    {
        // The dialog is modal, so the setVisible(true) at the end of work() blocks its caller
        // until the dialog is hidden or disposed.
        super(parent, true);
        this.templateReg = templateReg;
        
        // Builds the components, listeners and the empty two-column table model; no argument rows
        // or content names exist until work() adds them.
        initComponents();
    }
    
    private void argsTableKeyPressed(java.awt.event.KeyEvent evt) 
    {       
        // Runs on key release, after arrow or tab keys have already moved the table selection, so
        // the row that was left gets the pane text saved and the new row is loaded; releasing a
        // key on the same row writes the text back and reloads it unchanged.
        loadSelectedArgToEdit();
    }

	private void argsTableMouseClicked(java.awt.event.MouseEvent evt) {
		// Only left clicks reload the editor; other buttons leave focusRow and the pane as they
		// are.
		if (SwingUtilities.isLeftMouseButton(evt))
			loadSelectedArgToEdit();
	}

	private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// Hides rather than disposes, so the blocked setVisible(true) in work() returns while the
		// dialog's fields stay readable by the caller.
		setVisible(false);
	}
    
    //代码标签选择变化后的响应函数
    private void contentTagsListKeyReleased(java.awt.event.KeyEvent evt) {
    	// Any key release refreshes the output pane, including the arrow keys that move the list
    	// selection.
    	loadOutTextItem();
    }
    
    //代码标签选择变化后的响应函数
    private void contentTagsListMouseClicked(java.awt.event.MouseEvent evt) {
    	// Unlike the argument table, a click with any mouse button refreshes the output.
    	loadOutTextItem();
    }
    
    /**
     * 在“创建文本”按钮触发后，由该函数完成既定操作。
     * @param evt 按钮触发事件。
     */
    private void createButtonActionPerformed(java.awt.event.ActionEvent evt) {
    	// The app singleton supplies the persistence API used below. Before the environment is
    	// built, the editor pane's text is stored in the focused row's model cell, so a value
    	// typed into the pane but not yet left behind by a row change still takes part in
    	// rendering.
    	final AbstractStudioApp app = AbstractStudioApp.getApp();    	
    	//环境参数集合新建
		Map<String, Object> env = new HashMap();
		//获取参数表格(先写回正在编辑的参数值)
		if (focusRow != -1)
			argsTable.getModel().setValueAt(argValuePane.getText(), argsTable.convertRowIndexToModel(focusRow), 1);
		// Rows are read in model order, whatever the view's sort; column 0 gives the name and
		// column 1 the text value, which is still the empty string for any argument never edited.
		DefaultTableModel  tm = getArgTableModel();
		//为环境参数注入
		for (int row=0; row<tm.getRowCount(); row++)
			Templtool.putVelocityEnvArg(
				templateReg, (String)tm.getValueAt(row, 0), 
				(String)tm.getValueAt(row, 1), env);    	
		//模板执行中产生的错误信息存储对象
		StringBuffer errInfo = new StringBuffer();
		//重置错误缓冲区
		errInfo.setLength(0);
		//清空原有的内容标签
		contentTagsListModel.clear();
		//清空原有的内容
		createdContents.clear();		
		//获取 PersistClientApi 对象
    	PersistClientApi psApi = app.getPersistClientApi();
    	//确保 PersistClientApi 已经准备完毕
    	assert psApi!=null && psApi.isReady();
		//申请数据库连接
		Ret ret = new Ret();
		// A handle of zero or less means the request failed. The failure is logged and no output
		// is generated.
		int handle = psApi.getHandle("bca", ret);
		// The tag list and the cache were cleared before this request, so after a failed request
		// the output tab has no names and the argument tab stays selected.
		if (handle <= 0){
			//记录连接申请失败的错误
			log.error(ret.getInfoString());
			return;
		}
		
		//循环产生各个代码代码
		for (TlTemplateTextReg treg : templateReg.getContents().values()){
			//初始化 treg 的saves属性集
			if (treg.getTextSaves().isEmpty())
				Templtool.loadContentSaves(treg, psApi, handle);
			//获取文本
			String content = treg.getContentText();
			// The saves of a content are loaded through the borrowed handle only while its set is
			// still empty, so later runs reuse what an earlier run loaded. A content whose text is
			// null is skipped before its name is added, so it drops out of the tag list and the
			// cache for this run even though work() listed it.
			if (content == null){
				log.error("内容<%s>的文本为空。无法创建输出。", new Object[]{treg.getContentName()});
				continue;
			}
			//创建输出
			String out = Templtool.createCodeByTemplate(content, env, errInfo);
			//将当前内容记录的内容标签集合中
			contentTagsListModel.addElement(treg.getContentName());
			//将输出结果存入存储区
			createdContents.put(treg.getContentName(), out);
		}
		//释放数据库连接
		psApi.freeHandle(handle, ret);
		//在模板使用缓存区中记录引用情况
		CodeTemplatePool.getPool().regTemplateUsing(
				templateReg.getTemplId(), getClass(), "test");
		//如果错误缓冲区不为空，显示差错信息
		if (errInfo.length() != 0){
			// errInfo is one buffer shared by every createCodeByTemplate call in the loop, so
			// messages from all contents appear together in one dialog after the handle is freed;
			// output of a content that reported errors is still cached and listed.
			String err = "错误信息：\n" + errInfo.toString();
			Wftool.messageDialog("错误", 
					0, err);
		}
		//切换到输出文本页
		tabPane.setSelectedComponent(outTextPanel);		
		//默认选中第一个标签，进而显示其文本内容
		if (contentTagsListModel.getSize() != 0)
			contentTagsList.setSelectedIndex(0);
		//直接装载显示选中标签的文本
		loadOutTextItem();
	}
	
	/**
	 * Discards what was typed into the pane since the row was selected, putting back the value the
	 * table holds: the one last written back on a row change or creation, or empty for an
	 * untouched argument.
	 */
	private void defaultButtonActionPerformed(java.awt.event.ActionEvent evt) {
		if (focusRow == -1)
			return;
		// Reads through the view row, the same way loadSelectedArgToEdit fills the pane.
		argValuePane.setText((String)argsTable.getValueAt(focusRow, 1));
	}
	
	//获取参数表的模型
	DefaultTableModel getArgTableModel(){
		// The cast holds because initComponents installs a DefaultTableModel subclass on
		// argsTable.
		return (DefaultTableModel)argsTable.getModel();
	}
    
    /**
     * Lays out a toolbar at the top with the create and close buttons, and a tab pane with tabs at
     * the bottom: argument entry first, then output.
     */
    private void initComponents() {
        popOutput = new javax.swing.JPopupMenu();
        miOutToFile = new javax.swing.JMenuItem();
        jToolBar1 = new javax.swing.JToolBar();
        createButton = new javax.swing.JButton();
        closeButton = new javax.swing.JButton();
        tabPane = new javax.swing.JTabbedPane();
        setArgValuesPanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        argsTable = new JXTable();
        jPanel3 = new javax.swing.JPanel();
        selectSolutionButton = new javax.swing.JButton();
        saveSolutionButton = new javax.swing.JButton();
        saveSolutionAsButton = new javax.swing.JButton();
        deleteSolutionButton = new javax.swing.JButton();
        jPanel4 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        argNameField = new javax.swing.JTextField();
        jScrollPane2 = new javax.swing.JScrollPane();
        argValuePane = new javax.swing.JEditorPane();
        defaultButton = new javax.swing.JButton();
        outTextPanel = new javax.swing.JPanel();
        jScrollPane3 = new javax.swing.JScrollPane();
        contentTagsList = new JXList();
        jScrollPane4 = new javax.swing.JScrollPane();
        outputTextPane = new javax.swing.JEditorPane();

        miOutToFile.setText("输出到文件....");
        miOutToFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miOutToFileActionPerformed(evt);
            }
        });
        popOutput.add(miOutToFile);

        // Closing from the title bar disposes the window, while the close button only hides it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        createButton.setText("创建文本");
        createButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                createButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(createButton);

        closeButton.setText("关闭");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(closeButton);

        getContentPane().add(jToolBar1, java.awt.BorderLayout.PAGE_START);
        tabPane.setTabPlacement(javax.swing.SwingConstants.BOTTOM);

        setArgValuesPanel.setLayout(new java.awt.BorderLayout());
        // The model starts with zero rows; work() appends one row per argument.
        argsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                
            },
            new String [] {
                "参数名称", "参数值"
            }
        ) {
            // Both columns report String, which matches the String casts used wherever cells are
            // read.
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean [] {
                false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            // Both columns are read-only to the table's own editing. Values change only through
            // the editor pane below, which loadSelectedArgToEdit writes back into the model.
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // Listening on release means the JTable has already applied an arrow key's selection move
        // when the handler asks for the selected row.
        argsTable.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                argsTableKeyPressed(evt);
            }
        });
        argsTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                argsTableMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(argsTable);

        setArgValuesPanel.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        selectSolutionButton.setText("选择方案");

        saveSolutionButton.setText("保存方案");

        saveSolutionAsButton.setText("方案另存");

        deleteSolutionButton.setText("删除方案");

        // Stacks the four solution buttons in one column starting 25 pixels from the top, with the
        // first two stretched to a shared width.
        org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                        .add(selectSolutionButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 32767)
                        .add(saveSolutionButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 32767))
                    .add(saveSolutionAsButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 32767)
                    .add(deleteSolutionButton))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .add(25, 25, 25)
                .add(selectSolutionButton)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(saveSolutionButton)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(saveSolutionAsButton)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(deleteSolutionButton)
                .addContainerGap(45, Short.MAX_VALUE))
        );
        setArgValuesPanel.add(jPanel3, java.awt.BorderLayout.EAST);

        // Only the height of 100 matters here; in the SOUTH slot BorderLayout takes the width from
        // the panel.
        jPanel4.setPreferredSize(new java.awt.Dimension(0, 100));
        jLabel1.setText("参数名：");

        jLabel2.setText("参数值：");

        // Display only; argument names come from the table and cannot be changed in this dialog.
        argNameField.setEditable(false);
        argNameField.setText("");

        jScrollPane2.setViewportView(argValuePane);

        defaultButton.setText("恢复");
        defaultButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                defaultButtonActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel4Layout = new org.jdesktop.layout.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel4Layout.createSequentialGroup()
                        .add(jLabel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 59, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(argNameField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 381, Short.MAX_VALUE))
                    .add(jPanel4Layout.createSequentialGroup()
                        .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                            .add(jLabel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(defaultButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jScrollPane2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 381, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(argNameField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel1))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jPanel4Layout.createSequentialGroup()
                        .add(jLabel2)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 26, Short.MAX_VALUE)
                        .add(defaultButton))
                    .add(jScrollPane2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 64, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        setArgValuesPanel.add(jPanel4, java.awt.BorderLayout.SOUTH);

        tabPane.addTab("参数赋值", setArgValuesPanel);

        outTextPanel.setLayout(new java.awt.BorderLayout());
        jScrollPane3.setPreferredSize(new java.awt.Dimension(100, 50));
        // The list shares contentTagsListModel with work() and createButtonActionPerformed, so
        // clearing and refilling that model updates the list directly.
        contentTagsList.setModel(contentTagsListModel);
        contentTagsList.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                contentTagsListKeyReleased(evt);
            }
        });
        contentTagsList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                contentTagsListMouseClicked(evt);
            }
        });
        jScrollPane3.setViewportView(contentTagsList);

        outTextPanel.add(jScrollPane3, java.awt.BorderLayout.WEST);

        // Saving to a file is reached only through this popup menu on the output pane.
        outputTextPane.setComponentPopupMenu(popOutput);
        jScrollPane4.setViewportView(outputTextPane);

        outTextPanel.add(jScrollPane4, java.awt.BorderLayout.CENTER);

        tabPane.addTab("目标文本", outTextPanel);

        getContentPane().add(tabPane, java.awt.BorderLayout.CENTER);

        // Sizes the dialog to the preferred sizes set above, such as the 100-pixel editor strip
        // and the narrow tag list.
        pack();
    }

    //装载编辑框待显示的编辑项
	void loadOutTextItem() {
		//将当前选定内容显示到编辑框中
		String contentName = (String) contentTagsList.getSelectedValue();
		// With nothing selected, for instance when creation produced no names, the pane is cleared
		// instead of keeping text from an earlier selection.
		if (contentName == null) {
			outputTextPane.setText("");
			return;
		}
		// Shows the text cached by the last creation; names listed by work() have no entry in the
		// cache until creation has run.
		outputTextPane.setText(createdContents.get(contentName));
	}
	
	//装载当前选中的参数名称、参数值到编辑组件
	void loadSelectedArgToEdit(){
		//在参数表中change之前聚焦项为当前聚焦的表格行
		if (focusRow != -1)			
			argsTable.getModel().setValueAt(argValuePane.getText(), argsTable.convertRowIndexToModel(focusRow), 1);
		//更新聚焦表格行
		focusRow = argsTable.getSelectedRow();
		// The old row's text was written back before focusRow was replaced, and that order
		// matters: swapping the steps would store it under the new row. With no selection focusRow
		// becomes -1, both editors clear, and the next call skips the write-back.
		if (focusRow == -1){
			argNameField.setText("");
			argValuePane.setText("");
			return;
		}
		// focusRow is a view row of the JXTable. Reads go through the table; the write-back goes to
		// the model (JXTable refuses setValueAt on read-only cells) at the converted row.
		argNameField.setText((String)argsTable.getValueAt(focusRow, 0));
		// Example: selecting row 2 after row 0 first stores the pane text as row 0's value, then
		// shows row 2's name and stored value, which is empty if row 2 was never edited.
		argValuePane.setText((String)argsTable.getValueAt(focusRow, 1));
	}

	private void miOutToFileActionPerformed(java.awt.event.ActionEvent evt) {
		// A relative path, resolved against the working directory of the process.
		File initDir = new File("./out/templ");
		try {
			JFileChooser fc = new JFileChooser(initDir);
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			// 弹出文件选择对话框
			if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
				return;
			// 获取文件名或者目录名
			File f = fc.getSelectedFile();
			// Writes the pane's current text, so changes typed into the output pane after creation
			// are saved as well.
			if (f != null) {
				String locatedFileName = f.getAbsolutePath();
				Filetool.saveStringToTextFile(locatedFileName, outputTextPane.getText());
			}
		} catch (Exception ex) {
			// Any failure from the chooser or the write is only logged; no message is shown to the
			// user.
			log.error("%s : %s", new Object[]{ex.getClass().getName(), ex.getMessage()});
		}
	}
	
	//逻辑工作函数
	public void work(){
		//装载当前模板注册对象拥有的参数名称列表
		for (TlArgsReg arg : templateReg.getArgs().values())
			getArgTableModel().addRow(new String[]{arg.getArgName(), ""});
		//装载内容标签名称列表
		for (TlTemplateTextReg arg : templateReg.getContents().values())
			contentTagsListModel.addElement(arg.getContentName());
		
		//显示待展示的编辑对话框
		setVisible(true);
	}
	
    // Variables declaration - do not modify
    javax.swing.JTextField argNameField;
    /**
     * Each component field is assigned once in initComponents, which the constructor calls.
     */
    javax.swing.JEditorPane argValuePane;
    /**
     * A JXTable, so view rows may differ from model rows; writes to argument values go through
     * convertRowIndexToModel.
     */
    JXTable argsTable;
    javax.swing.JButton closeButton;
    JXList contentTagsList;
    javax.swing.JButton createButton;
    javax.swing.JButton defaultButton;
    javax.swing.JButton deleteSolutionButton;
    javax.swing.JLabel jLabel1;
    javax.swing.JLabel jLabel2;
    javax.swing.JPanel jPanel3;
    javax.swing.JPanel jPanel4;
    javax.swing.JScrollPane jScrollPane1;
    javax.swing.JScrollPane jScrollPane2;
    javax.swing.JScrollPane jScrollPane3;
    javax.swing.JScrollPane jScrollPane4;
    javax.swing.JToolBar jToolBar1;
    javax.swing.JMenuItem miOutToFile;
    javax.swing.JPanel outTextPanel;
    javax.swing.JEditorPane outputTextPane;
    javax.swing.JPopupMenu popOutput;
    javax.swing.JButton saveSolutionAsButton;
    javax.swing.JButton saveSolutionButton;
    javax.swing.JButton selectSolutionButton;
    javax.swing.JPanel setArgValuesPanel;
    javax.swing.JTabbedPane tabPane;
    // End of variables declaration
}
