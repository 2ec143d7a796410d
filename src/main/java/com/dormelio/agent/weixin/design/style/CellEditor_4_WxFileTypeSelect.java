/*
 * Supplies a combo-box table cell editor offering a blank entry plus five fixed file-type names,
 * and passes the chosen or typed text through unchanged as the property value.
 */
package com.dormelio.agent.weixin.design.style;

import com.dormelio.kernel.BcaSuperBean;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.templ.pub.I_PropEditStyle;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;

public class CellEditor_4_WxFileTypeSelect implements I_PropEditStyle {

	public TableCellEditor getCellEditor() {
		JComboBox combo =new JComboBox();
		// The blank entry lets the property be cleared.
		combo.addItem("");
		combo.addItem("qrc");
		combo.addItem("image");
		combo.addItem("voice");
		combo.addItem("vidio");
		combo.addItem("thumb");
        // Editable, so a type missing from the list can still be typed in.
        combo.setEditable(true);
		return new DefaultCellEditor(combo);
	}

	public void initEnv(WfFlowBuildRt fvb, BcaSuperBean nodeOrSubj, WfPropertyView pv) {
	
	}
	
	public String getPropValue(String propText){
		return propText;
	}

}
