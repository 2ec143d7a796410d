/*
 * Shows a bound bean's properties as key/value rows in a two-column Swing table and writes edited
 * values back to that bean. Only value cells whose property has the General edit mode can be
 * edited. bindProperties must be called before isCellEditable or getPropertyEditMode, because both
 * assert that a bean is bound. clear can save the rows first, then empties the table and unbinds
 * the bean.
 */
package com.dormelio.agent.dagent.de.fb.etl.prop;

import com.dormelio.agent.dagent.etl.model.EtlConst;
import com.dormelio.agent.dagent.etl.pub.I_EtlProperty;
import com.dormelio.pub.util.WfPropUnit;

import javax.swing.table.DefaultTableModel;

public class EtlPropertyTableModel extends DefaultTableModel {

    /**
     * Null means no bean is bound; bindProperties sets it and clear resets it.
     */
    I_EtlProperty bindedBean = null;

    public EtlPropertyTableModel() {
        // The table starts empty, with the key in column 0 and the value in column 1.
        super(new String[]{"属性", "值"}, 0);
    }

    /**
     * 绑定属性.
     *
     * @param bean 要绑定的bean.
     */
    public void bindProperties(I_EtlProperty bean) {
        bindedBean = bean;
        // Dropping the rows of any earlier bean keeps them from mixing with the new rows.
        setRowCount(0);
        for (WfPropUnit p : bean.getProperties().values()) {
            addRow(new Object[]{p.getKey(), p.getVal()});
        }
    }

    /**
     * 清空表.
     *
     * @param updateCurrent 是否更新当前数据至内存.
     */
    public void clear(boolean updateCurrent) {
        if (updateCurrent) {
            // Saving has to come before the rows are removed, because updateProperties reads them.
            updateProperties();
        }
        setRowCount(0);
        bindedBean = null;
    }

    /**
     * 获取该属性对应的编辑模式, 未定义时为不可编辑
     */
    public EtlConst.EtlPropEditMode getPropertyEditMode(String varName) {
        assert bindedBean != null;
        EtlConst.EtlPropEditMode em = bindedBean.getPropEditMode(varName);
        return em == null ? EtlConst.EtlPropEditMode.Uneditable : em;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        if (column != 1) {
            return false;
        }

        assert bindedBean != null;
        String propName = (String) getValueAt(row, 0);
        // Properties whose mode is Uneditable or undefined both give false here.
        return bindedBean.getPropEditMode(propName) == EtlConst.EtlPropEditMode.General;
    }

    /**
     * 将表中的属性值存回绑定的bean
     *
     */
    public void updateProperties() {
        if (bindedBean == null) {//未绑定
            return;
        }
        for (int row = 0; row < getRowCount(); row++) {
            String key = (String) getValueAt(row, 0);
            Object val = this.getValueAt(row, 1);
            // Every row is written back, including values that were not changed.
            bindedBean.getProperties().setProp(key, val);
        }
    }

}
