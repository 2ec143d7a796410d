/*
 * Supplies a combo-box table cell editor with a blank entry and two fixed choices, and returns the
 * edited text unchanged as the property value.
 */
package com.dormelio.agent.weixin.design.style;

import com.dormelio.kernel.BcaSuperBean;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.templ.pub.I_PropEditStyle;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;

public class CellEditor_4_WxApiSelect implements I_PropEditStyle {

	public TableCellEditor getCellEditor() {
		JComboBox combo =new JComboBox();
		// The blank first entry lets the user clear the property.
		combo.addItem("");
		combo.addItem("普通接口");
		combo.addItem("客服接口");
        // Being editable, the box also accepts typed values beyond the listed ones.
        combo.setEditable(true);
		return new DefaultCellEditor(combo);
	}

	public void initEnv(WfFlowBuildRt fvb, BcaSuperBean nodeOrSubj, WfPropertyView pv) {
	
	}
	
	public String getPropValue(String propText){
		return propText;
	}

}
