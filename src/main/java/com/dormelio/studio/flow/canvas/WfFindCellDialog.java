/*
 * Modal search dialog that finds a flow object on a FlowCanvas by exact name and brings it into
 * view. The typed or chosen text is trimmed and matched first against the names of the model's
 * node cells, then against the connection names of its edges. The first match is scrolled into
 * view and selected, and the dialog is hidden. If nothing matches, a message is shown and the
 * dialog stays open for another try.
 */
package com.dormelio.studio.flow.canvas;

import com.dormelio.pub.tools.Wftool;
import com.dormelio.studio.flow.cell.WfConnectionEdge;
import com.dormelio.studio.flow.cell.WfNodeCell;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

/**
 * 查找对象对话框
 *
 */
public class WfFindCellDialog extends JDialog {
    /**
     * Canvas whose model is searched and whose view and selection change on a match; fixed at
     * construction.
     */
    final FlowCanvas canvas;
    
    public WfFindCellDialog(Frame parent, FlowCanvas canvas) {
        // Modal on the given frame, so the caller's setVisible(true) blocks until a match hides
        // the dialog or the user closes it.
        super(parent, true);        
        this.canvas=canvas;
        initComponents();       
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        targetNameBox = new javax.swing.JComboBox();
        searchButton = new javax.swing.JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("查找流程对象");

        jLabel1.setText("要查找的对象名称:");

        // Editable so any name can be typed, not only items in the list; the search reads whatever
        // getSelectedItem holds.
        targetNameBox.setEditable(true);

        searchButton.setText("查找");
        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                searchButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(targetNameBox, 0, 232, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(searchButton)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(targetNameBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(searchButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    private void searchButtonActionPerformed(ActionEvent evt) {
        Object selected=targetNameBox.getSelectedItem();
        if(selected==null)
            return;
        // Whitespace-only input is treated like no selection: the search ends silently and shows
        // no not-found message.
        String name=selected.toString().trim();
        if(name.length()==0)
            return;
        // Nodes are searched before edges, so a node and an edge with the same name always resolve
        // to the node. Comparison is exact and case-sensitive on the trimmed input, e.g. " Start "
        // matches a node named "Start" but not "start".
        for(WfNodeCell nc:canvas.getModel().getNodeCells().values()){
            if(nc.getBean().getName().equals(name)){
                // A node is centred in the viewport, whereas a matched edge is only scrolled until
                // it is visible.
                canvas.scrollCellToCenter(nc);
                canvas.setSelectionCell(nc);
                // Hidden, not disposed; DISPOSE_ON_CLOSE applies only when the user closes the
                // window.
                setVisible(false);
                return;
            }
        }
        for(WfConnectionEdge e:canvas.getModel().getNodeEdges().values()){
            if(e.getBean().getConnectionName().equals(name)){
                canvas.scrollCellToVisible(e);
                canvas.setSelectionCell(e);
                setVisible(false);
                return;
            }
        }
        // Reached only when neither loop returned; the dialog remains visible so the name can be
        // corrected.
        Wftool.messageDialog(false,"对象未找到:"+name);
    }

    private JLabel jLabel1;
    private JButton searchButton;
    private JComboBox targetNameBox;
}
