/*
 * Provides the Swing panel that designs a web-service invoke node: it lets the user pick a method
 * of the node's stub interface and bind that method's arguments and return value to scene
 * variables. designNode shows the panel in a modal dialog, then loadProperties fetches the stub's
 * methods through WfUtilClientApi and copies the node's current bindings into two buffer maps. The
 * combo handler and createSceneVarsButtonActionPerformed rebuild the table and, after the user
 * confirms, refill the buffers through createSceneVar. saveProperties writes the chosen method
 * name and both buffers back to the node. All edits stay in the buffers until OK is pressed.
 */
package com.dormelio.agent.wfutil.wsc.design;

import com.dormelio.agent.gui.SceneVarCreatingDialog;
import com.dormelio.agent.wfutil.api.WfUtilClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.bstudio.action.I_NodeDesigner;
import com.dormelio.kernel.WfRuntimeJavaShell;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfNodeRuntimePropBindI;
import com.dormelio.kernel.po.WfNodeRuntimePropBindO;
import com.dormelio.agent.dagent.fb.ParameterVarBindingUnit;
import com.dormelio.pub.rbeans.RemoteClassInfo;
import com.dormelio.pub.rbeans.RemoteMethodInfo;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.beanutils.PropertyUtils;
import org.jdesktop.swingx.JXTable;

public class WsAct_Invoke_DesignForm extends javax.swing.JPanel implements I_NodeDesigner {

	public static final Log log = LogFactory.getLog();

	public static final java.awt.Font defFont = new java.awt.Font("宋体", 0, 12);

    /**
     * Cleared by saveProperties; onInit and designNode take their own errInfo parameter, which
     * hides this field inside them.
     */
    StringBuffer errInfo = new StringBuffer();

    final AbstractStudioApp app = AbstractStudioApp.getApp();
    /**
     * Set by setEnv; every other method dereferences it, so setEnv must run before designNode.
     */
    WfNodeRt wfNode;

    public WsAct_Invoke_DesignForm() {
        initComponents();
    }

    /**
     * Remote helper API used by loadProperties to read the stub's class and method info;
     * checkBcaUtilApi must return true before it is queried.
     */
    final WfUtilClientApi api = new WfUtilClientApi();
    
    /**
     * Tries one connectServer call if the API is not ready, then checks again; on a second failure
     * it shows a message and returns false.
     */
    boolean checkBcaUtilApi() {
    	assert api!=null;
    	if(!api.isReady()) {
    		// try to auto connect-server
    		api.connectServer();
    	}
    	boolean b = api.isReady();
    	if(!b) {
    		Wftool.messageDialog(false, "api未就绪：请检查BcaUtil代理。");
    	}
    	return b;
    }

	@SuppressWarnings("unchecked")
    private void initComponents() {

		jLabel1 = new JLabel();
		stubField = new JTextField();
		jLabel2 = new JLabel();
		targetFuncBox = new javax.swing.JComboBox();
		jScrollPane1 = new javax.swing.JScrollPane();
		jXTable1 = new org.jdesktop.swingx.JXTable();
		jScrollPane2 = new javax.swing.JScrollPane();
		inArgsTable = new org.jdesktop.swingx.JXTable();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		jToolBar1 = new javax.swing.JToolBar();
		okButton = new javax.swing.JButton();
		createSceneVarsButton = new javax.swing.JButton();
		jToolBar2 = new javax.swing.JToolBar();
		exitButton2 = new javax.swing.JButton();
		jLabel5 = new JLabel();
		retArgTypeField = new JTextField();
		jLabel6 = new JLabel();
		retBindindField = new JTextField();

		jLabel1.setText("ws存根:");

		stubField.setEditable(false);

		jLabel2.setText("调用目标函数:");

		// Editable, so a typed name that matches no stub method makes locateMethod return null,
		// which every caller treats as "no target function".
		targetFuncBox.setEditable(true);
		targetFuncBox.addItemListener(new java.awt.event.ItemListener() {
		    public void itemStateChanged(java.awt.event.ItemEvent evt) {
		        targetFuncBoxItemStateChanged(evt);
		    }});

		jXTable1.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null}, {null, null, null, null}, {null, null, null, null}}, new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}));
		jScrollPane1.setViewportView(jXTable1);

		// All three columns return false from isCellEditable, so the binding table is display-only
		// and changes only through the combo handler, createSceneVars or loadProperties.
		inArgsTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{"参数名", "ws类型", "绑定到变量"}) {
			boolean[] canEdit = new boolean[]{false, false, false};
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return canEdit[columnIndex];
			}
		});
		jScrollPane2.setViewportView(inArgsTable);
		jLabel3.setText("输入参数绑定:");

		jLabel4.setText("输出参数绑定:");

		jToolBar1.setRollover(true);

		okButton.setText("确定");
		okButton.setFocusable(false);
		okButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		okButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		okButton.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(java.awt.event.ActionEvent evt) {
		        okButtonActionPerformed(evt);
		    }
		});
		jToolBar1.add(okButton);

		createSceneVarsButton.setText("创建并绑定情景变量");
		createSceneVarsButton.setFocusable(false);
		createSceneVarsButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		createSceneVarsButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		createSceneVarsButton.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(java.awt.event.ActionEvent evt) {
		    	createSceneVarsButtonActionPerformed(evt);
		    }
		});
		jToolBar1.add(createSceneVarsButton);

		jToolBar2.setRollover(true);

		exitButton2.setText("退出");
		exitButton2.setFocusable(false);
		exitButton2.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		exitButton2.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		exitButton2.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(java.awt.event.ActionEvent evt) {
		        exitButton2ActionPerformed(evt);
		    }
		});
		jToolBar2.add(exitButton2);

		jLabel5.setText("输出参数类型:");

		retArgTypeField.setEditable(false);

		jLabel6.setText("绑定到变量:");

		retBindindField.setEditable(false);

		GroupLayout layout = new javax.swing.GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(
		    layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(jLabel3).addGroup(layout.createSequentialGroup().addComponent(jLabel1).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(stubField, GroupLayout.DEFAULT_SIZE, 473, Short.MAX_VALUE)).addGroup(layout.createSequentialGroup().addComponent(jLabel2).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(targetFuncBox, 0, 437, Short.MAX_VALUE)).addComponent(jScrollPane2, javax.swing.GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 519, Short.MAX_VALUE).addComponent(jLabel4).addGroup(layout.createSequentialGroup().addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 316, Short.MAX_VALUE).addComponent(jToolBar2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGroup(layout.createSequentialGroup().addComponent(jLabel5).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(retArgTypeField, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel6).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(retBindindField, GroupLayout.DEFAULT_SIZE, 248, Short.MAX_VALUE))).addContainerGap()));
		layout.setVerticalGroup(
		    layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).addComponent(jToolBar2, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(jLabel1).addComponent(stubField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(jLabel2).addComponent(targetFuncBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel3).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel4).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(jLabel5).addComponent(retArgTypeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jLabel6).addComponent(retBindindField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

	}

    /**
     * Only hides the dialog; exitButton keeps the Cancel value set in designNode, so designNode
     * returns without saving and the buffers are dropped.
     */
    private void exitButton2ActionPerformed(java.awt.event.ActionEvent evt) {
        dlg.setVisible(false);
    }

    /**
     * Marks the exit as Ok before saving; designNode reads this value after the modal
     * setVisible(true) returns.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
    	exitButton = Const.DialogButton.Ok;
    	saveProperties();
        dlg.setVisible(false);
    }

	/**
	 * Working copies of the node's input and output bindings, keyed by runtime prop key.
	 * LinkedHashMap keeps insertion order, so saveProperties writes bindings back in table order.
	 * Both are filled by loadProperties or createSceneVar and copied to the node only by
	 * saveProperties.
	 */
	final Map<String,WfNodeRuntimePropBindI> runtimePropBindListBuffer_input = new LinkedHashMap<>();
	final Map<String,WfNodeRuntimePropBindO> runtimePropBindListBuffer_output = new LinkedHashMap<>();
	
    JButton createSceneVarsButton;
    JButton exitButton2;
    JXTable inArgsTable;
    JLabel jLabel1;
    JLabel jLabel2;
    JLabel jLabel3;
    JLabel jLabel4;
    JLabel jLabel5;
    JLabel jLabel6;
    JScrollPane jScrollPane1;
    JScrollPane jScrollPane2;
    JToolBar jToolBar1;
    JToolBar jToolBar2;
    JXTable jXTable1;
    JButton okButton;
    JTextField retArgTypeField;
    JTextField retBindindField;
    JTextField stubField;
    JComboBox targetFuncBox;
	/**
	 * Rebuilds the bindings for the selected method: it asks for confirmation, deletes the old
	 * inarg_* and retarg scene variables, and builds one binding unit per argument plus one for a
	 * non-void return. It then lets SceneVarCreatingDialog edit the units and creates a scene
	 * variable and binding for each unit that comes back.
	 */
	private void createSceneVarsButtonActionPerformed(java.awt.event.ActionEvent evt) {
		
		// clear previous.
		String varNameLeading = "inarg_";
		// The trailing * is passed as a pattern, so this lists every scene variable whose name
		// starts with inarg_; the list is only shown in the confirmation text.
		List<String> varsToRemove = wfNode.listSceneVars(varNameLeading+ "*");
		StringBuffer info = new StringBuffer("创建情景变量并进行参数绑定。\n");
		if(!varsToRemove.isEmpty()) {
			info.append("原有情景变量<").append(Toolfunc.listArray(varsToRemove, "; ")).append(">将被删除。\n");
		}
		
		info.append("将按照节点的参数名称创建一个情景变量。\n确认吗？");
		
		boolean b = Wftool.confirmDialog("确认", info.toString());
		if(!b) return;
		
		// Deletion runs only after the user confirms; the method lookup below happens after this,
		// so the old variables are already gone when no target function is selected.
		wfNode.removeSceneVars(varNameLeading+ "*");
		wfNode.removeSceneVar("retarg");
		
		DefaultTableModel tmInBinding = (DefaultTableModel)inArgsTable.getModel();
		tmInBinding.setRowCount(0);
		
		int rowNo = 0;
		info.setLength(0);
		
		String func = (String)targetFuncBox.getSelectedItem();
        RemoteMethodInfo m = locateMethod(func);
        if(m==null) {
        	Wftool.messageDialog("信息", 1, "尚未选定目标函数。");
        	return;
        }
        
		// Old buffered bindings are dropped here, so only the units built below survive into
		// saveProperties.
		runtimePropBindListBuffer_input.clear();
		runtimePropBindListBuffer_output.clear();
		
		Map<String,ParameterVarBindingUnit> bindingMaps_input = new LinkedHashMap<>();
		Map<String,ParameterVarBindingUnit> bindingMaps_output = new LinkedHashMap<>();
		
        int idx = 0;
		// The para key is the argument index as a string and the variable is inarg_argN. For
		// example, (String,int) gives units "0"→inarg_arg0 and "1"→inarg_arg1.
		for(String t : m.getArgsTypes()){
			String varName = "inarg_" + "arg"+idx;
			String mappedJavaType = t;
			ParameterVarBindingUnit u = new ParameterVarBindingUnit(""+idx, varName,mappedJavaType);
			tmInBinding.addRow(new Object[]{ u.getParaKey(), t, u.getBindVar()});
			bindingMaps_input.put(u.getParaKey(), u);
			idx++;
		}
		
		String retType = m.getReturnType();
		retArgTypeField.setText(retType);
		
		String varName = "retarg";
		String mappedJavaType = retType;
		// Null, empty or "void" return types get no output unit, so retBindindField keeps whatever
		// text it had.
		if(mappedJavaType!=null && !mappedJavaType.isEmpty()&&!"void".equals(mappedJavaType)) {
			retBindindField.setText(varName);
			ParameterVarBindingUnit u = new ParameterVarBindingUnit("ret", varName,mappedJavaType);
			bindingMaps_output.put(u.getParaKey(), u);
		}
		
		// Nothing to bind, for example a void method with no arguments, so the dialog is skipped
		// and no message is shown.
		if(bindingMaps_output.isEmpty() && bindingMaps_input.isEmpty()) return;
	
		SceneVarCreatingDialog dlgx = new SceneVarCreatingDialog();
		String title = String.format("创建ws-invoke输入输出的情景变量：<%s.%s>", wfNode.getSubjectName(), wfNode.getNodeName());
		// A false result cancels the run; the old variables stay deleted and the buffers stay
		// empty.
		b = dlgx.work(title, bindingMaps_input, bindingMaps_output);
		if(!b) return;
		// Looks up units by row index, which matches the index-string keys built above; the loop
		// leaves rowNo equal to the argument count.
		for(rowNo=0;rowNo<tmInBinding.getRowCount();rowNo++) {
			ParameterVarBindingUnit parameterVarBindingUnit_input = bindingMaps_input.get(""+rowNo);
			if(parameterVarBindingUnit_input!=null) {
				createSceneVar('i',parameterVarBindingUnit_input, rowNo,info);
			}
		}
		
		// output
		{
			
			// The return binding reuses rowNo from the loop above, so it sorts after the inputs.
			// With three arguments, the inputs get order 1..3 and ret gets rowNo 3, that is, order
			// 4.
			ParameterVarBindingUnit retBind = bindingMaps_output.get("ret");
			if(retBind!=null) {
				createSceneVar('o',retBind, rowNo,info);
			}
		}
		
		
		if(info.length()!=0) {
			// The 2 matches the length of the "; " separator that createSceneVar appends after
			// each variable name.
			Stringtool.reduceLength(info, 2);
			info.insert(0, "本次创建了情景变量:<").append(">. \n请检查相应的数据类型，如果需要改变，可选中相应的绑定行进行设置。");
			Wftool.messageDialog("信息", 1, info.toString());
		}else {
			Wftool.messageDialog("信息", 1,"过程没有参数。情景变量创建被跳过。");
		}
		
    }
	
    /**
     * Resets the table to one row per argument of the selected method, named argN with an empty
     * binding column. It also shows the return type and clears the return binding field. The
     * buffer maps are left untouched.
     */
    private void targetFuncBoxItemStateChanged(java.awt.event.ItemEvent evt) {

    	// A null event lets loadProperties call this directly to refresh the table for the stored
    	// method name.
    	if(evt==null || evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
    		

    		String func = (String)targetFuncBox.getSelectedItem();
    		
    		DefaultTableModel tmInBinding = (DefaultTableModel)inArgsTable.getModel();
    		tmInBinding.setRowCount(0);
    		
    		RemoteMethodInfo m = locateMethod(func);
    		// Unknown name or stubMethods not loaded: the table stays cleared and the return
    		// fields keep their old text.
    		if(m==null) return;
    		
    		int idx = 0;
    		for(String t : m.getArgsTypes()){
    			tmInBinding.addRow(new Object[]{"arg"+idx , t, ""});
    			idx++;
    		}
    		
    		// output type
    		String retType = m.getReturnType();
    		retArgTypeField.setText(retType);
    		retBindindField.setText("");
    		
    	}
    }

    @Override
    public void setEnv(AbstractStudioApp app, WfNodeRt wfNode, Map<String, String> envProps) {
        this.wfNode = wfNode;
    }

    @Override
    public boolean onInit(StringBuffer errInfo) {
        return true;
    }

    @Override
    public void onDestroy() {
    }

    Const.DialogButton exitButton = Const.DialogButton.Cancel;
    JDialog dlg;
    Class stubClass;
    RemoteMethodInfo[]  stubMethods;
    
    /**
     * Builds a fresh modal dialog owned by the main frame with this panel as its content, loads
     * properties, and blocks in setVisible(true) until a button hides the dialog. It then saves
     * when the exit was Ok, disposes the dialog and returns the exit button.
     */
    @Override
    public Const.DialogButton designNode(java.awt.Rectangle r, StringBuffer errInfo) {
        String title = String.format("设计 WsAct_Invoke 节点：<%s.%s>", wfNode.getSubjectName(), wfNode.getNodeName());
        // Reset on every call so that closing the window by other means counts as Cancel.
        exitButton = Const.DialogButton.Cancel;
        dlg = new JDialog(app.getMainFrame(), title, true);
        dlg.setBounds(r);
        dlg.setContentPane(this);
        loadProperties();
        dlg.setVisible(true);
        if (exitButton == Const.DialogButton.Ok) {
            saveProperties();
        }
        dlg.dispose();
        return exitButton;
    }
    
    /**
     * Fills the form from the node. The stub class name joins the subject's stubPkgName and
     * stubInterfaceName with a dot, for example "a.b" + "." + "Svc" gives "a.b.Svc".
     */
    private void loadProperties() {
    	
    	String stubCls = wfNode.getSubject().properties.getPropValAsString("stubPkgName")+'.'+
    	wfNode.getSubject().properties.getPropValAsString("stubInterfaceName");
        stubField.setText(stubCls);
        
        try {
        	// An unavailable API returns early from the try only; the binding tables below are
        	// still loaded from the node.
        	if(!checkBcaUtilApi()) {
        		return;
        	}
        	
        	Ret ret = new Ret();
        	// A null result leaves stubMethods unset, so locateMethod will find nothing and the
        	// combo gets no items.
        	RemoteClassInfo cinfo = api.getRemoteClassInfo(stubCls, ret);
        	if(cinfo!=null) {
	        	for(RemoteMethodInfo m : cinfo.getMethodInfos()) {
	        		targetFuncBox.addItem(m.getMethodName());
	        	}
	        	
        		stubMethods = cinfo.getMethodInfos();
        	}
        	
            // Selecting the stored name may fire the item listener; the explicit call with null
            // refreshes the table either way.
            targetFuncBox.setSelectedItem(wfNode.getPropValAsString("invokeFuncName"));
            targetFuncBoxItemStateChanged(null);
            
        }catch(Exception ex) {
        	log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
        	Wftool.messageDialog(false, ex.toString());
        }
        
        // The table rows built by the combo refresh are replaced here by the node's saved input
        // bindings.
        runtimePropBindListBuffer_input.clear();
        DefaultTableModel tmInBinding = (DefaultTableModel)inArgsTable.getModel();
        tmInBinding.setRowCount(0);
        
        for(WfNodeRuntimePropBindI pb_i : wfNode.runtimePropBindList_Input.values()) {
        	WfNodeRuntimePropBindI bufObj = new WfNodeRuntimePropBindI();
        	// Each input binding is copied into a new object, so edits stay in the buffer until
        	// save. A copy failure is ignored, leaving a partly filled object whose key may differ
        	// from the source's.
        	try {
        		PropertyUtils.copyProperties(bufObj, pb_i);
        	}catch(Exception ex) {
        		
        	}
        	runtimePropBindListBuffer_input.put(bufObj.getRuntimePropKey(), bufObj);
        	
        	tmInBinding.addRow(new Object[]{
        			pb_i.getRuntimePropKey(),
        			pb_i.getMappedJavaType(),
        			pb_i.getInputBindingTargetExpress()
        	});
        }
        
        // Only the output binding under key "ret" is read, and it is buffered as the same object
        // without a copy.
        WfNodeRuntimePropBindO bo = (WfNodeRuntimePropBindO) wfNode.runtimePropBindList_Output.get("ret");
        if(bo!=null) {
        	runtimePropBindListBuffer_output.put(bo.getRuntimePropKey(), bo);
        	retArgTypeField.setText(bo.getMappedJavaType());
            retBindindField.setText(bo.getOutputBindingTargetVar());
        }
    }

    /**
     * Writes the selected method name and replaces the node's input and output binding maps with
     * the buffer contents in buffer order; an empty buffer leaves the node with no bindings of
     * that kind.
     */
    private void saveProperties() {
        wfNode.properties.setProp("invokeFuncName", Toolfunc.toStringX(targetFuncBox.getSelectedItem()));
        errInfo.setLength(0);
        
        wfNode.runtimePropBindList_Input.clear();
        for(WfNodeRuntimePropBindI pb : runtimePropBindListBuffer_input.values()) {
        	wfNode.runtimePropBindList_Input.put(pb.getRuntimePropKey(), pb);
        }
        
        wfNode.runtimePropBindList_Output.clear();
        for(WfNodeRuntimePropBindO pb:runtimePropBindListBuffer_output.values()) {
        	wfNode.runtimePropBindList_Output.put(pb.getRuntimePropKey(), pb);
        }
        
        // Hides the dialog here as well as in okButtonActionPerformed, which returns designNode
        // from its modal wait.
        dlg.setVisible(false);
    }
    
    /**
     * Linear search by name that returns the first match, so among overloaded methods with the
     * same name only the earliest in stubMethods is ever used. Null stubMethods or no match
     * returns null.
     */
    private RemoteMethodInfo locateMethod(String func) {
        if(stubMethods==null) return null;
        for(RemoteMethodInfo m : stubMethods) {
        	if(m.getMethodName().equals(func)) return m;
        }
        
        return null;
	}

    // ------- create sceneVar ---------------
    
	private void createSceneVar(char c,
			ParameterVarBindingUnit parameterVarBindingUnit, 
			int rowNo, StringBuffer info) {

		// The bound variable's storage type char is derived from its Java type name through
		// WfRuntimeJavaShell.
		String mappedJavaType = parameterVarBindingUnit.getVarType();
		String varName = parameterVarBindingUnit.getBindVar();
		char varTypeChar = WfRuntimeJavaShell.getVarTypeCharFromString(mappedJavaType);
		
		
    	// An empty variable name creates no scene variable and no info entry, but an input binding
    	// is still added below with an empty target.
    	if(!Stringtool.isStringEmpty(varName)) {
    		// 创建情景变量.
    		WfPropertyView pv = new WfPropertyView(
                    varName, // name
                    rowNo, // rowNo
                    varName, // propName
                    's', // markSync
                    varTypeChar, 
                    "", // defValue
                    "", // descn
                    false, // canView
                    true, // canEdit
                    'c', // editMode
                    "", // options
                    "", // inherentHint
                    "", // format
                    "", // inputInsHint
                    false, //canRuntimeBacking.
                    false, // autoRegWriteback
                    "", // autoRegBindExpress
                    false);
    		
    		// Registers the variable's property view and an empty-valued property under the same
    		// name, so both views of the variable stay keyed alike.
    		wfNode.custPropViewList.put(varName, pv);
    		
    		wfNode.properties.setProp(varName, "", varTypeChar);
    		
    		info.append(varName).append("; ");
    	}
		
		if(c=='i') {
			boolean inputBindEnable = true;
			
	        // inputBindEnable is always true here, so the target is "me." plus the name, or empty
	        // when the name is empty.
	        String inputBindTarget = inputBindEnable
	                ? (!Stringtool.isStringEmpty(varName) ? ("me." + varName) : "")
	                : "";
			
			// input : add runtimePropBind_i
        	WfNodeRuntimePropBindI pb_i= null;
        	if(inputBindEnable) {
	        	// The binding order is rowNo+1, so argument row 0 gets order 1; the entry replaces
	        	// any buffered binding with the same runtime prop key.
	        	pb_i = new WfNodeRuntimePropBindI(
	        			wfNode.getDomainId(),
	        			wfNode.getFlowId(), 
	        			wfNode.getSaveSerial(), 
	        			wfNode.getNodeId(), 
	        			parameterVarBindingUnit.getParaKey(), 
	        			parameterVarBindingUnit.getVarType(), 
	        			mappedJavaType, 
	        			inputBindTarget,
	        			rowNo+1, 
	        			"d", 
	        			"ProcPara", 
	        			"", 
	        			"" 
	        			);
	        	
	        	runtimePropBindListBuffer_input.put(pb_i.getRuntimePropKey(), pb_i);
        	}
        	
		}else {
			assert c=='o';
			// output
			String outputBindTarget ="me."+varName;
        	// The output target is always "me." plus the name, even when the name is empty; the
        	// result replaces any buffered output under the same key.
        	WfNodeRuntimePropBindO pb_o= null;
        	pb_o = new WfNodeRuntimePropBindO(
        			wfNode.getDomainId(),
        			wfNode.getFlowId(), 
        			wfNode.getSaveSerial(), 
        			wfNode.getNodeId(), 
        			parameterVarBindingUnit.getParaKey(), 
        			parameterVarBindingUnit.getVarType(), 
        			mappedJavaType, 
        			outputBindTarget,
        			rowNo+1, 
        			"d", 
        			"ProcPara",
        			"", 
        			"" 
        			);
        	
        	// bind.
        	runtimePropBindListBuffer_output.put(pb_o.getRuntimePropKey(), pb_o);
        	
		}

	}
}
