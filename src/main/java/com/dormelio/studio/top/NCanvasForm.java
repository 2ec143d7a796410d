/*
 * Builds the studio's flow-design panel: one shared JPanel with a row of toolbars across the north
 * edge and the dock form's root window in the centre. Toolbar handlers act on whichever flow model
 * or flow build the shared BstudioGlobal and BStudioApp state marks as active. They cover
 * creating, saving, compiling, uploading and running flows, adding canvas pages, aligning nodes,
 * and switching draw and canvas modes. Upload reuses the save handler, passing state through the
 * messageOnSuccess and saveSuccess fields. The back, forward and recent-flow controls reopen flows
 * in the active model, and public setters at the end expose the back/forward buttons' enabled
 * state and tips.
 */
package com.dormelio.studio.top;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.kernel.classic.FlowSerialUnitNt_classic;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.pif.I_Validatable;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Ostool;
import com.dormelio.pub.tools.ProgressbarWindow;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.studio.act.debug.InArgsValueOnDebugDialog;
import com.dormelio.studio.act.draw.BcaDrawUtils;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.flow.canvas.FlowCanvas;
import com.dormelio.studio.tools.BstudioConst;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.studio.tools.FlowNavigator;
import com.dormelio.studio.tools.Maketool;
import com.dormelio.studio.top.flow.FlowDirForm;
import com.dormelio.studio.top.flow.FlowDirTreeNodeType;
import com.dormelio.studio.top.flow.FlowModel;
import com.dormelio.studio.top.flow.I_FlowCanvasContainer;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

/**
<pre>
设计表单
包含了流程窗口容器.
</pre>
 */
public class NCanvasForm	extends JPanel
							implements I_NavigateForm
{
	/**
	 * The single instance is created eagerly when the class initialises. Its constructor calls
	 * BStudioApp.getApp() and drives the app's progress bar, so the application object must
	 * already exist the first time anything touches this class.
	 */
	private static final NCanvasForm inst=new NCanvasForm();
	
	final BStudioApp app;										//应用实例引用, 构造时赋值.
	final Log log = LogFactory.getLog();

	/**
	 * Instance field initialisers run before the constructor body, so this model is ready when
	 * initComponents builds the recent-flow combo box on top of it.
	 */
	final RecentFlowBoxModel recentFlowModel = RecentFlowBoxModel.getInst();//最近文档下拉框模型

	/**
	 * Returns the eagerly built singleton; because the constructor is private, every caller shares
	 * the same form and toolbar state.
	 */
	public static NCanvasForm getInst()
	{
		return(inst);
	}

	/**保存成功标记, 由保存方法设置.*/
	private boolean saveSuccess=false;
	/**编译成功标记, 由编译方法设置.*/
	private boolean makeSuccess=false;

	/**
	 * Gives outside callers a way to save the active flow through the same path as the save
	 * button. The null event is never read by the handler, and a success dialog still appears
	 * unless messageOnSuccess was cleared beforehand.
	 */
	public void saveCurrentFlow()
	{
		this.saveButtonActionPerformed(null);
	}

	private void compareScripts(WfFlowBuildRt fb)
	{
		FlowScriptTool tool  = new FlowScriptTool(fb);
		try{
			String s=tool.createFlowScript();
			Filetool.saveStringToTextFile("temp\\newScript.java",s);

			fb.createFlowScript();
			Filetool.saveStringToTextFile("temp\\oldScript.java",fb.getScript());

			Ostool.runShell(true,".",Long.MAX_VALUE,null, new StringBuffer(), log,
				new String[]{
					"F:\\sd\\wintools\\Beyond Compare\\Beyond Compare 2\\BC2.exe",
					"temp\\newScript.java",
					"temp\\oldScript.java"});

		} catch (Exception ex)
		{
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
		}
	}

	private NCanvasForm()
	{
		// Each incValue call advances the application's progress bar by one step with a status
		// text, so construction progress shows while the studio loads.
		app = BStudioApp.getApp();
		app.getBar().incValue("初始化建模容器",1);
        
		// initComponents places the toolbar panel in the NORTH slot of a BorderLayout; the dock
		// root window added next fills CENTER, so these two calls must stay in this order.
		initComponents();

		app.getBar().incValue("装载流程画板",1);
		add(NCanvasDockForm.getInst().getRootWindow(),BorderLayout.CENTER);

		// The import and export buttons are built by initComponents but hidden here, so they take
		// no space on the toolbar.
		expButton.setVisible(false);
		impButton.setVisible(false);

		app.getBar().incValue("装载流程导航工具",1);
		FlowNavigator nav = FlowNavigator.getInst();
		// Hands this form to the navigator singleton, which receives it as an I_NavigateForm.
		nav.setNavigateForm(this);

		// Clears the texts that initComponents loaded from the bundle or set directly, leaving the
		// navigation buttons icon-only.
		backwardButton.setText("");
		forwardButton.setText("");
		recentFlowModel.setComponent(recentFlowBox);
		// Starts the editable combo empty. If this selection fires an item event, the blank-text
		// check in recentFlowBoxItemStateChanged turns it into a no-op, so no flow is opened
		// during construction.
		recentFlowBox.setSelectedItem("");

	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        // Creates the widgets, wires each one's listener to a private handler below, and stacks
        // the flow, navigation, draw, layout and debug toolbars plus the mode combo into
        // toolbarPanel in that left-to-right order.
        buttonGroup1 = new javax.swing.ButtonGroup();
        toolbarPanel = new javax.swing.JPanel();
        flowToolbar = new javax.swing.JToolBar();
        newFlowButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        compileButton = new javax.swing.JButton();
        uploadButton = new javax.swing.JButton();
        impButton = new javax.swing.JButton();
        expButton = new javax.swing.JButton();
        navigateToolbar = new javax.swing.JToolBar();
        backwardButton = new javax.swing.JButton();
        forwardButton = new javax.swing.JButton();
        // The recent-flow combo is built on the shared RecentFlowBoxModel instead of a default
        // model, so its entries come from that model.
        recentFlowBox = new javax.swing.JComboBox(recentFlowModel);
        drawToolbar = new javax.swing.JToolBar();
        selectButton = new javax.swing.JToggleButton();
        connectButton = new javax.swing.JToggleButton();
        drawLabelButton = new javax.swing.JToggleButton();
        newPageButton = new javax.swing.JButton();
        layoutToolbar = new javax.swing.JToolBar();
        alignHorizontalButton = new javax.swing.JButton();
        alignVerticalButton = new javax.swing.JButton();
        spreadHorizontalButton = new javax.swing.JButton();
        spreadVerticalButton = new javax.swing.JButton();
        debugToolbar = new javax.swing.JToolBar();
        runButton = new javax.swing.JButton();
        canvasModeBox = new javax.swing.JComboBox();

        setLayout(new java.awt.BorderLayout());

        // FlowLayout LEFT with zero horizontal and vertical gaps packs the toolbars flush against
        // each other from the left edge.
        toolbarPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        flowToolbar.setRollover(true);

        newFlowButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dormelio/studio/images/toolbar/new.gif")));
        newFlowButton.setToolTipText("\u65b0\u5efa\u4e00\u4e2a\u6d41\u7a0b");
        newFlowButton.setFocusable(false);
        newFlowButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        newFlowButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        newFlowButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newFlowButtonActionPerformed(evt);
            }
        });

        flowToolbar.add(newFlowButton);

        saveButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dormelio/studio/images/toolbar/save.gif")));
        saveButton.setToolTipText("\u4fdd\u5b58\u5f53\u524d\u6d41\u7a0b");
        saveButton.setFocusable(false);
        saveButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        saveButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        flowToolbar.add(saveButton);

        compileButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dormelio/studio/images/toolbar/make.gif")));
        compileButton.setToolTipText("\u7f16\u8bd1\u5f53\u524d\u6d41\u7a0b");
        compileButton.setFocusable(false);
        compileButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        compileButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        compileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                compileButtonActionPerformed(evt);
            }
        });

        flowToolbar.add(compileButton);

        uploadButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dormelio/studio/images/toolbar/upload.gif")));
        uploadButton.setToolTipText("\u7f16\u8bd1\u6d41\u7a0b\u5e76\u4e0a\u8f7d\u5230\u5f15\u64ce");
        uploadButton.setFocusable(false);
        uploadButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        uploadButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        uploadButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                uploadButtonActionPerformed(evt);
            }
        });

        flowToolbar.add(uploadButton);

        // Texts for the import, export and back buttons come from this resource bundle; a missing
        // key would make getString throw during construction.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/dormelio/studio/top/Bundle"); // NOI18N
        impButton.setText(bundle.getString("NCanvasForm.impButton.text")); // NOI18N
        impButton.setFocusable(false);
        impButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        impButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // The import button gets no action listener, so clicking it does nothing even when it is
        // made visible.
        flowToolbar.add(impButton);

        expButton.setText(bundle.getString("NCanvasForm.expButton.text")); // NOI18N
        expButton.setFocusable(false);
        expButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        expButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        expButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                expButtonActionPerformed(evt);
            }
        });

        flowToolbar.add(expButton);

        toolbarPanel.add(flowToolbar);

        navigateToolbar.setRollover(true);

        backwardButton.setIcon(Wftool.getIcon("backward.gif",Const.WfIconType.Toolbar));
        backwardButton.setText(bundle.getString("NCanvasForm.backwardButton.text")); // NOI18N
        // Back and forward start disabled; they only become clickable through setBackwordEnable
        // and setForwardEnable.
        backwardButton.setEnabled(false);
        backwardButton.setFocusable(false);
        backwardButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        backwardButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        backwardButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backwardButtonActionPerformed(evt);
            }
        });

        navigateToolbar.add(backwardButton);

        forwardButton.setIcon(Wftool.getIcon("forward.gif",Const.WfIconType.Toolbar));
        forwardButton.setText("\u524d\u8fdb");
        forwardButton.setEnabled(false);
        forwardButton.setFocusable(false);
        forwardButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        forwardButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        forwardButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                forwardButtonActionPerformed(evt);
            }
        });

        navigateToolbar.add(forwardButton);

        // Being editable, the combo accepts typed flow names as well as picked entries; both reach
        // the item listener as SELECTED events.
        recentFlowBox.setEditable(true);
        recentFlowBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                recentFlowBoxItemStateChanged(evt);
            }
        });

        navigateToolbar.add(recentFlowBox);

        toolbarPanel.add(navigateToolbar);

        drawToolbar.setRollover(true);

        // The button group makes the select, connect and label toggles mutually exclusive, so
        // pressing one releases whichever was pressed before.
        buttonGroup1.add(selectButton);
        selectButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dormelio/studio/images/toolbar/select.gif")));
        selectButton.setToolTipText("\u9009\u62e9");
        selectButton.setFocusable(false);
        selectButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        selectButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        selectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectButtonActionPerformed(evt);
            }
        });

        drawToolbar.add(selectButton);

        buttonGroup1.add(connectButton);
        connectButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dormelio/studio/images/toolbar/DrawConnecion.gif")));
        connectButton.setToolTipText("\u8fde\u63a5");
        connectButton.setFocusable(false);
        connectButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        connectButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        connectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                connectButtonActionPerformed(evt);
            }
        });

        drawToolbar.add(connectButton);

        buttonGroup1.add(drawLabelButton);
        drawLabelButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dormelio/studio/images/toolbar/label.gif")));
        drawLabelButton.setToolTipText("\u753b\u6807\u7b7e");
        // The label tool starts disabled and has no action listener, so selecting it never changes
        // the draw state.
        drawLabelButton.setEnabled(false);
        drawLabelButton.setFocusable(false);
        drawLabelButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        drawLabelButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        drawToolbar.add(drawLabelButton);

        newPageButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dormelio/studio/images/toolbar/FlowPage.gif")));
        newPageButton.setToolTipText("\u65b0\u5efa\u6d41\u7a0b\u9875");
        // The new-page button starts disabled, so newPageButtonActionPerformed only runs once
        // something enables it.
        newPageButton.setEnabled(false);
        newPageButton.setFocusable(false);
        newPageButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        newPageButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        newPageButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newPageButtonActionPerformed(evt);
            }
        });

        drawToolbar.add(newPageButton);

        toolbarPanel.add(drawToolbar);

        layoutToolbar.setRollover(true);

        alignHorizontalButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dormelio/studio/images/toolbar/AligneHorizontal.gif")));
        alignHorizontalButton.setToolTipText("\u6c34\u5e73\u5bf9\u9f50");
        alignHorizontalButton.setFocusable(false);
        alignHorizontalButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        alignHorizontalButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        alignHorizontalButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                alignHorizontalButtonActionPerformed(evt);
            }
        });

        layoutToolbar.add(alignHorizontalButton);

        alignVerticalButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dormelio/studio/images/toolbar/AligneVertical.gif")));
        alignVerticalButton.setToolTipText("\u5782\u76f4\u5bf9\u9f50");
        alignVerticalButton.setFocusable(false);
        alignVerticalButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        alignVerticalButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        alignVerticalButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                alignVerticalButtonActionPerformed(evt);
            }
        });

        layoutToolbar.add(alignVerticalButton);

        spreadHorizontalButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dormelio/studio/images/toolbar/SpreadHorizontal.gif")));
        spreadHorizontalButton.setToolTipText("\u6c34\u5e73\u62c9\u4f38");
        spreadHorizontalButton.setFocusable(false);
        spreadHorizontalButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        spreadHorizontalButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        spreadHorizontalButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                spreadHorizontalButtonActionPerformed(evt);
            }
        });

        layoutToolbar.add(spreadHorizontalButton);

        spreadVerticalButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dormelio/studio/images/toolbar/SpreadVertical.gif")));
        spreadVerticalButton.setToolTipText("\u5782\u76f4\u62c9\u4f38");
        spreadVerticalButton.setFocusable(false);
        spreadVerticalButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        spreadVerticalButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        spreadVerticalButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                spreadVerticalButtonActionPerformed(evt);
            }
        });

        layoutToolbar.add(spreadVerticalButton);

        toolbarPanel.add(layoutToolbar);

        debugToolbar.setRollover(true);

        runButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dormelio/studio/images/toolbar/start.gif")));
        runButton.setToolTipText("\u8fd0\u884c\u5b9e\u4f8b");
        runButton.setFocusable(false);
        runButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        runButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        runButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                runButtonActionPerformed(evt);
            }
        });

        debugToolbar.add(runButton);

        toolbarPanel.add(debugToolbar);

        // The mode combo holds two fixed entries; canvasModeBoxActionPerformed compares the
        // selected text against a literal to pick between debug and design mode.
        canvasModeBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "\u5efa\u6a21", "\u8c03\u8bd5" }));
        canvasModeBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                canvasModeBoxActionPerformed(evt);
            }
        });

        toolbarPanel.add(canvasModeBox);

        add(toolbarPanel, java.awt.BorderLayout.NORTH);

    }//GEN-END:initComponents

    /**
     * Asks for a new flow name, pre-filled with a package taken from the flow-directory tree, and
     * rejects names that already exist in the base. It then creates a flow model in the work sheet
     * and makes it active.
     */
    private void newFlowButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_newFlowButtonActionPerformed
	{//GEN-HEADEREND:event_newFlowButtonActionPerformed
		StringBuffer errInfo=new StringBuffer();
		// Falls back to the configured default package when nothing in the tree is selected.
		String pkg=BstudioGlobal.getPubConfig().defaultWfPackage;

		//获取当前包名
		FlowDirForm p=BstudioGlobal.getFlowDirPane();
		JXTree jtree=p.getJTree();
		TreePath tp=jtree.getSelectionPath();
		if(tp!=null)
		{
			WfTreeNode tn=(WfTreeNode)tp.getLastPathComponent();
			// A directory node supplies its package from the "package" client property; a flow
			// node derives it from its full flow name. Any other node type keeps the default
			// package.
			switch((FlowDirTreeNodeType)tn.getClientProperty(FlowDirTreeNodeType.class.getSimpleName()))
			{
				case Dir:pkg=(String)tn.getClientProperty("package");break;
				case Flow:String flowName=(String)tn.getUserObject();
					pkg=com.dormelio.pub.tools.Toolfunc.getPackageNameFromWholeName(flowName);
					break;
			}
		}

		// Called by the input dialog for each entry, up to the try limit. An empty name returns
		// true so the dialog can end without creating anything; a name already in the base shows
		// an error and returns false to ask again.
		I_Validatable validate=new I_Validatable()
		{
			public boolean validate(Object obj,int maxTryTimes,int times,Object...args)
			{
				String newName=Toolfunc.toStringX(obj,null);
				if(newName==null || newName.length()==0)
					return(true);
				// The existence check reports extra detail into the shared errInfo buffer, which
				// is why it is cleared before use after the dialog.
				boolean b=SRDU.isRetSuccess(app.getWfBaseClientApi()
					.checkFlowExistInBase(newName,errInfo));
				if(b)
					Wftool.messageDialogFmt("提示",JOptionPane.ERROR_MESSAGE
						,"流程 <%s> 已存在,不能创建.\n编辑该流程请选择打开菜单.",newName);
				return(!b);
			}
		};

		// The default text is the package plus a dot, so with package a.b the user starts from
		// "a.b." and only types the flow's simple name.
		String defName = pkg + ".";
		// Allows at most 3 tries; a null or empty result means the user cancelled or gave up, and
		// nothing is created.
		String newName=Wftool.inputDialog("新建流程",JOptionPane.QUESTION_MESSAGE,
			defName,validate,3,"请输入流程名称");

		if(newName!=null && newName.length() != 0)
		{
			// Drops any text the validator's existence checks left behind, so later use of errInfo
			// starts empty.
			errInfo.setLength(0);
			if(SGlobal.debugLogEnable)
				log.debug("create new flow: "+newName);

			//取得当前流水线容器
			I_FlowCanvasContainer container=BstudioGlobal.getFlowWorkSheet();
			//创建新的流程画板
			FlowModel model=container.createFlowModel(newName);
			//添加流程画板到容器
			WfFlowBuildRt fvb=model.startWorkSpace(newName,1,false,false);
			// Marks the model as holding a flow not yet stored in the base; the recent-flow
			// handler sets this flag to false when it opens an existing flow.
			model.setNewFlowFlag(true);

			//设置当前模型为活动的模型
			BstudioGlobal.setActiveFlowModel(model);

			//设置流程默认主活动模板
			fvb.getFlowNode().activityTemplate
				= app.localResContainer.getActivityTemplateByID("sys","flow");
			//通知节点属性页选择刚创建的流程
			fvb.getFlowNode().setNotifyBindedProperties();
			//设置默认子类型
			BstudioGlobal.getSubjectsPane().onDropSubject("sys");
			// Nothing follows the if block, so this early return has no effect on the outcome.
			return;
		}

    }//GEN-LAST:event_newFlowButtonActionPerformed

    private void saveButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_saveButtonActionPerformed
	{//GEN-HEADEREND:event_saveButtonActionPerformed
		// The success dialog flag is read once, then re-enabled for the next save.
		boolean showSuccessMsg=messageOnSuccess;
		// Reset right after reading, so a caller that cleared the flag (the upload handler)
		// suppresses only this one success dialog.
		messageOnSuccess=true;
		FlowModel fm=BstudioGlobal.getActiveFlowModel();
		if(fm==null)
		{
			// Clears the flag so a caller such as the upload handler sees the failure and stops.
			saveSuccess=false;
			Wftool.messageDialog("提示", JOptionPane.INFORMATION_MESSAGE
             	,"没有打开的工作流程。");
			return;
		}

		StringBuffer info=new StringBuffer();
        // The progress window is shown always-on-top during the save call and closed right after
        // it, whatever the result.
        ProgressbarWindow p=new ProgressbarWindow("保存流程....");
		p.setAlwaysOnTop(true);
        p.runFuzzyProgress(15, 2, true);
		// The result decides both the dialog shown below and the saveSuccess flag that the upload
		// handler reads once this method returns.
		saveSuccess = fm.saveEditingFlowBuildToBase(true, info);
        p.close();

		if(saveSuccess)
		{
			if(showSuccessMsg)
				Wftool.messageDialogFmt("信息",JOptionPane.INFORMATION_MESSAGE
					,"保存成功：%s",info.toString());
			// After a good save the flow-directory tree is refreshed and fully expanded, so a
			// newly saved flow appears in it.
			BstudioGlobal.getFlowDirModel().refreshDir(null,false);
			Uitool.expandAllJTreeNode(BstudioGlobal.getFlowDirPane().getJTree());
		}
		else
			Wftool.messageDialogFmt("错误",JOptionPane.INFORMATION_MESSAGE
				,"保存失败：%s",info.toString());

	}//GEN-LAST:event_saveButtonActionPerformed

    private void compileButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_compileButtonActionPerformed
	{//GEN-HEADEREND:event_compileButtonActionPerformed
		// Compiles the active flow build through Maketool and reports failures, telling a user
		// cancel apart from a compile error.
		WfFlowBuildRt fb=BstudioGlobal.getActiveWfFlowBuild();
		if(fb==null)
		{
			Wftool.messageDialog("信息",1,"没有打开的流程");
			return;
		}

		// A one-element array lets makeFlowClass report back. After the call, a true first element
		// picks the cancelled message instead of the error text.
		boolean[] cancelFlags=new boolean[] {false};
		//编译流程
		Ret ret = Maketool.makeFlowClass(app.getWfBaseClientApi(),fb,true,cancelFlags);
		//解除测试模式
		fb.setTestClassFlag(false);
		// The test-class flag is cleared before this check, so it is reset whether compilation
		// succeeded, failed or was cancelled.
		makeSuccess=ret.isRetSuccess();
		if(!makeSuccess)
		{
			if(!cancelFlags[0])
				Wftool.messageDialog("错误信息",JOptionPane.YES_NO_OPTION
                ,"编译错误："+ret.toString());
			else
				Wftool.messageDialog("信息",JOptionPane.YES_NO_OPTION
                ,"编译放弃");
		}
	}//GEN-LAST:event_compileButtonActionPerformed

    private void uploadButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_uploadButtonActionPerformed
	{//GEN-HEADEREND:event_uploadButtonActionPerformed
		// Needs a ready engine client. It saves first with the success dialog suppressed and
		// uploads only if the save worked, using the working flow build's id and save serial.
		if(app.checkBweClientReady())
		{
			//编译上传
			messageOnSuccess = false;
			// Runs the full save handler; a failed save shows its own error dialog and this method
			// returns without uploading.
			saveButtonActionPerformed(evt);
			if(!saveSuccess)
				return;
			//上传到引擎
            ProgressbarWindow p = new ProgressbarWindow("上载流程....");
			p.setAlwaysOnTop(true);
            p.runFuzzyProgress(15, 2, true);
			// The upload uses app.getWorkingWfFlowBuild() instead of the active flow model, so the
			// two must refer to the same flow for the just-saved build to be uploaded.
			Ret ret=app.getBweClientApi().uploadFlowVerBuild(
				app.getWorkingWfFlowBuild().getFlowId(),
				app.getWorkingWfFlowBuild().getSaveSerial());
            p.close();
			if(ret.isRetSuccess())
				JOptionPane.showMessageDialog(app.getMainFrame(),"上载成功.","ok", JOptionPane.INFORMATION_MESSAGE);
			else
				JOptionPane.showMessageDialog(app.getMainFrame(),"上载流程发生错误: "
					+ret.getInfoString(),"错误", JOptionPane.ERROR_MESSAGE);

		}
		else
			JOptionPane.showMessageDialog(app.getMainFrame(),"上载流程发生错误: "
				+"连接引擎失败.\n请检查引擎是否启动,并检查JNDI配置.","错误", JOptionPane.ERROR_MESSAGE);
	}//GEN-LAST:event_uploadButtonActionPerformed

    private void selectButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_selectButtonActionPerformed
	{//GEN-HEADEREND:event_selectButtonActionPerformed
		// Switches the shared draw utility to select mode; the state lives in BcaDrawUtils, not in
		// this form.
		BcaDrawUtils.getDrawUtils().setDrawState(BcaDrawUtils.DrawState.Select);
	}//GEN-LAST:event_selectButtonActionPerformed

    private void connectButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_connectButtonActionPerformed
	{//GEN-HEADEREND:event_connectButtonActionPerformed
		// Switches the shared draw utility to node-linking mode, used for drawing connections
		// between nodes.
		BcaDrawUtils.getDrawUtils().setDrawState(BcaDrawUtils.DrawState.NodeLink);
	}//GEN-LAST:event_connectButtonActionPerformed

    private void newPageButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_newPageButtonActionPerformed
	{//GEN-HEADEREND:event_newPageButtonActionPerformed
		// Asks for a page name that is not yet used in the active flow model, then creates a
		// canvas page with that name; without an active model it only logs at debug level.
		final FlowModel flowModel=BstudioGlobal.getActiveFlowModel();
		if(flowModel==null)
		{
			if(SGlobal.debugLogEnable)
				log.debug("FlowModel空，NewFlowPageAction放弃");
			return;
		}

		I_Validatable validatable=new I_Validatable()
		{
			public boolean validate(Object obj,int maxTryTimes,int times,Object...args)
			{
				// A name is accepted only when the model has no page under it, so duplicates are
				// refused.
				boolean b=flowModel.getWfFlowPage((String)obj)==null;
				if(!b)
					Wftool.messageDialogFmt("错误"
						,JOptionPane.ERROR_MESSAGE
						,"流程页名<%s>已存在。%s"
						,obj,maxTryTimes==times?"":"请重新输入页名。");
				return(b);
			}
		};

		String pageName=Wftool.inputDialog("输入"
			,JOptionPane.QUESTION_MESSAGE
			,"page"
			,validatable
			,3
			,"请输入页名：");

		// A null or empty name, from cancelling or running out of tries, ends without creating a
		// page.
		if(Stringtool.isStringEmpty(pageName))
			return;
		flowModel.createCanvasPage(pageName);
	}//GEN-LAST:event_newPageButtonActionPerformed

    private void alignHorizontalButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_alignHorizontalButtonActionPerformed
	{//GEN-HEADEREND:event_alignHorizontalButtonActionPerformed
		FlowModel fm=BstudioGlobal.getActiveFlowModel();
		if(fm==null)
			return;
		// Applies to every canvas page of the active flow model, not only the visible one; the
		// same holds for the three layout handlers below.
		for(FlowCanvas canvas:fm.getCanvasPages().values())
			canvas.aligenHorizontalAction();
	}//GEN-LAST:event_alignHorizontalButtonActionPerformed

    private void alignVerticalButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_alignVerticalButtonActionPerformed
	{//GEN-HEADEREND:event_alignVerticalButtonActionPerformed
		FlowModel fm=BstudioGlobal.getActiveFlowModel();
		if(fm==null)
			return;
		for(FlowCanvas canvas:fm.getCanvasPages().values())
			canvas.aligneVerticalAction();
	}//GEN-LAST:event_alignVerticalButtonActionPerformed

    private void spreadHorizontalButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_spreadHorizontalButtonActionPerformed
	{//GEN-HEADEREND:event_spreadHorizontalButtonActionPerformed
		FlowModel fm=BstudioGlobal.getActiveFlowModel();
		if(fm==null)
			return;
		for(FlowCanvas canvas:fm.getCanvasPages().values())
			canvas.spreadHorizontalAction();
	}//GEN-LAST:event_spreadHorizontalButtonActionPerformed

    private void spreadVerticalButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_spreadVerticalButtonActionPerformed
	{//GEN-HEADEREND:event_spreadVerticalButtonActionPerformed
		FlowModel fm=BstudioGlobal.getActiveFlowModel();
		if(fm==null)
			return;
		for(FlowCanvas canvas:fm.getCanvasPages().values())
			canvas.spreadVerticalAction();
	}//GEN-LAST:event_spreadVerticalButtonActionPerformed

	private void runButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_runButtonActionPerformed
	{//GEN-HEADEREND:event_runButtonActionPerformed

		// Starts a top-level instance of the working flow on the engine, optionally after letting
		// the user edit input arguments first.
		if(!app.checkBweClientReady())
		{
			JOptionPane.showMessageDialog(app.getMainFrame(),"连接工作流引擎失败。"+"\n"
					+ "请确认引擎正常启动，并检查日志诊断故障。","失败", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// When configured, the argument dialog is shown before the saved arguments are loaded
		// below, so values the user enters there can take part in this run.
		if(app.getBStudioConfig().getDebugConfig().alwaysOpenArgInputDialog)
		{
			InArgsValueOnDebugDialog inArgsValueOnDebugDialog=new InArgsValueOnDebugDialog(app.getMainFrame(),true);
			inArgsValueOnDebugDialog.wfInit();
			inArgsValueOnDebugDialog.setBounds(app.getCenterBounds(502,394));
			inArgsValueOnDebugDialog.setVisible(true);
		}

		WfFlowBuildRt fvb=app.getWorkingWfFlowBuild();
		if(fvb==null)
		{
			Wftool.messageDialog("操作错误",0,"未打开任何流程。\n注：运行流程，需要先打开流程，然后点击运行。");
			return;
		}

		StringBuffer instID= new StringBuffer();
		// Loads the stored input arguments for this flow id, passing the in-args node's properties
		// along with it.
		WfProperties inArgsBuffer=app.getBStudioConfig().getDebugConfig()
			.loadArgInput(fvb.getFlowId(),fvb.getInArgsNode().properties);
		StringBuffer errInfo=new StringBuffer();
		List<String> failedVarList = new ArrayList<String>();
		// instID is never filled before this call; the value parsed from it, with 0 as the
		// fallback, is what gets passed here.
		int instId=app.getBweClientApi().createTopInstance(fvb.getFlowId(),
			0,
			Numtool.parseInt(instID,0),
			inArgsBuffer,
			failedVarList,
			errInfo);

		// A positive id means the instance was created; errInfo is shown in both branches, so
		// warnings reach the user even on success.
		if(instId>0)
		{
			String s=String.format("创建实例成功.实例id:<%d>\n%s",instId,errInfo.toString());
			Wftool.messageDialog("信息",1,s);
		}
		else
		{
			String s=String.format("创建实例失败. 信息:\n%s",errInfo.toString());
			Wftool.messageDialog("信息",0,s);
		}

	}//GEN-LAST:event_runButtonActionPerformed

    private void expButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_expButtonActionPerformed
	{//GEN-HEADEREND:event_expButtonActionPerformed
		// Serialises the active flow, its version (which may be null) and its build into XML with
		// XMLEncoder; the text only goes to the debug log and is not saved or returned.
		FlowModel fm=BstudioGlobal.getActiveFlowModel();
		if(fm==null)
		{
			Wftool.messageDialog("提示", JOptionPane.INFORMATION_MESSAGE
             	,"没有打开的工作流程。");
			return;
		}

		FlowSerialUnitNt_classic nt=new FlowSerialUnitNt_classic(fm.getFlow().getPojo(),
			fm.getFlowVer()==null?null:fm.getFlowVer().getPojo(),fm.getFlowBuild().getPojo());

		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		XMLEncoder e= new XMLEncoder(bo);
		e.writeObject(nt);
		// Flushing pushes the encoded objects into the byte buffer before toString reads it;
		// toString decodes with the platform's default charset.
		e.flush();
		String s=bo.toString();

		if(SGlobal.debugLogEnable)
			log.debug(s);
		e.close();
		try{
			bo.close();
		} catch (IOException ex)
		{
			log.error(ex.toString(),ex);
		}
	}//GEN-LAST:event_expButtonActionPerformed

	private void backwardButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_backwardButtonActionPerformed
	{//GEN-HEADEREND:event_backwardButtonActionPerformed
		// Asks the navigator for the previous flow, given the current flow name or an empty string
		// when the model has no flow, then opens it in the same active model.
		FlowNavigator n=FlowNavigator.getInst();
		FlowModel fm=BstudioGlobal.getActiveFlowModel();
		String nflowName=n.backword(fm.getFlow()==null?"":fm.getFlow().getFlowName());
		// A null or empty name means the navigator has nothing to go back to, so a message is
		// shown and no flow is opened.
		if(nflowName==null || nflowName.length()==0)
		{
			Wftool.messageDialog(false,"流程栈空。没有流程可打开。");
			return;
		}
		fm.startWorkSpace(nflowName,0,true,true);
		return;
	}//GEN-LAST:event_backwardButtonActionPerformed

	private void forwardButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_forwardButtonActionPerformed
	{//GEN-HEADEREND:event_forwardButtonActionPerformed
		// Mirrors the back handler: the navigator returns the next flow name for the current one,
		// which is opened in the active model.
		FlowNavigator n=FlowNavigator.getInst();
		FlowModel fm=BstudioGlobal.getActiveFlowModel();
		String nflowName=n.forword(fm.getFlow()==null?"":fm.getFlow().getFlowName());
		// A null or empty name means there is no flow ahead, so only the message is shown.
		if(nflowName==null || nflowName.length()==0)
		{
			Wftool.messageDialog(false,"流程栈空。没有流程可打开。");
			return;
		}
		fm.startWorkSpace(nflowName,0,true,true);
		return;
	}//GEN-LAST:event_forwardButtonActionPerformed

	private void canvasModeBoxActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_canvasModeBoxActionPerformed
	{//GEN-HEADEREND:event_canvasModeBoxActionPerformed
		// An exact match on the debug literal selects Debug mode; any other entry, including the
		// first one, selects Design.
		String model=(String)canvasModeBox.getSelectedItem();
		if("调试".equals(model))
			NCanvasDockForm.getInst().switchToDesignMode(BstudioConst.CanvasMode.Debug);
		else
			NCanvasDockForm.getInst().switchToDesignMode(BstudioConst.CanvasMode.Design);
	}//GEN-LAST:event_canvasModeBoxActionPerformed

	private void recentFlowBoxItemStateChanged(java.awt.event.ItemEvent evt)//GEN-FIRST:event_recentFlowBoxItemStateChanged
	{//GEN-HEADEREND:event_recentFlowBoxItemStateChanged
		// JComboBox sends a DESELECTED event for the old item as well; only SELECTED events are
		// handled, so each pick opens one flow.
		if(evt.getStateChange()!=ItemEvent.SELECTED)
			return;
		// Blank or whitespace-only text, such as the empty item set in the constructor, is
		// ignored.
		if (Stringtool.isStringEmpty(Toolfunc.toStringX(recentFlowBox.getSelectedItem()), true))
			return;
		String flowName=Toolfunc.toStringX(recentFlowBox.getSelectedItem());
		FlowModel fm=BstudioGlobal.getActiveFlowModel();
		// With no active model, a new one is created in the work sheet and made active before the
		// flow is opened in it.
		if(fm==null)
		{
			I_FlowCanvasContainer container=BstudioGlobal.getFlowWorkSheet();
			fm=container.createFlowModel(flowName);
			BstudioGlobal.setActiveFlowModel(fm);
		}
		fm.startWorkSpace(flowName,1,false,false);
		// Marks the model as holding an existing flow, in contrast to the new-flow handler, which
		// sets this flag to true.
		fm.setNewFlowFlag(false);
		BstudioGlobal.setActiveFlowModel(fm);
	}//GEN-LAST:event_recentFlowBoxItemStateChanged


	/** Variables declaration - do not modify//GEN-BEGIN:variables */
    private javax.swing.JButton alignHorizontalButton;
    private javax.swing.JButton alignVerticalButton;
    private javax.swing.JButton backwardButton;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JComboBox canvasModeBox;
    private javax.swing.JButton compileButton;
    private javax.swing.JToggleButton connectButton;
    private javax.swing.JToolBar debugToolbar;
    private javax.swing.JToggleButton drawLabelButton;
    private javax.swing.JToolBar drawToolbar;
    private javax.swing.JButton expButton;
    private javax.swing.JToolBar flowToolbar;
    private javax.swing.JButton forwardButton;
    private javax.swing.JButton impButton;
    private javax.swing.JToolBar layoutToolbar;
    private javax.swing.JToolBar navigateToolbar;
    private javax.swing.JButton newFlowButton;
    private javax.swing.JButton newPageButton;
    private javax.swing.JComboBox recentFlowBox;
    private javax.swing.JButton runButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JToggleButton selectButton;
    private javax.swing.JButton spreadHorizontalButton;
    private javax.swing.JButton spreadVerticalButton;
    private javax.swing.JPanel toolbarPanel;
    private javax.swing.JButton uploadButton;
    // End of variables declaration//GEN-END:variables
    	private boolean messageOnSuccess=true;
	/**设置后退按钮是否有效*/
	public void setBackwordEnable(boolean enable)
	{
		// Changes the back button's enabled state, then calls updateUI on this form.
		backwardButton.setEnabled(enable);
		updateUI();
	}

	/**设置前进按钮有效状态*/
	public void setForwardEnable(boolean enable)
	{
		// Changes the forward button's enabled state, then calls updateUI on this form.
		forwardButton.setEnabled(enable);
		updateUI();
	}

	/**设置后退按钮工具提示文字*/
	public void setBackwordTip(String tip)
	{
		// Only the tooltip changes; the button's enabled state is left as it is.
		backwardButton.setToolTipText(tip);
	}
	/**设置前进按钮工具提示文字*/
	public void setForwordTip(String tip)
	{
		forwardButton.setToolTipText(tip);
	}

	public void updateToolbarUI()
	{
		// Re-applies the current look and feel to the navigation toolbar and all of its child
		// components, the back and forward buttons and the recent-flow box.
		SwingUtilities.updateComponentTreeUI(navigateToolbar);
	}
}
