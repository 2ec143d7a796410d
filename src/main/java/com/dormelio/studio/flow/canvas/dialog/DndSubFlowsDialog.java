/*
 * Modal dialog that asks which kind of sub-flow to create for a list of sub-flow names and reports
 * the choice as a single character. The caller fills the read-only text pane through setText and
 * shows the dialog. After the blocking setVisible(true) returns, the caller reads getSubFlowType.
 * The three radio buttons share one group, so only one of synchronous, asynchronous or batch can
 * be selected, with synchronous as the default. Create maps the choice to 's', 'a' or 'b', Cancel
 * maps it to a blank, and both then hide the dialog.
 */
package com.dormelio.studio.flow.canvas.dialog;

import com.dormelio.pub.tools.Wftool;
import com.dormelio.studio.app.BStudioApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

public class DndSubFlowsDialog extends JDialog {
    public DndSubFlowsDialog() {
        // Modal over the frame from BStudioApp.getMainFrameOnPossible, so the caller's
        // setVisible(true) blocks until the dialog is hidden or closed.
        super(BStudioApp.getMainFrameOnPossible(), true);
        initComponents();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        jLabel1 = new JLabel();
        jScrollPane1 = new JScrollPane();
        subFlowNamesPane = new JTextPane();
        jLabel2 = new JLabel();
        synRadio = new JRadioButton();
        asynRadio = new JRadioButton();
        createButton = new JButton();
        cancelButton = new JButton();
        batchSubButton = new JRadioButton();

        // Closing through the window frame disposes the dialog without touching subtype. The
        // caller then reads whatever subtype already held, which is a blank on a fresh dialog, the
        // same result as Cancel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("创建子流程--定制");

        jLabel1.setText("创建子流程:");
        jLabel1.setName("jLabel1");

        jScrollPane1.setName("jScrollPane1");

        // Display only: the names arrive through setText and are never read back.
        subFlowNamesPane.setEditable(false);
        subFlowNamesPane.setName("subFlowNamesPane");
        jScrollPane1.setViewportView(subFlowNamesPane);

        jLabel2.setText("子流程类别:");
        jLabel2.setName("jLabel2");

        buttonGroup1.add(synRadio);
        // Synchronous is preselected, so pressing Create without touching the radios yields 's'.
        synRadio.setSelected(true);
        synRadio.setText("同步子流程");
        synRadio.setName("synRadio");

        buttonGroup1.add(asynRadio);
        asynRadio.setText("异步子流程");
        asynRadio.setName("asynRadio");

        createButton.setText("创建");
        createButton.setName("createButton");
        createButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                createButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("取消");
        cancelButton.setName("cancelButton");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        // The batch option joins the same group, so the three choices are mutually exclusive.
        buttonGroup1.add(batchSubButton);
        batchSubButton.setText("批量子流程");
        batchSubButton.setName("batchSubButton");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel1)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 348, Short.MAX_VALUE))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(synRadio)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(layout.createSequentialGroup()
                                        .addGap(21, 21, 21)
                                        .addComponent(cancelButton))
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(asynRadio)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(batchSubButton))))))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(52, 52, 52)
                        .addComponent(createButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 175, Short.MAX_VALUE)
                    .addComponent(jLabel1))
                .addGap(13, 13, 13)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(synRadio)
                    .addComponent(asynRadio)
                    .addComponent(batchSubButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(createButton)
                    .addComponent(cancelButton))
                .addContainerGap())
        );

        pack();
    }

    /**
     * The checks run synchronous first, then batch, and fall through to asynchronous. As a result,
     * 'a' is returned for any state in which neither of the first two is selected.
     */
    private void createButtonActionPerformed(ActionEvent evt) {
        if(synRadio.isSelected())
            subtype= 's';
        else if(batchSubButton.isSelected()){
            subtype= 'b';
            // The batch notice is raised before the dialog is hidden, while it is still on screen.
            Wftool.messageDialog(true,"请注意:批量子流程中，需要遍历数据集合的输入参数，需要使用\"@bind:\"符号来描述绑定关系，因此inArg_参数自动转换为String类型。\n\n");
        }else
            subtype= 'a';
  
        setVisible(false);
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        // A blank marks cancellation; callers compare against ' ' rather than expecting one of the
        // three type letters.
        subtype=' ';
        setVisible(false); 
    }
    /**
     * Result code read after the dialog closes: 's' synchronous, 'a' asynchronous, 'b' batch, ' '
     * cancelled or never chosen. Only Cancel resets it, so a reused dialog closed through the
     * frame keeps its previous choice.
     */
    char subtype=' ';
    
    
    /**
     * Meaningful only after the modal dialog has returned from setVisible(true).
     */
    public char getSubFlowType(){
        return subtype;
    }
    private ButtonGroup buttonGroup1;
    private JRadioButton asynRadio;
    private JRadioButton batchSubButton;
    private JButton cancelButton;
    private JButton createButton;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JScrollPane jScrollPane1;
    private JTextPane subFlowNamesPane;
    private JRadioButton synRadio;

    /**
     * Call before showing the dialog so the names are visible when it opens; the text replaces
     * anything set earlier.
     */
    public void setText(String subflowNames) {
        subFlowNamesPane.setText(subflowNames);
    }

 
}
