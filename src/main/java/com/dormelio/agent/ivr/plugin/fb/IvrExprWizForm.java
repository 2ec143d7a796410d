/*
 * Shows the six IVR voice function names in a list, gives each a hover tooltip from a static map
 * keyed by that name, and lets the selected name be dragged out as copy text. The list is built
 * over the model field, which the constructor fills after initComponents. Drags go through the
 * recognizer registered on the list, which calls dragGestureRecognized. That method passes this
 * panel to startDrag as source listener, whose callbacks here all do nothing.
 */
package com.dormelio.agent.ivr.plugin.fb;

import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListModel;

/**
 * ivr函数的向导
 */
public class IvrExprWizForm extends javax.swing.JPanel implements DragSourceListener, DragGestureListener {

	/** Creates new form IvrExprWizForm */
    public IvrExprWizForm() {
        initComponents();
		model.addElement("voice");
				model.addElement("code");
				model.addElement("number");
				model.addElement("money");
				model.addElement("datetime");
				model.addElement("silence");

		// The list must already exist here, so this step has to come after initComponents, which
		// creates exprJList.
		dragGestureRecognizer = dragSource.createDefaultDragGestureRecognizer(exprJList, 1, this);	// 1=复制操作

    }

	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">
	private void initComponents() {//GEN-BEGIN:initComponents
        jLabel1 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        // Field initializers run before the constructor body, so model already exists and the list
        // shares the instance the constructor fills.
        exprJList = new javax.swing.JList(model);

        setLayout(new java.awt.BorderLayout());

        jLabel1.setText("IVR语音函数");
        add(jLabel1, java.awt.BorderLayout.PAGE_START);

        exprJList.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                exprJListMouseMoved(evt);
            }
        });
        jScrollPane1.setViewportView(exprJList);

        add(jScrollPane1, java.awt.BorderLayout.CENTER);
    }//GEN-END:initComponents

	private void exprJListMouseMoved(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_exprJListMouseMoved
		// Swing's locationToIndex returns the nearest row, or -1 only when the list is empty, so
		// the else branch runs only for an empty model.
		int index=exprJList.locationToIndex(evt.getPoint());
		if(index>=0){
			String expr=(String)model.getElementAt(index);
			exprJList.setToolTipText(getToolTip(expr));
		}else
			exprJList.setToolTipText("");
	}//GEN-LAST:event_exprJListMouseMoved
	final DefaultListModel model = new DefaultListModel();
	final DragSource dragSource = new DragSource();
	final DragGestureRecognizer dragGestureRecognizer;
	private javax.swing.JList exprJList;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane jScrollPane1;

	@Override
	public void dragEnter(DragSourceDragEvent dsde) {
	}
	@Override
	public void dragOver(DragSourceDragEvent dsde) { 
	}
	@Override
	public void dropActionChanged(DragSourceDragEvent dsde) {		
	}
	@Override
	public void dragExit(DragSourceEvent dse) {
	}
	@Override
	public void dragDropEnd(DragSourceDropEvent dsde) {
	}

	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {
		Object selectedValue=exprJList.getSelectedValue();
		if(selectedValue==null){
			return;
		}
		// The dropped text is the function name plus empty parentheses, e.g. "money" becomes
		// "money()".
		StringSelection datas = new StringSelection(((String)selectedValue)+"()");
		// If startDrag throws InvalidDnDOperationException, it is caught and nothing is dragged.
		try {
			dragSource.startDrag(dge, DragSource.DefaultCopyDrop, datas, this);
		} catch (InvalidDnDOperationException ex) {
		}
	}
	/**
	 * Keys match the names added to the model; a name without an entry gets an empty tooltip via
	 * getToolTip.
	 */
	static final Map<String,String> exprTooltips=new HashMap<String, String>();
	static{
		StringBuffer sb=new StringBuffer();
		sb.append("voice(【语音文件名】)\n表示放音一个语音文件名。支持${PlayHome}${RecHome}等相对路径。\n如果直接写文件名，则表示为${PlayHome}下的语音文件");
		exprTooltips.put("voice",sb.toString());
				// The shared buffer is emptied before each text so no entry carries over the
				// previous one.
				sb.setLength(0);
				sb.append("code(【编码】)：读出数字编码中，按位顺序读取");
		exprTooltips.put("code",sb.toString());
				sb.setLength(0);
				sb.append("number(【数字】)：读出数字，按十进制读数，可带小数。");
		exprTooltips.put("number",sb.toString());
				sb.setLength(0);
				sb.append("money(【金额】)：读出金额，xx元xx角xx分，可带至多2位的小数。");
		exprTooltips.put("money",sb.toString());
				sb.setLength(0);
				sb.append("datetime(【时间】)：读出时间，格式：xx年xx月xx日xx时xx分xx秒  可以只有部分单位。");
		exprTooltips.put("datetime",sb.toString());
				sb.setLength(0);
				sb.append("silence(【静音时长】)：静音函数,单位秒，支持小数点。");
		exprTooltips.put("silence",sb.toString());
		sb.setLength(0);
	}

	private String getToolTip(String expr) {
		String tooltip=exprTooltips.get(expr);
		return tooltip==null?"":tooltip;
	}
}
