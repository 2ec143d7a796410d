/*
 * Lets the user run a stored procedure once against a workspace and see what comes back. The
 * constructor fills an eight-column table with one row per procedure parameter, and work() shows
 * it in a modal dialog that returns when closed. Pressing 执行 reads each row, builds input bindings
 * for In and InOut rows and output bindings for InOut, Out and Return rows, then calls the client
 * API. Each returned value is written into the row's 输出值 column. Which cells the user may fill
 * depends on the row's I/O type.
 */
package com.dormelio.agent.dagent.fb;

import com.dormelio.agent.RuntimeBindedPropValue_Input;
import com.dormelio.agent.RuntimeBindedPropValue_Output;
import com.dormelio.api.local.DClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.db.DbConst;
import com.dormelio.db.meta.I_ProcPara;
import com.dormelio.db.meta.unit.Meta_Procedure;
import com.dormelio.kernel.WfRuntimeJavaShell;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.tools.Dbtool;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.util.SimpleStringMapComposer;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

import org.jdesktop.swingx.JXTable;

public class TestProcedureDialog extends JPanel {
    public static Log log=LogFactory.getLog();

	final WfNodeRt wfNode;
	final HibDataConnect workingHdc;
	final Meta_Procedure selectedProcedure;
	final BStudioApp app;
	
	/**
	 * initComponents must run first and app must be set before wfinit, because wfinit adds rows to
	 * parasTable and asks app for Java types.
	 */
	public TestProcedureDialog(final WfNodeRt wfNode,final HibDataConnect workingHdc,final Meta_Procedure selectedProcedure) {
		initComponents();
		app=BStudioApp.getApp();
		this.wfNode=wfNode;
		this.workingHdc=workingHdc;
		this.selectedProcedure=selectedProcedure;
		
		wfinit();
	}
	
	/**
	 * The dialog is 600 by 500 and centred on the studio. setVisible on a modal dialog blocks, so
	 * dispose runs only after the user closes it.
	 */
	public void work() {
		JDialog dlg=new JDialog(app.getMainFrame(), "存储过程测试："+this.workingHdc.getAlias()+"/"+this.selectedProcedure.getWholeSqlName(), true);
		dlg.setBounds(app.getCenterBounds(600, 500));
		dlg.setContentPane(this);
		
		dlg.setVisible(true);
		dlg.dispose();
	}

	private void initComponents() {
        jScrollPane1 = new JScrollPane();
        parasTable = new TestParaTable();
        jLabel1 = new JLabel();
        execProcButton = new JButton();

        // Sorting is off so view rows match model rows. The execute handler depends on this when
        // it reads cells by view row and writes results back to model rows.
        parasTable.setSortable(false);
        jScrollPane1.setViewportView(parasTable);

        jLabel1.setText("输入/输出参数:");

        execProcButton.setText("执行");
        execProcButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                execProcButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 371, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 230, Short.MAX_VALUE)
                        .addComponent(execProcButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(execProcButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 195, Short.MAX_VALUE)
                .addContainerGap())
        );
    }

    private void execProcButtonActionPerformed(ActionEvent evt) {                                               
        app.checkDClientReady();
        final DClientApi api=app.getDclientApi();
        final Ret ret=new Ret();
        // Input keeps insertion order and output is sorted by key; because rows are read top to
        // bottom, both end up in row order.
        final Map<Integer, RuntimeBindedPropValue_Input> inputVarBuf=new LinkedHashMap<Integer, RuntimeBindedPropValue_Input>();
        final Map<Integer, RuntimeBindedPropValue_Output> outputVarBuf=new TreeMap<Integer, RuntimeBindedPropValue_Output>();
        
        for(int row=0;row<parasTable.getRowCount();row++) {
            // The row's name is looked up in lower case, so the parameter map must hold every
            // parameter under its lower-case name.
            I_ProcPara para=this.selectedProcedure.getParametersMap().get(parasTable.getValueAt(row, 1).toString().toLowerCase());
            assert para!=null;
            // The composed type, data type, length and scale text goes only to output bindings;
            // input bindings get an empty string in that slot.
            SimpleStringMapComposer sm=new SimpleStringMapComposer();
            
            sm.putVal("ProcPara.Type", para.getParaTypeName().toString());
            sm.putVal("ProcPara.DataType", para.getDataTypeName().toString());
            sm.putVal("ProcPara.Length", Integer.toString(para.getLength()));
            sm.putVal("ProcPara.Scale", Integer.toString(para.getScale()));

            // Columns read: 1 name, 2 I/O type, 3 parameter type, 4 java type, 5 input value,
            // 6 output SQL type.
            switch((DbConst.ProcParaType)parasTable.getValueAt(row, 2)) {
                case In:
                case InOut:
                    // The serial is row+1, so the first row is 1. The input text is also turned
                    // into a typed current value, using the type character derived from the java类型
                    // column.
                    RuntimeBindedPropValue_Input v=new RuntimeBindedPropValue_Input((String)parasTable.getValueAt(row, 1)
                            , (String)parasTable.getValueAt(row, 3)
                            , (String)parasTable.getValueAt(row, 4)
                            , (String)parasTable.getValueAt(row, 5), row+1,
                            "d", "", "");
                    v.setCurrentValue(WfRuntimeJavaShell.getObjectFromStringVal((String)parasTable.getValueAt(row, 5)
                               , WfRuntimeJavaShell.getVarTypeCharFromString((String)parasTable.getValueAt(row, 4))));
                    inputVarBuf.put(v.getDispSerial(), v);
            }
                            
            // InOut, Out and Return fall through here, so an InOut row at index 2 gets key 3 in
            // both maps.
            switch((DbConst.ProcParaType)parasTable.getValueAt(row, 2)) {
                case InOut:
                case Out:
                case Return:
                    // The chosen output SQL type travels as Para.SqlType, as the procedure designer stores it.
                    sm.putVal("Para.SqlType", Integer.toString(Dbtool.getSqlTypeInt((String)parasTable.getValueAt(row, 6))));
                    RuntimeBindedPropValue_Output v=new RuntimeBindedPropValue_Output((String)parasTable.getValueAt(row, 1)
                            , (String)parasTable.getValueAt(row, 3)
                            , (String)parasTable.getValueAt(row, 4)
                            , (String)parasTable.getValueAt(row, 5), row+1,
                            "d", "", sm.toString());
                    outputVarBuf.put(v.getDispSerial(), v);
            }
        }

        // Each returned value goes to the 输出值 column of its row (key minus one), through the
        // model since the table takes no value into a cell that is not editable.
        final Map<Integer, RuntimeBindedPropValue_Output> m=api.execProcedure(this.workingHdc.getAlias(), this.selectedProcedure.getSqlName(), inputVarBuf, outputVarBuf, 100, ret); 
        for(Map.Entry<Integer, RuntimeBindedPropValue_Output> e:m.entrySet()) {
            log.debug(e.getValue());
            parasTable.getModel().setValueAt(e.getValue().getCurrentValue(), e.getKey()-1, 7);
        }
    }                                              

    private void wfinit() {
        // Widths are given in order for the leading columns 序号, 参数名, I/O, 参数类型, java类型 and 输入值.
        Uitool.setTableColumnWidths(parasTable, new int[]{40,80,40,90,120,120});
        TestParaTableModel tm=(TestParaTableModel)parasTable.getModel();
        
        int row=0;
        for(I_ProcPara p:this.selectedProcedure.getParametersMap().values()) {
            // The default Java type comes from the local metadata container, looked up by JDBC
            // type code and type name; the error buffer passed here is discarded.
            String jtype=this.app.getLocalMetaDataContainer().getDefaultJavaTypeByJdbcType_OnHib(p.getDataType(), p.getDataTypeName(), new StringBuffer());
            // Each row holds a serial counted from 1, the name, the I/O type, the data type name,
            // the Java type, an empty input value, the SQL type name derived from the JDBC code
            // and an empty output value. For example, the third parameter gets serial 3.
            tm.addRow(new Object[]{row+1,p.getName(),p.getParaTypeName(),p.getDataTypeName(),jtype,"",Dbtool.getSqlTypeName(p.getDataType()),""});
            row++;
        }
    }
    
    class TestParaTableModel extends DefaultTableModel {
        public TestParaTableModel() {
            super(new Object[][]{}, new String[]{
                "序号","参数名","I/O","参数类型","java类型","输入值","输出SQL类型","输出值"
            });
        }

        /**
         * Only 输入值 for In and InOut rows and 输出SQL类型 for InOut and Out rows can be edited. A
         * Return row edits nothing, so its SQL type stays the one derived from metadata.
         */
        @Override
        public boolean isCellEditable(int row, int column) {
            if(column==5) {
                switch((DbConst.ProcParaType)getValueAt(row, 2)) {
                    case In:
                    case InOut:
                        return true;
                    default:
                        return false;                        
                }
            }

            if(column==6) {
                switch((DbConst.ProcParaType)getValueAt(row, 2)) {
                    case InOut:
                    case Out:
                        return true;
                    default:
                        return false;                        
                }
            }
            return false;
        }
    }

    class TestParaTable extends JXTable {
        public TestParaTable() {
            super(new TestParaTableModel());
        }
        
        @Override
        public TableCellEditor getCellEditor(final int row, final int column) {
            if(column==6) {
                final JComboBox box=new JComboBox();
                box.setEditable(true);
                box.addItem("");
                for(String sqltypeName:Dbtool.listSqlTypeNames()) {
                    box.addItem(sqltypeName);
                }
                return new DefaultCellEditor(box);
            }
            return super.getCellEditor(row, column);
        }
    }

    /**
     * These are created in initComponents; parasTable is always a TestParaTable, whose model
     * wfinit casts to TestParaTableModel.
     */
    private JButton execProcButton;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JXTable parasTable;
}
