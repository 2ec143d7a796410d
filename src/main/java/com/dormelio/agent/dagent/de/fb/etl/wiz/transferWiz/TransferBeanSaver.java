/*
 * Serializable holder for the TransferBean list that EtlWiz_TransferModel saves and restores.
 * setBeans keeps the given list itself, not a copy.
 */
package com.dormelio.agent.dagent.de.fb.etl.wiz.transferWiz;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TransferBeanSaver implements Serializable {
    private static final long serialVersionUID = 20090527L;

    private List<TransferBean> beans = new ArrayList<TransferBean>();

    public List<TransferBean> getBeans() {
        return beans;
    }

    public void setBeans(List<TransferBean> beans) {
        this.beans = beans;
    }
}
