/*
 * Fills a property table model from a bean's editable properties. Each value is read reflectively
 * through Commons BeanUtils and turned into a string. It is then added as an editable row, using
 * the bean's own view for that property or, when none exists, a text field.
 */
package com.dormelio.studio.top.prop.buf;

import com.dormelio.pub.pif.I_Propertiable;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.studio.top.prop.WfPropertyTableModel;

import org.apache.commons.beanutils.PropertyUtils;

public class NewPropertyTableModel extends WfPropertyTableModel {
    public void loadProperties(I_Propertiable bean){
        clear();
        assert bean!=null;
        for(String p:bean.getEditableProperties()){
            try {
                String name = p;
                String svalue=Toolfunc.toStringX(PropertyUtils.getProperty(bean, p));
                WfPropertyView pv = bean.getPropertyView(p);
                if(pv==null){
                    // no view defined for this property: fall back to a plain text field
                    addProperty(
                            name,
                            p,
                            svalue,
                            WfPropertyView.EditStyleDef.TextField,
                            true);
                }else{
                    addProperty(
                            name,
                            svalue,
                            pv,
                            true);
                }
            } catch (Exception ex) {
                // A property that fails to read is logged and skipped while the loop goes on, so
                // the table may hold fewer rows than getEditableProperties returned.
                log.error(ex);
            }
        }
    }

}
