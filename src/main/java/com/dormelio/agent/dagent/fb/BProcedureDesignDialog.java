/*
 * Provides the panel shown inside a modal dialog for designing a stored-procedure node: the user
 * drops a procedure from the database tree, and each of its parameters becomes one table row whose
 * input expression and output variable are edited in the panes below. Edits live in two ordered
 * buffer maps, keyed by parameter name, that are separate from the node, and only the OK path of
 * designNode copies them into the node's runtime binding lists together with a text description.
 * The expected call order is setEnv, then setWorkingHdc, then onInit (tree, flow variables, SQL
 * type list, drop targets), then designNode. designNode restores copies of the saved bindings and
 * blocks on the modal dialog. Whenever row focus moves, or OK is pressed, the pane contents of the
 * previously focused row are written back to the buffers by updateScreenRow_toBuffer.
 */
package com.dormelio.agent.dagent.fb;

import com.dormelio.agent.gui.SceneVarCreatingDialog;
import com.dormelio.api.pub.Ret;
import com.dormelio.bstudio.action.I_NodeDesigner;
import com.dormelio.db.DbConst;
import com.dormelio.db.meta.I_ProcPara;
import com.dormelio.db.meta.unit.Meta_ProcElement;
import com.dormelio.db.meta.unit.Meta_Procedure;
import com.dormelio.kernel.WfRuntimeJavaShell;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfNodeRuntimePropBindI;
import com.dormelio.kernel.po.WfNodeRuntimePropBindO;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.pub.gui.FlowVarsTreePane;
import com.dormelio.pub.gui.util.TransferableArrayList;
import com.dormelio.pub.gui.util.WfShell_Dialog;
import com.dormelio.pub.tools.Dbtool;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.SimpleStringMapComposer;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.service.meta.po.DaJdbcFieldAttrReg;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.apache.commons.beanutils.PropertyUtils;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.AlternateRowHighlighter;

/**
 *
 * 负责节点属性的窗口
 *
 */
public class BProcedureDesignDialog extends JPanel 
implements 
I_NodeDesigner, 
DropTargetListener,
I_DbObjTreeRefreshResponser,
I_ProcedureDesigner
{

	public static final Log log = LogFactory.getLog();
	public static final java.awt.Font defFont = new java.awt.Font("宋体",java.awt.Font.PLAIN,12);
	
	/**
	 * Reused by okButtonActionPerformed for the validation message; it is emptied before each
	 * validation so old messages do not pile up.
	 */
	StringBuffer errInfo = new StringBuffer();
	
	 /**
	  * Supplies the local metadata container (type mappings, procedure details), the main frame
	  * used as a message parent and the working flow build.
	  */
	 final BStudioApp app = BStudioApp.getApp();
	 
	//从父窗口引入的环境变量
	protected WfNodeRt wfNode;
	/**
	 * Its database type string selects the Java and SQL type mappings, and its alias is used to
	 * load procedure details; it stays null until setWorkingHdc is called.
	 */
	protected HibDataConnect workingHdc = null;
	 
	/**
	 * Both drop targets, on the table and on its scroll pane, deliver their events to this panel's
	 * drop method.
	 */
	DropTarget dropTarget01;
	DropTarget dropTarget02;
	 
	DefaultListModel procDetailViewListModel = new DefaultListModel();
	
	/**
	 * Stays Cancel unless okButtonActionPerformed sets Ok, so closing the dialog any other way
	 * leaves the node's bindings untouched when designNode returns.
	 */
	Const.DialogButton exitDialogButton = Const.DialogButton.Cancel;

	/**
	 * Created in onInit, so onDestroy, which closes it, requires onInit to have run.
	 */
	DatabaseObjectTreePane dbTreePanel;
	FlowVarsTreePane flowVarsTreePane;

	
	
	/**
	 * Replaced on every designNode call; the OK and cancel handlers close it, so they depend on
	 * designNode having opened it.
	 */
	WfShell_Dialog dlg;
    /**
     * Creates new form BProcedureDesignDialog
     */
    public BProcedureDesignDialog() {
        // Only the static widgets are built here; the database tree, the flow variable tree and
        // the drop targets are added later in onInit.
        initComponents();
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
    	// Only the YES answer closes the dialog, because YES_OPTION and OK_OPTION share the value
    	// 0; exitDialogButton stays Cancel, so designNode discards the buffers.
    	int confirmButton = JOptionPane.showConfirmDialog(
    			this,
    			"放弃保存。确认吗？",
    			"请注意",
    			JOptionPane.YES_NO_OPTION) ;
		if ( confirmButton != JOptionPane.OK_OPTION )
		{	return;
		}	
		dlg.close();
    }
    
    
    
    /**
     * Handles one parameter for one side, 'i' for input and anything else for output. It registers
     * a scene variable on the node when the binding unit names one, builds the binding object,
     * stores it in the matching buffer under its runtime key and paints the row. rowNo is
     * zero-based and is stored as display serial rowNo+1, which setRow_* turns back into row
     * rowNo. Each created variable name is appended to info followed by "; ".
     */
    private void createSceneVar( 
    		char tableType ,
    		I_ProcPara para ,
   			ParameterVarBindingUnit parameterVarBindingUnit ,
   			int rowNo ,
			StringBuffer info ) {

		// 创建情景变量
		SimpleStringMapComposer sm = new SimpleStringMapComposer(";");
		// The additional info text records the parameter kind, data type, length and scale;
		// setRow_* later reads ProcPara.Type from it to fill the kind column.
		sm.putVal("ProcPara.Type", para.getParaTypeName().toString());
		sm.putVal("ProcPara.DataType", para.getDataTypeName().toString());
		sm.putVal("ProcPara.Length", Integer.toString(para.getLength()));
		sm.putVal("ProcPara.Scale", Integer.toString(para.getScale()));
		
		String mappedJavaType = parameterVarBindingUnit.getVarType() ;
    	String varName = parameterVarBindingUnit.getBindVar() ;
		// The same type character derived from the mapped Java type is used for both the property
		// view and the node property.
		char varTypeChar = WfRuntimeJavaShell.getVarTypeCharFromString(mappedJavaType);

		// When the variable name is empty, no scene variable is created and the binding below gets
		// an empty target.
		if ( !Stringtool.isStringEmpty(varName ) )
		{
			WfPropertyView pv = new WfPropertyView(
					varName , //key
					rowNo , //serial
					varName , //symbol
					's', //symtype
					varTypeChar,
					"",
					"",
					false,
					true,
					'c',
					"",
					"",
					"",
					"",
					false,
					false,
					"",
					false);
			// Both the view entry and the property are keyed by the variable name. For an InOut
			// parameter this method runs twice with the same name, so the second call overwrites
			// the entries, while the name is appended to info twice.
			wfNode.custPropViewList.put(varName, pv ) ;
		    wfNode.properties.setProp(varName, "", varTypeChar);
			info.append(varName).append("; ");
		}
		
		//把参数的元数据描述绑定起来
		//虽然类可能不同，但绑定手法是一样的。
		Object[] rowData = new Object[6] ;

		if ( tableType == 'i' )
		{
			// Without input capability no binding is built, and setRow_InputBinding receives null
			// and returns without touching the table.
			boolean inputBindEnable = DbConst.isProcParaInputEnable(para.getParaTypeName());
			//输入绑定默认直接绑定了我的属性
			String inputBindTarget = (inputBindEnable && !Stringtool.isStringEmpty(varName)) ? "me."+varName : "" ;
			WfNodeRuntimePropBindI pb_i = null;
			if ( inputBindEnable )
			{
				pb_i = new WfNodeRuntimePropBindI(
						wfNode.getDomainId() , 
						wfNode.getFlowId() , 
						wfNode.getSaveSerial() , 
						wfNode.getNodeId() ,
						para.getName(),
						para.getDataTypeName().toString(),
						mappedJavaType ,
						inputBindTarget,
						rowNo+1,
						"d",
						"ProcPara" ,
						sm.toString() ,
						""
						);
				runtimePropBindListBuffer_input.put(pb_i.getRuntimePropKey(),pb_i);
			}
			this.setRow_InputBinding(pb_i);
		}
		else 
		{
			assert tableType == 'o' ;
			boolean outputBindEnable = DbConst.isProcParaOutputEnable(para.getParaTypeName());
			String outputBindTarget;
			if ( outputBindEnable && !Stringtool.isStringEmpty(varName) )
			{
				// The SQL type code is looked up from the database type and data type with length
				// and scale 0, and "java.sql.Types.NULL" is used when no mapping exists. The code
				// is only added when a variable name exists; otherwise Para.SqlType is absent, and
				// onParaRowFocused reads that as "0".
				DaJdbcFieldAttrReg faReg = this.app.getLocalMetaDataContainer().getJavaTypeByFieldType(
		    			this.workingHdc.getDbTypeString(), 
		    			para.getDataTypeName().toString(), 
		    			0,0);
				String sqltypeName = (faReg==null) ? "java.sql.Types.NULL" : faReg.getParaSqlType() ;
				sm.putVal("Para.SqlType", Integer.toString( Dbtool.getSqlTypeInt(sqltypeName)));
				outputBindTarget = "me."+varName ;
			}
			else
			{	outputBindTarget = "" ;
			}
			
			WfNodeRuntimePropBindO pb_o = null;
			if ( outputBindEnable )
			{
				pb_o = new WfNodeRuntimePropBindO(
						wfNode.getDomainId() , 
						wfNode.getFlowId() , 
						wfNode.getSaveSerial() , 
						wfNode.getNodeId() ,
						para.getName(),
						para.getDataTypeName().toString(),
						mappedJavaType ,
						outputBindTarget,
						rowNo+1,
						"d",
						"ProcPara" ,
						sm.toString() ,
						""
						);
				runtimePropBindListBuffer_output.put(pb_o.getRuntimePropKey(),pb_o);
			}
			this.setRow_OutputBinding(pb_o);
		}
	}
    
    
    
    /**
     * Rebuilds every binding from the selected procedure with auto-named scene variables. The
     * steps are: confirm, optionally run the procedure once for cursor output, map each non-cursor
     * parameter to a Java type, split the units into input and output maps by parameter kind, let
     * SceneVarCreatingDialog edit them, and only then drop the old variables and buffers and call
     * createSceneVar for each parameter.
     */
    private void createSceneVarsButtonActionPerformed(ActionEvent evt) {

    	String varNameLeading = Stringtool.getRecommendName("PARA", Stringtool.RecommendNameType.VarName) ;
    	// Variables whose names match the recommended prefix followed by "*" are listed in the
    	// warning here and removed later by removeSceneVars with the same pattern.
    	List<String> varsToRemove = wfNode.listSceneVars(varNameLeading+"*") ;
		StringBuffer info = new StringBuffer("创建情景变量并进行参数绑定。\n") ;
    	if ( !varsToRemove.isEmpty() )
    	{
    		info.append("原有情景变量<")
    		.append(Toolfunc.listArray(varsToRemove, "; "))
    		.append(">将被删除。\n") ;
    	}
		info.append("将按照本过程的参数名称创建一个情景变量。\n")
		.append("确认吗？") ;
		boolean b = Wftool.confirmDialog("确认", info.toString() );
		if ( !b )
		{	return ;
		}
		// rowNo counts every parameter in map order, including cursor parameters that get no
		// binding, so each row keeps its parameter's position.
		int rowNo = 0 ;
		info.setLength(0);
		// This check has to come before isOutputCursors, which iterates the selected procedure's
		// parameters without a null check.
		if ( selectedProcedure==null || selectedProcedure.getParametersMap()==null )
		{	
			Wftool.messageDialog("信息", JOptionPane.INFORMATION_MESSAGE,
					"尚未选定存储过程");
			return;
		}
		
		//如果输出参数包括游标，需要先执行一次以取得游标结构
		if ( isOutputCursors() )
		{
			boolean b2 = Wftool.confirmDialog(
					"游标绑定提示", 
					"输出变量中有游标。如果需要绑定到表数据的话，需要执行一次，才可以取到游标结构。执行吗？") ;
			if ( b2 )
			{
				// The test run happens before the cursor forms below are built for the REF CURSOR
				// parameters.
				TestProcedureDialog dlg = new TestProcedureDialog(wfNode , workingHdc , selectedProcedure);
				dlg.work();
			}
		}
		
		//组合输入表和输出表
    	Map<String,ParameterVarBindingUnit> bindingMaps_input =new LinkedHashMap() ; 
    	Map<String,ParameterVarBindingUnit> bindingMaps_output =new LinkedHashMap() ; 
		Map<String,BProcOutCursorCustForm> bindCursorForms = new LinkedHashMap();
		for ( I_ProcPara para : selectedProcedure.getParametersMap().values() )
		{
			
			//游标参数单独处理
			if ( "REF CURSOR".equals(para.getDataTypeName()))
			{
				BProcOutCursorCustForm f = new BProcOutCursorCustForm(
						wfNode ,
						this.workingHdc,
						this.selectedProcedure,
						para);
				bindCursorForms.put(para.getName(), f);
				continue ;
			}
			
	    	DaJdbcFieldAttrReg javaTypeReg = app.getLocalMetaDataContainer().getJavaTypeByFieldType(
	    			this.workingHdc.getDbTypeString(), 
	    			para.getDataTypeName(), 
	    			para.getLength(),
	    			para.getScale()) ;
	    	// A single unmapped data type aborts the whole operation before anything has been
	    	// removed, so the existing variables and bindings stay as they were.
	    	if ( javaTypeReg == null )
	    	{
	    		Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE,
	    				"参数<%s>的数据类型<%s>没有对应的Java类型，无法创建情景变量。",
	    				para.getName(), para.getDataTypeName());
	    		return ;
	    	}
	    	String mappedJavaType = javaTypeReg.getJavaVarType() ;

			// The variable name is "para_" plus the parameter name with every "@" removed; for
			// example, "@OrderId" becomes "para_OrderId".
			String varName = "para_"+para.getName().replace("@", "");
			ParameterVarBindingUnit u = new ParameterVarBindingUnit(
					para.getName() ,
					varName ,
					mappedJavaType);
			
			//看在哪个位置哪个表中
			switch ( para.getParaTypeName() ) 
			{
				case In :
					bindingMaps_input.put(u.getParaKey(),u);
					break ;
				case InOut :
					bindingMaps_input.put(u.getParaKey(),u);
					bindingMaps_output.put(u.getParaKey(),u);
					break ;
				case Out :
					bindingMaps_output.put(u.getParaKey(),u);
					break ;
				case Return :
					bindingMaps_output.put(u.getParaKey(),u);
					break ;
					
			}
		}
		
		// This return is silent, with no message, for example when every parameter is a cursor.
		if (  bindingMaps_output.isEmpty() && bindingMaps_input.isEmpty() )
		{	return ;
		}
		
		SceneVarCreatingDialog dlg = new SceneVarCreatingDialog();
		dlg.setCursorForms(bindCursorForms);

		String title = String.format("创建存储过程输入输出的情景变量：<%s.%s>",
				wfNode.getSubjectName() ,
				wfNode.getNodeName()
				);
		// Cancelling this dialog returns before any existing variable, row or buffer has been
		// changed.
		if ( !dlg.work(title, bindingMaps_input , bindingMaps_output ) )
		{	return ;
		}
		
		// The old prefixed scene variables, the rows and the buffers are dropped only after the
		// dialog is confirmed, and then refilled through createSceneVar for the parameters below.
		wfNode.removeSceneVars( varNameLeading+"*") ;
		bindingsTableModel.setRowCount(0) ;
		runtimePropBindListBuffer_input.clear() ;
		runtimePropBindListBuffer_output.clear() ;
		
		
		//创建了情景变量之后，绑定变量

		for ( I_ProcPara para : selectedProcedure.getParametersMap().values() )
		{
			ParameterVarBindingUnit parameterVarBindingUnit_input = bindingMaps_input.get(para.getName()) ;
			ParameterVarBindingUnit parameterVarBindingUnit_output = bindingMaps_output.get(para.getName()) ;
			
			//看在哪个位置哪个表中
			if ( parameterVarBindingUnit_input!=null )
			{	this.createSceneVar('i', para, parameterVarBindingUnit_input, rowNo , info ) ;
			}	
			if ( parameterVarBindingUnit_output!=null )
			{	this.createSceneVar('o', para, parameterVarBindingUnit_output, rowNo , info ) ;
			}
			rowNo++ ;
		}
		
		// info is non-empty only if at least one variable was created; reduceLength with 2 trims
		// the trailing "; ".
		if ( info.length()!=0 )
		{
			Stringtool.reduceLength(info, 2);
			info.insert(0,"本次创建了情景变量:<")
			.append(">. \n请检查相应的数据类型，如果需要改变，可选中相应的绑定行进行设置。");
			Wftool.messageDialog("信息", JOptionPane.INFORMATION_MESSAGE, info.toString());
		}
		else
		{	Wftool.messageDialog("信息", JOptionPane.INFORMATION_MESSAGE, 
					"过程没有参数。情景变量创建被跳过。");
		}
		
		// Resetting recentFocusRowNo to -1 makes onParaRowFocused reload the panes even if the
		// selected row index did not change. It also keeps stale pane text from being written into
		// the newly built buffers.
		this.recentFocusRowNo = -1 ;
		this.onParaRowFocused() ;
		return ;
    }
    
    
    
    /**
     * 弹窗的工作流程函数
     */
	@Override
	public Const.DialogButton designNode(Rectangle r, StringBuffer errInfo) {
	
		// Requires setEnv to have set wfNode. It points the tree at the subject's alias, reloads
		// buffered copies of the saved bindings and shows the modal dialog. The code after open
		// relies on the modal dialog having closed, and on Ok it writes the buffers into the node.
		assert this.wfNode!=null;

		setBounds(r) ;
		this. restoreBindedDatas();
		// The restore button handler is reused here; it never reads its event argument.
		restoreButtonActionPerformed(null);
		
		String title = String.format("设计存储过程：<%s.%s>",
				wfNode.getSubjectName() ,
				wfNode.getNodeName()
				);
        dlg = new WfShell_Dialog(this.app,title,true);
        dlg.setModal(true);
        dlg.setBounds(r) ;
        dlg.setContentPane(this);
        dlg.open();

        //检查是否有重新设计过存储过程，如果存在，需要保存到相关数据变量中去。
		if ( exitDialogButton==Const.DialogButton.Ok )
		{
			// restoreButtonActionPerformed does not set selectedProcedure, so OK saves nothing
			// unless a procedure was dropped or set through setSelectedProcedure.
			if ( selectedProcedure == null )
			{
				JOptionPane.showMessageDialog(this,
						"未重新设计，不能刷新存储过程",
						"警告",
						JOptionPane.WARNING_MESSAGE);
		        return exitDialogButton;
			}
			else
			{
		        String procName = Toolfunc.toStringX(selectedProcedure==null ? "" : selectedProcedure.getWholeSqlName()) ;
		        // The name is stored as the node property "procName", which
		        // restoreButtonActionPerformed and onTreeRefreshSuccess read back.
		        this.wfNode.properties.setProp("procName", procName);
		        
		        // The node lists are cleared and refilled, so a binding missing from a buffer
		        // disappears from the node. The buffered objects themselves go into the node
		        // lists, and restoreButtonActionPerformed copies them out again on the next open.
		        this.wfNode.runtimePropBindList_Input.clear() ;

		        //准备执行方法的说明文字。
		        //用户可以通过选择相关节点看到这个信息。
		        String s = String.format("存储过程执行节点：\n过程名称 = %s\n  输入参数:\n" ,
						procName
						);

		        // Each input adds a line such as "    @ID = me.para_ID", in buffer order, which is
		        // parameter order.
		        for ( WfNodeRuntimePropBindI pb : runtimePropBindListBuffer_input.values() )
		        {	
		        	wfNode.runtimePropBindList_Input.put(pb.getRuntimePropKey(),pb);
		        	s += String.format("    %s = %s\n", 
		        			pb.getRuntimePropKey(),
		        			pb.getInputBindingTargetExpress()) ;
		        }
		        s += "  输出参数:\n" ;

		        this.wfNode.runtimePropBindList_Output.clear() ;
		        // Each output adds a line such as "    @RES -> me.para_RES" under the output
		        // heading.
		        for ( WfNodeRuntimePropBindO pb : runtimePropBindListBuffer_output.values() )
		        {	wfNode.runtimePropBindList_Output.put(pb.getRuntimePropKey(),pb);
		        	s += String.format("    %s -> %s\n", 
		        			pb.getRuntimePropKey(),
		        			pb.getOutputBindingTargetVar()) ;
		        }
		        
		        wfNode.getPojo().setBusinessDesc(s);
			}
		}
        return exitDialogButton;
	}
	/**
	 * LinkedHashMap keeps parameter insertion order, which sets the order of the node lists, the
	 * description lines and the validation message.
	 */
	final Map<String,WfNodeRuntimePropBindI> runtimePropBindListBuffer_input = new LinkedHashMap();
	final Map<String,WfNodeRuntimePropBindO> runtimePropBindListBuffer_output = new LinkedHashMap();
	
	
    final Ret ret = new Ret() ;
    
	//----------------------DropTarget事件----------------------
	@Override
	 public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {
	 }
	@Override
	 public void dragExit(DropTargetEvent dropTargetEvent) {
	 }
	@Override
	 public void dragOver(DropTargetDragEvent dropTargetDragEvent) {
	 }
	@Override
	public void drop(DropTargetDropEvent dtde) {
	        // Only a java serialized object flavor is accepted, and the first one found ends the
	        // loop. A TransferableArrayList whose first element is a Meta_ProcElement replaces the
	        // procedure; a String is treated as a flow variable symbol dropped at the event
	        // location. Other objects are accepted and ignored but still completed with true; an
	        // exception is logged and the drop fails.
	        try {
	            Transferable tr = dtde.getTransferable();
	            DataFlavor[] flavors = tr.getTransferDataFlavors();
	            for (int i = 0; i < flavors.length; i++) {
	                if (flavors[i].isMimeTypeEqual(DataFlavor.javaSerializedObjectMimeType)) {
	                    dtde.acceptDrop(DnDConstants.ACTION_COPY);
	                    Object o = tr.getTransferData(flavors[i]);
	                    if (o instanceof TransferableArrayList ) {
	                    	TransferableArrayList list = (TransferableArrayList)o ;
	                    	// Only the first element is used, even when several procedure elements
	                    	// are dragged together.
	                    	if ( !list.isEmpty() && list.get(0) instanceof Meta_ProcElement )
	                    	{	
	                    		processDropProcElement( (Meta_ProcElement) list.get(0)) ;
	                    	}
	                    } else if ( o instanceof String ) {
	                    	this.processDropFlowValue( (String)o , dtde.getLocation()) ;
	                    }
	                    dtde.dropComplete(true);
	                    return;
	                }
	            }
	            dtde.dropComplete(false);
	        } catch (Exception e) {
                log.error(Toolfunc.getCallLocation(e.getStackTrace())+":"+e.getMessage(),e);
	            dtde.dropComplete(false);
	        }
	    }
	@Override
	public void dropActionChanged(DropTargetDragEvent dropTargetDragEvent) {
	 }	 

	/**
	 * Builds the layout. The left tabs hold procedure selection, whose tree onInit places at
	 * CENTER above the quick view table, and flow variables. The right side holds the title, the
	 * parameter table and the input and output edit panes, with the toolbar at the top.
	 */
	private void initComponents() {
        hsplit = new JSplitPane();
        jPanel2 = new JPanel();
        procParasScroll = new JScrollPane();
        spParasJTable = new JXTable();
        jPanel1 = new JPanel();
        inputParaAttr_Pane = new JPanel();
        jLabel1 = new JLabel();
        jScrollPane3 = new JScrollPane();
        inputBindingTargetExpress_textPane = new JTextArea();
        outputParaAttr_Pane = new JPanel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        outputBindingTargetVar_textField = new JTextField();
        sqlTypeComBox = new JComboBox();
        bindingProcTitle = new JTextField();
        jTabbedPane1 = new JTabbedPane();
        procSelectPane = new JPanel();
        jPanel3 = new JPanel();
        jScrollPane4 = new JScrollPane();
        procQuickViewTable = new JXTable();
        quickViewTitle = new JTextField();
        flowVarsPane_container = new JPanel();
        toolbar = new JToolBar();
        okButton = new JButton();
        cancelButton = new JButton();
        restoreButton = new JButton();
        createSceneVarsButton = new JButton();

        setLayout(new BorderLayout());

        hsplit.setDividerLocation(240);
        hsplit.setDividerSize(3);
        
        jPanel2.setLayout(new BorderLayout());

        // Sorting is off, so a view row index equals the model row index. onParaRowFocused and
        // processDropFlowValue rely on this when they pass getSelectedRow or rowAtPoint results to
        // model getValueAt.
        spParasJTable.setModel(this.bindingsTableModel);
        spParasJTable.setSortable(false);
        // Keyboard navigation and mouse clicks both go through onParaRowFocused, so either way the
        // previously focused row is committed to the buffers.
        spParasJTable.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                spParasJTableKeyReleased(evt);
            }
        });
        spParasJTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                spParasJTableMouseClicked(evt);
            }
        });
        procParasScroll.setViewportView(spParasJTable);

        jPanel2.add(procParasScroll, BorderLayout.CENTER);

        jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.Y_AXIS));

        inputParaAttr_Pane.setBorder(BorderFactory.createTitledBorder(""));

        jLabel1.setText("输入绑定目标：（可以是变量、常量或表达式）");

        jScrollPane3.setViewportView(inputBindingTargetExpress_textPane);

        GroupLayout inputParaAttr_PaneLayout = new GroupLayout(inputParaAttr_Pane);
        inputParaAttr_Pane.setLayout(inputParaAttr_PaneLayout);
        inputParaAttr_PaneLayout.setHorizontalGroup(
            inputParaAttr_PaneLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jLabel1, GroupLayout.PREFERRED_SIZE, 330, GroupLayout.PREFERRED_SIZE)
            .add(jScrollPane3, GroupLayout.DEFAULT_SIZE, 421, Short.MAX_VALUE)
        );
        inputParaAttr_PaneLayout.setVerticalGroup(
            inputParaAttr_PaneLayout.createParallelGroup(GroupLayout.LEADING)
            .add(inputParaAttr_PaneLayout.createSequentialGroup()
                .add(2, 2, 2)
                .add(jLabel1)
                .add(7, 7, 7)
                .add(jScrollPane3, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))
        );
        jPanel1.add(inputParaAttr_Pane);

        outputParaAttr_Pane.setBorder(BorderFactory.createTitledBorder(""));

        jLabel2.setText(" 输出绑定目标：");

        jLabel3.setText("jdbc输出数据类型：");

        GroupLayout outputParaAttr_PaneLayout = new GroupLayout(outputParaAttr_Pane);
        outputParaAttr_Pane.setLayout(outputParaAttr_PaneLayout);
        outputParaAttr_PaneLayout.setHorizontalGroup(
            outputParaAttr_PaneLayout.createParallelGroup(GroupLayout.LEADING)
            .add(outputParaAttr_PaneLayout.createSequentialGroup()
                .add(jLabel2, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                .add(10, 10, 10)
                .add(outputBindingTargetVar_textField, GroupLayout.DEFAULT_SIZE, 301, Short.MAX_VALUE)
                .addContainerGap())
            .add(outputParaAttr_PaneLayout.createSequentialGroup()
                .add(2, 2, 2)
                .add(outputParaAttr_PaneLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(outputParaAttr_PaneLayout.createSequentialGroup()
                        .add(108, 108, 108)
                        .add(sqlTypeComBox, 0, 301, Short.MAX_VALUE)
                        .addContainerGap())
                    .add(jLabel3, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)))
        );
        outputParaAttr_PaneLayout.setVerticalGroup(
            outputParaAttr_PaneLayout.createParallelGroup(GroupLayout.LEADING)
            .add(outputParaAttr_PaneLayout.createSequentialGroup()
                .add(2, 2, 2)
                .add(outputParaAttr_PaneLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .add(outputBindingTargetVar_textField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(10, 10, 10)
                .add(outputParaAttr_PaneLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(sqlTypeComBox, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel3))
                .addContainerGap())
        );
        jPanel1.add(outputParaAttr_Pane);

        jPanel2.add(jPanel1, BorderLayout.SOUTH);

        // The title text is overwritten by restoreButtonActionPerformed and processDropProcElement
        // with the bound procedure's name.
        bindingProcTitle.setEditable(false);
        bindingProcTitle.setText("当前绑定过程：");
        bindingProcTitle.setBackground(new Color(51, 51, 255));
        bindingProcTitle.setForeground(new Color(255, 255, 0));
        jPanel2.add(bindingProcTitle, BorderLayout.PAGE_START);

        hsplit.setRightComponent(jPanel2);

        procSelectPane.setLayout(new BorderLayout());

        jPanel3.setPreferredSize(new Dimension(100, 150));
        jPanel3.setLayout(new BorderLayout());

        procQuickViewTable.setModel(procQuickViewTableModel);
        procQuickViewTable.setSortable(false);
        jScrollPane4.setViewportView(procQuickViewTable);

        jPanel3.add(jScrollPane4, BorderLayout.CENTER);

        quickViewTitle.setEditable(false);
        quickViewTitle.setBackground(new Color(204, 255, 255));
        jPanel3.add(quickViewTitle, BorderLayout.PAGE_START);

        procSelectPane.add(jPanel3, BorderLayout.SOUTH);

        jTabbedPane1.addTab("过程选择", procSelectPane);

        flowVarsPane_container.setLayout(new BorderLayout());
        jTabbedPane1.addTab("流程变量", flowVarsPane_container);

        hsplit.setLeftComponent(jTabbedPane1);

        add(hsplit, BorderLayout.CENTER);

        okButton.setIcon(Wftool.getIcon("ok.gif",Const.WfIconType.Toolbar));
        okButton.setToolTipText("保存退出");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        toolbar.add(okButton); 

        cancelButton.setIcon(Wftool.getIcon("cancel.gif",Const.WfIconType.Toolbar));
        cancelButton.setToolTipText("取消设计退出");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        toolbar.add(cancelButton); 

        restoreButton.setIcon(Wftool.getIcon("restore.gif",Const.WfIconType.Toolbar));
        restoreButton.setToolTipText("恢复原来设计方案");
        restoreButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                restoreButtonActionPerformed(evt);
            }
        });
        toolbar.add(restoreButton); 

        createSceneVarsButton.setIcon(Wftool.getIcon("SceneVars.gif",Const.WfIconType.Toolbar));
        createSceneVarsButton.setToolTipText("自动创建情景变量");
        createSceneVarsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                createSceneVarsButtonActionPerformed(evt);
            }
        });
        toolbar.add(createSceneVarsButton); 

        add(toolbar, BorderLayout.NORTH);
	}
	
	/**
	 * The first entry "<未定义>" is a marker for no SQL type: updateScreenRow_toBuffer does not store
	 * it, and onParaRowFocused selects it when a code has no name. Since onInit calls this, each
	 * extra onInit call adds the entries again.
	 */
	void initSqlTypesCombox()
	{	sqlTypeComBox.addItem("<未定义>");
		for ( String s : Dbtool.listSqlTypeNames())
		{	sqlTypeComBox.addItem(s);
		}
	}
	

	/**
	 * 判定输出变量中是否有游标，如果有，需要重新获取一次
	 */
	private boolean isOutputCursors()
	{
		// Returns true as soon as any parameter's data type is "REF CURSOR"; requires
		// selectedProcedure to be non-null.
		for ( I_ProcPara para : selectedProcedure.getParametersMap().values() )
		{
			if ( "REF CURSOR".equals(para.getDataTypeName()))
			{	return true ;
			}
		}
		return false ;
	}
    private void okButtonActionPerformed(ActionEvent e) {

    	// The focused row's pane text has to be committed first; otherwise its last edit would not
    	// reach the buffers that designNode saves.
    	if ( this.recentFocusRowNo != -1 )
        {
    		this.updateScreenRow_toBuffer(recentFocusRowNo);
        }

		//在汇合之前需要做一下必要性验证。
		this.errInfo.setLength(0);
		boolean b = this.validateDesignData(errInfo) ;
		if ( !b )
		{
			// A failed validation only asks the user; answering YES still sets Ok, so the design
			// is saved despite the warning.
			int i = JOptionPane.showConfirmDialog(
				this, 
				errInfo.toString() + "\n\n退出吗?", 
				"错误",
				JOptionPane.YES_NO_OPTION);
			if ( i != JOptionPane.OK_OPTION )
			{	return ;
			}
		}
    	exitDialogButton = Const.DialogButton.Ok;
    	dlg.close() ;
    }

	@Override
	public void onDestroy() {
		dbTreePanel.onClose();
	}
	@Override
	public boolean onInit(StringBuffer errInfo) {
		// Must run after setEnv, because the flow variable tree is initialised with wfNode. The
		// quick view table model observes the database tree, so selections there update the quick
		// view. This method returns true on every path.
		errInfo.setLength(0) ;

		dbTreePanel = new DatabaseObjectTreePane() ;
		this.procSelectPane.add(dbTreePanel, BorderLayout.CENTER);
		
		dbTreePanel.wfinit();
		dbTreePanel.setDbObjTreeRefreshResponser(this);
		dbTreePanel.getObservable().addObserver(procQuickViewTableModel);
		
		flowVarsTreePane = new FlowVarsTreePane () ;
		this.flowVarsPane_container.add(flowVarsTreePane, BorderLayout.CENTER);
		
		flowVarsTreePane.wfinit(this.app.getWorkingWfFlowBuild(), wfNode);
		
		
		//初始化下拉列表
        //从SQLTYPE中挑选用户想要的类型即可。
		initSqlTypesCombox() ;
		
		Uitool.alternateRowHighlighter_onJXTable(this.spParasJTable);
	        // Six widths, one per table column: serial, parameter key, data type, parameter kind,
	        // input target and output target, matching columns 0 to 5 in setRow_*.
	        Uitool.setTableColumnWidths(this.spParasJTable,new int[]{
				40,80,80,35,150,150});


			this.procQuickViewTable.setHighlighters(new AlternateRowHighlighter(
				new Color(230,230,230), 
				new Color(230,230,255), 
				null,
				true));

		// The scroll pane is also a drop target, so drops on the empty area below the rows still
		// reach drop.
		dropTarget01 = new DropTarget(this.spParasJTable,this);
		dropTarget02 = new DropTarget(this.procParasScroll,this);

		return true;
	}
	
	/**
	 * 当参数行聚焦时，显示过程
	 */
	protected void onParaRowFocused()
	{
		// Does nothing when no row is selected or the same row is already loaded, so reselecting a
		// row keeps any unsaved pane edits. Otherwise the previous row's pane text is written to
		// the buffers, and the new row's targets and SQL type are loaded, looked up by the key in
		// column 1.
		int row = this.spParasJTable.getSelectedRow() ;
		
		if ( row == -1 || row == recentFocusRowNo )
		{	return ;
		}

		//退出时必须存到缓存Map中，否则数据就存到屏幕上了。
        if ( this.recentFocusRowNo != -1 )
        {
    		this.updateScreenRow_toBuffer(recentFocusRowNo);
        }
		
		WfNodeRuntimePropBindI pb_i = this.runtimePropBindListBuffer_input.get(
				this.bindingsTableModel.getValueAt(row, 1)) ;
		WfNodeRuntimePropBindO pb_o = this.runtimePropBindListBuffer_output.get(
				this.bindingsTableModel.getValueAt(row, 1)) ;
		SimpleStringMapComposer sm ;
		// The additional info is taken from the output binding when there is one, otherwise from
		// the input binding. A row is expected to have at least one of them.
		if ( pb_o!=null )
		{	sm = pb_o.getAdditionalInfoMap() ;
		} 
		else 
		{	assert pb_i!=null ;
			sm = pb_i.getAdditionalInfoMap(); 
		}
		
		inputParaAttr_Pane.setVisible(true) ;
		// The panes are filled from table columns 4 and 5; setRow_* and updateScreenRow_toBuffer
		// keep those columns equal to the buffer values.
		inputBindingTargetExpress_textPane.setText((String)this.bindingsTableModel.getValueAt(row, 4));
		
		
		outputParaAttr_Pane.setVisible(true) ;
		outputBindingTargetVar_textField.setText((String)this.bindingsTableModel.getValueAt(row, 5));
		// A missing or unparsable Para.SqlType is read as 0, and a code with no name falls back to
		// the "<未定义>" marker.
		String sqltypeName = Dbtool.getSqlTypeName(Numtool.parseInt(sm.getVal("Para.SqlType", "0"),0)) ;
		if ( sqltypeName == null )
		{	sqltypeName = "<未定义>" ;
		}
		sqlTypeComBox.setSelectedItem(sqltypeName);
		
		// Remembering the row lets the next focus change, or OK, write the panes back to this row.
		recentFocusRowNo  = row ;
	}
	/**
	 * -1 means no row is loaded in the panes.
	 */
	int recentFocusRowNo = -1;

	
	/**
	 * 处理拖放Flow的变量
	 * @param varSymbol
	 */
	private void processDropFlowValue( String varSymbol , Point pt )
	{

		// Selects and loads the row under the drop point (committing the previous row), asks
		// before overwriting non-empty bindings, then sets the dropped symbol as the input
		// expression, the output target variable or both, in the buffer, the table and the panes.
		// Drops outside any row are ignored.
		int row = this.spParasJTable.rowAtPoint(pt) ;
		if ( row < 0 )
		{	return ;
		}
		this.spParasJTable.changeSelection(row, 0, false, false) ;
		this.onParaRowFocused(); 
	
		//必须是行上已经有描述的才能往下走。
		//也就是说，必须是输入参数或者输出参数才会被确认
		//如果要复盖，也需要确认一下。
		StringBuffer confirmInfo = new StringBuffer() ;
		WfNodeRuntimePropBindI pb_i = this.runtimePropBindListBuffer_input.get(this.bindingsTableModel.getValueAt(row, 1)) ;
		if ( pb_i != null && !pb_i.isBindingsEmpty() )
		{	confirmInfo.append(String.format("参数<%s>的输入绑定(当前为<%s>)将被替代为<%s>\n" , 
					pb_i.getRuntimePropKey(),
					pb_i.getInputBindingTargetExpress(),
					varSymbol
					)) ;
		}
		WfNodeRuntimePropBindO pb_o= this.runtimePropBindListBuffer_output.get(this.bindingsTableModel.getValueAt(row, 1)) ;
		if ( pb_o != null && !pb_o.isBindingsEmpty() )
		{	confirmInfo.append(String.format("参数<%s>的输出绑定(当前为<%s>)将被替代为<%s>\n" , 
					pb_o.getRuntimePropKey(),
					pb_o.getOutputBindingTargetVar(),
					varSymbol
					)) ;
		}
		// Confirmation is asked only when a binding on the row is already non-empty; answering No
		// leaves the row unchanged.
		if ( confirmInfo.length() != 0 )
		{	confirmInfo.append("\n确认吗?") ;
			int confirmButton = JOptionPane.showConfirmDialog(
	    			this, 
	    			confirmInfo,
	    			"绑定替换确认",
	    			JOptionPane.YES_NO_OPTION) ;
			if ( confirmButton != JOptionPane.OK_OPTION )
			{	return;
			}
		}
		
		
		//被抓取的可以是输入也可以是输出。
		//多数情况下是输入……
		if ( pb_i != null )
		{	
			pb_i.setInputBindingTargetExpress(varSymbol);
			this.bindingsTableModel.setValueAt(varSymbol, row, 4);
            this.inputBindingTargetExpress_textPane.setText(varSymbol);
            if ( pb_i != null && !pb_i.isBindingsEmpty() )
    		{	confirmInfo.append(String.format("参数<%s>的输入绑定(当前为<%s>)将被替代为<%s>\n" , 
    					pb_i.getRuntimePropKey(),
    					pb_i.getInputBindingTargetExpress(),
    					varSymbol
    					)) ;
    		}
        }
		//如果是输出绑定的话：
		//用方法获取SQLTYPE(根据DATA_TYPE)
		if ( pb_o != null )
		{	
			pb_o.setOutputBindingTargetVar(varSymbol);
			this.bindingsTableModel.setValueAt(varSymbol, row, 5);
            this.outputBindingTargetVar_textField.setText(varSymbol);
			// The SQL type guessed from the data type, with length and scale 0, is only shown in
			// the combo box. It reaches the buffer's Para.SqlType when updateScreenRow_toBuffer
			// runs on the next focus change or on OK.
			DaJdbcFieldAttrReg faReg = this.app.getLocalMetaDataContainer().getJavaTypeByFieldType(
	    			this.workingHdc.getDbTypeString(), 
	    			pb_o.getRuntimePropDataType(), 
	    			0,0);
			String sqltypeName = (faReg==null) ? "java.sql.Types.NULL" : faReg.getParaSqlType() ;
			sqlTypeComBox.setSelectedItem(sqltypeName) ;
			JOptionPane.showMessageDialog(
    				this.app.getMainFrame(), 
    				"输出参数的SQLTYPE设置为<"+sqltypeName+">，请核实是否正确，如有必要，选择合适的类型", 
    				"请检查", 
    				JOptionPane.INFORMATION_MESSAGE);
        }
	}
	
	
	
	/**
	 * 把Meta_ProcElement里面的剩余数据
	 * 包括参数等等，统统放到界面上。
	 */
	private void processDropProcElement( Meta_ProcElement proc )
	{	
		//如果原先的记忆数据不是为空，需要复盖请示
		if ( selectedProcedure != null )
		{
			//如果不为空的时候，不能直接进行覆盖。
			boolean bindingNotExist = 
					runtimePropBindListBuffer_input.isEmpty()
					&& runtimePropBindListBuffer_output.isEmpty() ;
			// The overwrite question is asked only when a procedure is already selected and at
			// least one buffer holds bindings; declining keeps everything as it is.
			if ( !bindingNotExist )
			{
				boolean b = Wftool.confirmDialogFmt("注意", "原有过程<%s>及其参数绑定将会取消。\n确认吗？", 
						 selectedProcedure.getWholeSqlName());
				if(!b)
				{  return ;
				}
			}
		}
		
		// Replaces the bound procedure. It loads the procedure's details through the working
		// connection's alias, rebuilds the table and both buffers, and creates one input or output
		// binding, or both, with an empty target for each parameter.
		this.bindingProcTitle.setText(String.format("当前绑定过程:<%s>",
				proc.getWholeSqlName()) );

		//-----------把数据下载到表格中。
		assert this.workingHdc != null ;
		this.bindingsTableModel.setRowCount(0);
        Ret ret = new Ret();
		this.selectedProcedure = app.getLocalMetaDataContainer().getProcedureDetailInfoFromDataConnect(
				this.workingHdc.getAlias(),
				proc.getWholeSqlName() ,
				true,
				ret);
		if ( selectedProcedure == null )
		{
			JOptionPane.showMessageDialog(app.getMainFrame(), 
					"获取存储过程<"+proc.getWholeSqlName()+">元数据失败。请查看日志，定位故障.", 
					"错误", 
					JOptionPane.ERROR_MESSAGE);
			return ;
		}

        // rowNo is zero-based and each binding gets display serial rowNo+1, so the setRow_*
        // methods fill row rowNo.
        int rowNo = 0 ;
		this.runtimePropBindListBuffer_input.clear() ;
		this.runtimePropBindListBuffer_output.clear() ;
		for ( I_ProcPara para : selectedProcedure.getParametersMap().values() )
		{
	        //参数信息简述
			SimpleStringMapComposer sm = new SimpleStringMapComposer(";");
			sm.putVal("ProcPara.Type", para.getParaTypeName().toString());
			sm.putVal("ProcPara.DataType", para.getDataTypeName().toString());
			sm.putVal("ProcPara.Length", Integer.toString(para.getLength()));
			sm.putVal("ProcPara.Scale", Integer.toString(para.getScale()));
			String addInfo = sm.toString() ;
			// The Java type comes from the database type together with the parameter's data type,
			// length and scale.
			String mappedJavaType = app.getLocalMetaDataContainer().getJavaTypeByFieldType(
					this.workingHdc.getDbTypeString(), 
					para.getDataTypeName(), 
					para.getLength(),
					para.getScale()).getJavaVarType() ;
			Object[] rowData = new Object[5] ;
			// A blank row is appended for every parameter first, so row rowNo exists; a parameter
			// with neither input nor output capability stays a blank row.
			this.bindingsTableModel.addRow(rowData) ;

			// An InOut parameter gets both objects under the same key on the same row; input fills
			// columns 0 to 4 and output fills columns 0 to 3 and 5.
			if ( DbConst.isProcParaInputEnable(para.getParaTypeName()) )
			{
				WfNodeRuntimePropBindI pb_i = new WfNodeRuntimePropBindI(
						wfNode.getDomainId() , 
						wfNode.getFlowId() , 
						wfNode.getSaveSerial() , 
						wfNode.getNodeId() ,
						para.getName(),
						para.getDataTypeName().toString(),
						mappedJavaType ,
						"",
						rowNo+1,
						"d",
						"ProcPara" ,
						addInfo ,
						""
						);
				this.runtimePropBindListBuffer_input.put(pb_i.getRuntimePropKey(),pb_i);
				this.setRow_InputBinding(pb_i);
			}
			if ( DbConst.isProcParaOutputEnable(para.getParaTypeName()) )
			{
				WfNodeRuntimePropBindO pb_o = new WfNodeRuntimePropBindO(
						wfNode.getDomainId() , 
						wfNode.getFlowId() , 
						wfNode.getSaveSerial() , 
						wfNode.getNodeId() ,
						para.getName(),
						para.getDataTypeName().toString(),
						mappedJavaType ,
						"",
						rowNo+1,
						"d",
						"ProcPara" ,
						addInfo ,
						""
						);
				this.runtimePropBindListBuffer_output.put(pb_o.getRuntimePropKey(),pb_o);
				this.setRow_OutputBinding(pb_o);
			}
			rowNo++ ;
		}

	}

	
	/**
	 * 刷新浏览表格。以及显示主标签页
	 */
    private void restoreBindedDatas() {
        //先显示，然后刷新
        
    	if ( !this.app.checkLocalMetaContainerReady())
    	{
			// When the metadata container is not ready, the message is shown and the tree is left
			// as it was.
			JOptionPane.showMessageDialog(app.getMainFrame(), 
					"获取元数据清单发生错误: 连接元数据引擎失败.\n请检查引擎是否启动,并检查JNDI配置.",
					"错误",
					JOptionPane.ERROR_MESSAGE);
			return ;
    	}
    	
        StringBuffer errInfo = new StringBuffer() ;        
        int subjId = wfNode.getSubjectId() ;
        assert subjId != 0 ;
        // The subject's "alias" property becomes the tree's alias, and the tree shows only the
        // child category of the third flag; onTreeRefreshSuccess later selects the saved
        // procedure.
        WfSubjectRt subj = app.getWorkingWfFlowBuild().getSubject(wfNode.getSubjectId()) ;
        String alias =  subj.properties.getPropValAsString("alias") ;

        this.dbTreePanel.setVisibleChildren(false,false,true,false);
        this.dbTreePanel.setAlias(alias);
        
    }
    
    
    
    /**
     * 重新读取原先的设计，展现出来，
     * 放到内存Map中
     */
    private void restoreButtonActionPerformed(ActionEvent evt) {

		// Resets the title, the table and both buffers, then refills them with property copies of
		// the node's saved bindings, so dialog edits never touch the node before OK. Rows are
		// placed by each binding's display serial.
		String procName = wfNode.properties.getPropValAsString("procName");
		this.bindingProcTitle.setText(String.format("当前绑定过程:<%s>",procName) );

        this.bindingsTableModel.setRowCount(0);
        this.runtimePropBindListBuffer_input.clear();
        this.runtimePropBindListBuffer_output.clear();
        for ( WfNodeRuntimePropBindI pb_i : wfNode.runtimePropBindList_Input.values() )
        {	
        	WfNodeRuntimePropBindI bufObj = new WfNodeRuntimePropBindI();
        	// BeanUtils copies readable to writable properties by name; an exception here is
        	// ignored and the copy is stored in whatever state it reached.
        	try{	PropertyUtils.copyProperties(bufObj,pb_i);}catch(Exception ex){};
			runtimePropBindListBuffer_input.put(bufObj.getRuntimePropKey(), bufObj);
			Object[] row = new Object[6];
			this.setRow_InputBinding(bufObj);
        }
        for ( WfNodeRuntimePropBindO pb_o : wfNode.runtimePropBindList_Output.values() )
        {	
        	WfNodeRuntimePropBindO bufObj = new WfNodeRuntimePropBindO() ;
        	try{	PropertyUtils.copyProperties(bufObj,pb_o);}catch(Exception ex){};
			runtimePropBindListBuffer_output.put(bufObj.getRuntimePropKey(), bufObj);
			Object[] row = new Object[6];
			this.setRow_OutputBinding(bufObj);
        }
    }
	
	
	/**
	 * 设置运行环境
	 */
	@Override
	public void setEnv( AbstractStudioApp app , WfNodeRt wfNode, Map<String, String> envProps)
	{	this.wfNode = wfNode;
		// Only wfNode is kept; the app and envProps arguments are not stored, and the app field
		// comes from BStudioApp.getApp().
		assert this.wfNode!=null;
	}
	

	private JButton cancelButton;
    private JPanel flowVarsPane_container;
    private JScrollPane jScrollPane3;
    private JScrollPane procParasScroll;
    private JTextArea inputBindingTargetExpress_textPane;
    private JTextField bindingProcTitle;
    private JTabbedPane jTabbedPane1;
    private JTextField outputBindingTargetVar_textField;
    private JComboBox sqlTypeComBox;
    private JButton createSceneVarsButton;
    private JPanel jPanel2;
    private JPanel outputParaAttr_Pane;
    private JPanel jPanel1;
    private JPanel inputParaAttr_Pane;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JButton restoreButton;
    private JTextField quickViewTitle;
    private JPanel procSelectPane;
	private JPanel jPanel3;
	private JScrollPane jScrollPane4;
	private JXTable procQuickViewTable;
	
	/**
	 * Observes the database tree after onInit registers it, and receives this panel at
	 * construction.
	 */
	final ProcQuickViewTableModel procQuickViewTableModel = new ProcQuickViewTableModel(this);
	
    private JButton okButton;
    private JLabel jLabel1;
    private JSplitPane hsplit;
    private JToolBar toolbar;
	private JXTable spParasJTable;

	/**
	 * Null until a drop succeeds or setSelectedProcedure is called; OK saving, scene variable
	 * creation and updateScreenRow_toBuffer all depend on it.
	 */
	Meta_Procedure selectedProcedure = null ;

	/**
	 * Shared by the parameter table; columns 0 to 5 hold serial, key, data type, kind, input
	 * target and output target.
	 */
	final ProcParasTableModel bindingsTableModel = new ProcParasTableModel();
    
	void setRow_InputBinding( WfNodeRuntimePropBindI pb_i ) 
	{	
		if ( pb_i == null )
		{	return ;
		}
		// The row is display serial minus 1, and missing rows are added as placeholders. For
		// example, serial 3 on a one-row table adds two rows and fills row 2; a serial below 1 is
		// reported and skipped.
		int rowNo = pb_i.getDispSerial() -1 ;
		if ( rowNo < 0 )
		{	
			Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE,
					"输入绑定<%s>的输出序号<%d>错误，无法显示绑定。请重新拖拽过程并绑定变量。",
					pb_i.getRuntimePropKey(), pb_i.getDispSerial())	;
			return ;
		}
		
		while ( bindingsTableModel.getRowCount() <= rowNo )
		{
			this.bindingsTableModel.addRow( 
					new Object[]{  0, "", "" , "" , "" , "" }) ;
		}
		
		if ( pb_i == null )
		{
			bindingsTableModel.setValueAt("", rowNo, 3) ;
		}
		else
		{
			SimpleStringMapComposer sm = pb_i.getAdditionalInfoMap();
			// The kind is read back from the additional info, defaulting to the Unknown name, and
			// converted by DbConst.getProcParaType for column 3.
			String io = sm.getVal("ProcPara.Type",DbConst.ProcParaType.Unknown.toString());
			bindingsTableModel.setValueAt(pb_i.getDispSerial(), rowNo, 0) ;
			bindingsTableModel.setValueAt(pb_i.getRuntimePropKey(), rowNo, 1) ;
			bindingsTableModel.setValueAt(pb_i.getRuntimePropDataType(), rowNo, 2) ;
			bindingsTableModel.setValueAt(DbConst.getProcParaType(io), rowNo, 3) ;
			bindingsTableModel.setValueAt(pb_i.getInputBindingTargetExpress(), rowNo, 4) ;
		}
	}

	
	void setRow_OutputBinding( WfNodeRuntimePropBindO pb_o ) 
	{	
		if ( pb_o == null )
		{	return ;
		}
		// Uses the same serial-to-row rule as setRow_InputBinding, but writes the output target to
		// column 5 instead of column 4.
		int rowNo = pb_o.getDispSerial() -1 ;
		if ( rowNo < 0 )
		{	
			Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE,
					"输出绑定<%s>的输出序号<%d>错误，无法显示绑定。请重新拖拽过程并绑定变量。",
					pb_o.getRuntimePropKey(), pb_o.getDispSerial())	;
			return ;
		}
		
		while ( bindingsTableModel.getRowCount() <= rowNo )
		{
			this.bindingsTableModel.addRow( 
					new Object[]{  0, "", "" , "" , "" , "" }) ;
		}
		
		if ( pb_o == null )
		{
			bindingsTableModel.setValueAt("", rowNo, 4) ;
		}
		else
		{
			SimpleStringMapComposer sm = pb_o.getAdditionalInfoMap();
			String io = sm.getVal("ProcPara.Type",DbConst.ProcParaType.Unknown.toString());
			bindingsTableModel.setValueAt(pb_o.getDispSerial(), rowNo, 0) ;
			bindingsTableModel.setValueAt(pb_o.getRuntimePropKey(), rowNo, 1) ;
			bindingsTableModel.setValueAt(pb_o.getRuntimePropDataType(), rowNo, 2) ;
			bindingsTableModel.setValueAt(DbConst.getProcParaType(io), rowNo, 3) ;
			bindingsTableModel.setValueAt(pb_o.getOutputBindingTargetVar(), rowNo, 5) ;
		}
	}
	

	private void spParasJTableKeyReleased(KeyEvent evt) {                                          
		this.onParaRowFocused();
	}                                         

	private void spParasJTableMouseClicked(MouseEvent evt) {                                           
		this.onParaRowFocused();
	}                                          

	void updateScreenRow_toBuffer( int rowNo )
	{
		// With no selected procedure nothing is written, so pane edits made after a restore alone,
		// without a drop, are not kept.
		if ( this.selectedProcedure == null )
		{	this.log.warn("selectedProcedure is null. updateScreenRow_toBuffer ignored.");
			return ;
		}
        // The buffers are looked up by the parameter key in column 1; a row missing from a buffer
        // skips that side.
        String argName = Toolfunc.toStringX(bindingsTableModel.getValueAt(rowNo, 1)) ;
		WfNodeRuntimePropBindI pb_i = this.runtimePropBindListBuffer_input.get(argName);
		
		if ( pb_i != null )
		{
			String inputExpress = inputBindingTargetExpress_textPane.getText();
			this.bindingsTableModel.setValueAt(inputExpress, rowNo, 4);
			pb_i.setInputBindingTargetExpress(inputExpress);
			SimpleStringMapComposer sm = pb_i.getAdditionalInfoMap() ;
			// Para.SqlType is dropped from input bindings, so only output bindings carry a SQL
			// type code.
			sm.removeKey("Para.SqlType");
			pb_i.setAdditionalInfo(sm.toString() );

		}
		
		WfNodeRuntimePropBindO pb_o = this.runtimePropBindListBuffer_output.get(argName);
		if ( pb_o != null )
		{
			String outpubVar = outputBindingTargetVar_textField.getText();
			this.bindingsTableModel.setValueAt(outpubVar, rowNo, 5);
			pb_o.setOutputBindingTargetVar(outpubVar);
			String sqltypeName = (String)sqlTypeComBox.getSelectedItem();
			// Choosing the "<未定义>" marker leaves the previously stored code as it was, rather than
			// clearing it.
			if ( sqltypeName != null && !"<未定义>".equals(sqltypeName) )
			{
				SimpleStringMapComposer sm = pb_o.getAdditionalInfoMap() ;
				sm.putVal("Para.SqlType", Integer.toString( Dbtool.getSqlTypeInt(sqltypeName)));
				pb_o.setAdditionalInfo(sm.toString() );
			}
		}
	}

    boolean validateDesignData( StringBuffer errInfo ) {

    	//需要做一个验证，看数据是否有问题。
    	//比如SQL TYPE未定义之类。
    	boolean successFlag = true ;
    	
    	for ( WfNodeRuntimePropBindO pb : this.runtimePropBindListBuffer_output.values() )
    	{
    		// Only output bindings are checked. An entry is flagged when its additional info text
    		// contains "Para.SqlType=0".
    		if ( pb.getAdditionalInfo().contains("Para.SqlType=0"))
    		{
    			// Flagged keys are joined with " & "; errInfo is appended to here, so the caller
    			// empties it first.
    			errInfo.append(pb.getRuntimePropKey()).append(" & ") ;
    			successFlag = false ;
    		}
    	}
    	if ( !successFlag )
    	{	Stringtool.reduceLength(errInfo ,3);
    		errInfo.insert(0, "下列绑定属性SQL_TYPE未设置，很可能运行出错：");
    	}
    	
    	//输出的参数可以不指定输出数据类型。
    	
    	return successFlag ;
    }

   
	@Override
	public void onTreeRefreshSuccess() {
		
		// After the tree reloads, the procedure saved in "procName" is selected again in the tree.
		String procName = wfNode.properties.getPropValAsString("procName");
		this.dbTreePanel.selectProcedure(new String[]{procName}) ;
	}

	@Override
	public void onTreeRefreshFailure()
	{}

	@Override
	public JTextField getQuickViewTitle() {
		return this.quickViewTitle ;
	}

	@Override
	public Meta_Procedure getSelectedProcedure() {
		return this.selectedProcedure ;
	}

	@Override
	public HibDataConnect getWorkingHdc() {
		return this.workingHdc ;
	}

	@Override
	public WfNodeRt getWfNode() {
		return this.wfNode ;
	}

	@Override
	public void setSelectedProcedure(Meta_Procedure selectedProcedure) {
		this.selectedProcedure = selectedProcedure ;
	}

	@Override
	public void setWorkingHdc(HibDataConnect hdc) {
		// Must be set before a procedure drop, scene variable creation or a flow variable drop on
		// an output row, since those read its type string or alias.
		this.workingHdc = hdc ;
	}
}
