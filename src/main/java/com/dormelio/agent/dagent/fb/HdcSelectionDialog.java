package com.dormelio.agent.dagent.fb;

import com.dormelio.agent.dagent.de.fb.etl.JCheckListCellRenderer;
import com.dormelio.kernel.LocalMetaDataContainer;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListCellRenderer;

/**
 * Modal dialog that lists the aliases of the active data connections and collects the ones the
 * user picks. The constructor flag sets single or multiple selection. wfinit must be called to
 * fill the list before showing the dialog. OK appends the chosen aliases to selectedAliases,
 * Cancel clears it, and the caller reads getSelectedAliases after setVisible(true) returns.
 */
public class HdcSelectionDialog  extends javax.swing.JDialog {
	public static final Log log = LogFactory.getLog();
	public final static Font defFont = new java.awt.Font("宋体", java.awt.Font.PLAIN, 12);
	StringBuffer errInfo = new StringBuffer();
	final AbstractStudioApp app = AbstractStudioApp.getApp();
	final ListCellRenderer renderer = new JCheckListCellRenderer();
    /**
     * getSelectedAliases returns this list itself, not a copy.
     */
    private final List<String> selectedAliases = new ArrayList<>();
    
	public HdcSelectionDialog(java.awt.Frame parent, boolean multiSelectEnable) {
		super(parent, true);
		initComponents();
		// A false flag allows only one alias to be chosen; true allows any number of ranges.
		jlist.setSelectionMode(multiSelectEnable ? javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : javax.swing.ListSelectionModel.SINGLE_SELECTION);
	}
    /**
     * Cancel empties the result, so the caller sees no aliases.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {                                             
    	selectedAliases.clear();
        setVisible(false);
    }                                            
	public List<String> getSelectedAliases() {
		return selectedAliases;
	}
	
    private void initComponents() {

        radioGroup = new javax.swing.ButtonGroup();
        jScrollPane1 = new javax.swing.JScrollPane();
        jlist = new org.jdesktop.swingx.JXList();
        jPanel1 = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing from the window frame disposes the dialog without touching selectedAliases.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("数据链接选择");

        jlist.setModel(model);
        jlist.setCellRenderer(renderer );
        jScrollPane1.setViewportView(jlist);

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        okButton.setText("确定");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        jPanel1.add(okButton);

        cancelButton.setText("取消");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        jPanel1.add(cancelButton);

        getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

        pack();
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
    	
    	// The selected values come back in list order. The cast holds because wfinit adds only
    	// alias strings to the model.
    	for(Object o:jlist.getSelectedValues()){
    		String alias = (String) o;
    		selectedAliases.add(alias);
    	}
		setVisible(false);
    }
    
    javax.swing.JButton cancelButton;
    javax.swing.JPanel jPanel1;
    javax.swing.JScrollPane jScrollPane1;
    org.jdesktop.swingx.JXList jlist;
    javax.swing.JButton okButton;
    javax.swing.ButtonGroup radioGroup;
    /**
     * Field initializers run before the constructor body, so the model already exists when
     * initComponents sets it on the list.
     */
    final DefaultListModel model = new DefaultListModel();;
	/**
	 * Ensures the local metadata container is ready, then appends the alias of each active
	 * connection from its activeHDCs map. The return value of getActiveHDCs is not used.
	 */
	public void wfinit() {
		app.checkLocalMetaContainerReady();
		LocalMetaDataContainer meta = app.getLocalMetaDataContainer();
		meta.getActiveHDCs(false, errInfo);
		for(HibDataConnect hdc:meta.activeHDCs.values()){
			model.addElement(hdc.getAlias());
		}
	}    
}
