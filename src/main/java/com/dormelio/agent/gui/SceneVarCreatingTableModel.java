/*
 * Backs both binding tables of SceneVarCreatingDialog with three String columns: parameter name,
 * bound variable and variable type.
 */
package com.dormelio.agent.gui;

import javax.swing.table.DefaultTableModel;

public class SceneVarCreatingTableModel extends DefaultTableModel {

    /**
     * Column 0 is read-only, since work looks each unit up by it.
     */
    boolean[] canEdit = new boolean[]{false, true, true};

    public SceneVarCreatingTableModel() {
        super(new Object[][]{}, //row
                new String[]{"参数名",
                    "创建的绑定变量",
                    "变量类型"}); //col
    }

    public Class getColumnClass(int columnIndex) {
        return String.class;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return canEdit[columnIndex];
    }
}
