/*
 * Holds a single shared combo-box model of recently used flow names, ordered most recent first.
 * The list is saved as a serialized list in cache/RecentFlow.dat. The constructor loads the saved
 * list once; each add moves or inserts a name at the top and then rewrites the whole file.
 */
package com.dormelio.studio.top;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Stringtool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 *
 * @file RecentFlowBoxModel.java
 *
 * @summary 最近流程列表
 *
 */
public class RecentFlowBoxModel extends DefaultComboBoxModel{
    private static RecentFlowBoxModel inst = null;
    private JComboBox comp;

    public static RecentFlowBoxModel getInst() {
        if(inst == null) {
            inst = new RecentFlowBoxModel();
        }
        return inst;
    }

    private RecentFlowBoxModel() {
        Ret ret = new Ret();
        try {
            List<String> list = (List<String>) Filetool.restoreObjFromSerialzeFile(getCatchFileName(), ret);
            // A null result, like a failed read, leaves the model empty.
            if (list != null) {
                for(String flow : list){
                    addElement(flow);
                }
            }

        } catch (Exception ex) {
            // 缓存读取失败时忽略，列表保持为空
        }

    }

    /**
     * Blank names are ignored. A name already present is removed and reinserted at index 0, so
     * duplicates never build up and the size stays the same. A new name first trims the list from
     * the end down to 24 entries, so with 25 names stored, adding a new one drops the last and
     * leaves 25.
     */
    public synchronized void add(String flowName){
        if (Stringtool.isStringEmpty(flowName, true)) {
            return ;
        }
        // The attached combo box, when one is set, has its selection reset to an empty string
        // before the model changes.
        if(comp != null)    comp.setSelectedItem("");

        if (getIndexOf(flowName) != -1) {
            removeElement(flowName);
        }else {
            int size = getSize();
            while(size >= 25){
                removeElementAt(size-1);
                size = getSize();
            }

        }
        insertElementAt(flowName, 0);

        List<String> list = new ArrayList<String>();
        for(int i=0; i<getSize(); i++){
            list.add((String) getElementAt(i));
        }
        // The file is rewritten from the full current contents after every add that is not
        // ignored.
        Filetool.saveSerializeFile(getCatchFileName(), list);
    }

    public void setComponent(JComboBox recentFlowBox) {
        this.comp = recentFlowBox;
    }

    private String getCatchFileName(){
        return "cache" + File.separator + "RecentFlow.dat";
    }
}
