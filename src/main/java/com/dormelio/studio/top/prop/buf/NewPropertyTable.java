/*
 * Property table whose constructor installs a NewPropertyTableModel and whose getModel returns
 * that model with its narrower type.
 */
package com.dormelio.studio.top.prop.buf;

import com.dormelio.studio.top.prop.WfPropertyTable;

public class NewPropertyTable extends WfPropertyTable{
    public NewPropertyTable() {
        super(new NewPropertyTableModel());
    }

    @Override
    public NewPropertyTableModel getModel() {
        return (NewPropertyTableModel) super.getModel();
    }
}
