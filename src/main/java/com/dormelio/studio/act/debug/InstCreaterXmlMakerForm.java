/*
 * Builds a modal Swing form that collects settings for InstCreaterXmlMaker and shows the XML text
 * it produces. The constructor stores the flow build data and the input-argument buffer, creates
 * and lays out the widgets, then fills them from the flow: its name, a default group identifier
 * and the names of the flow's non-basic input arguments. work() shows the panel in a modal dialog
 * and returns once the exit button hides it. The create button reads every field, calls the maker,
 * and then either opens the result in a text editor window or reports the failure text held in a
 * Ret.
 */
package com.dormelio.studio.act.debug;

import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.gui.TextEditPanel;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.studio.app.BStudioApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class InstCreaterXmlMakerForm extends JPanel {
    
    /**
     * Flow whose name and input-argument node seed the form; it is also handed to every
     * InstCreaterXmlMaker the create button builds.
     */
    final WfFlowBuildRt fvb;
    /**
     * Not read by this form; it is passed unchanged as the first argument of each maker call.
     */
    final WfProperties inArgsBuffer;
    /**
     * Assigned by each work() call and hidden by the exit button; it stays null until work() has
     * run.
     */
    JDialog dlg;
    

    /** Creates new form InstCreaterXmlMakerForm */
    public InstCreaterXmlMakerForm(WfFlowBuildRt fvb, WfProperties inArgsBuffer) {
        // Both fields must be assigned before wfinit runs because it reads fvb, and initComponents
        // must come before wfinit because wfinit fills widgets that initComponents creates.
        this.fvb = fvb;
        this.inArgsBuffer = inArgsBuffer;
        initComponents();
        wfinit();
    }
    
    /**
     * Shows this panel as the content of a modal dialog over the main frame, centered at 347 by
     * 249. Because the dialog is modal, setVisible(true) blocks until the exit button hides it.
     * The dialog is then disposed, so each call builds a fresh one.
     */
    public void work() {
        BStudioApp app = BStudioApp.getApp();
        dlg = new JDialog(app.getMainFrame(), "实例创建xml内容生成器", true);
        dlg.setContentPane(this);
        dlg.setBounds(app.getCenterBounds(347, 249));
        dlg.setVisible(true);
        dlg.dispose();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Every widget is created before any is configured or placed in the layout below.
        jLabel1 = new JLabel();
        flowNameField = new JTextField();
        jLabel2 = new JLabel();
        instGrpField = new JTextField();
        jLabel3 = new JLabel();
        instancesField = new JSpinner();
        jLabel4 = new JLabel();
        startIdxField = new JSpinner();
        jLabel5 = new JLabel();
        idxToTextFmtField_arg = new JTextField();
        createButton = new JButton();
        exitButton = new JButton();
        jLabel6 = new JLabel();
        dynInArgNameBox = new JComboBox();
        jLabel7 = new JLabel();
        stepField = new JSpinner();

        jLabel1.setText("流程名称:");

        // Read-only: the flow name is filled by wfinit and is shown only for reference.
        flowNameField.setEditable(false);

        jLabel2.setText("配置中的实例组标识:");

        jLabel3.setText("实例个数:");

        // Count, start index and step all start at 1, which is also the fallback value passed to
        // Numtool.parseInt when they are read on create.
        instancesField.setValue(1);

        jLabel4.setText("起始编号:");

        startIdxField.setValue(1);

        jLabel5.setText("编号形成参数字符的格式:");

        // Default index pattern; in java.util.Formatter syntax, index 7 would render as Arg_007.
        // The text is passed to the maker exactly as typed.
        idxToTextFmtField_arg.setText("Arg_%03d");

        createButton.setText("创建");
        createButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                createButtonActionPerformed(evt);
            }
        });

        exitButton.setText("退出");
        exitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exitButtonActionPerformed(evt);
            }
        });

        jLabel6.setText("按编号递增的输入参数:");

        jLabel7.setText("步长:");

        stepField.setValue(1);

        // The rows stack top to bottom: flow name, group id, the count/start/step spinners, the
        // incrementing argument, the format, and the two buttons. Text fields and spinners may
        // stretch horizontally up to Short.MAX_VALUE.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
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
                                .addComponent(flowNameField, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(instGrpField, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel3)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(instancesField, GroupLayout.DEFAULT_SIZE, 46, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel4)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(startIdxField, GroupLayout.DEFAULT_SIZE, 47, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel7)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(stepField, GroupLayout.DEFAULT_SIZE, 47, Short.MAX_VALUE))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel6)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(dynInArgNameBox, 0, 168, Short.MAX_VALUE))))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel5)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(idxToTextFmtField_arg, GroupLayout.DEFAULT_SIZE, 156, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(66, 66, 66)
                        .addComponent(createButton)
                        .addGap(33, 33, 33)
                        .addComponent(exitButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(flowNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(instGrpField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(instancesField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4)
                    .addComponent(startIdxField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel7)
                    .addComponent(stepField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel6)
                    .addComponent(dynInArgNameBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(idxToTextFmtField_arg, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(exitButton)
                    .addComponent(createButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * Each click builds a new maker and a new Ret, so no result carries over between clicks.
     */
    private void createButtonActionPerformed(ActionEvent evt) {
        InstCreaterXmlMaker maker = new InstCreaterXmlMaker(fvb);
        Ret ret = new Ret();
        // After wfinit the combo always holds and initially selects the blank entry, so
        // getSelectedItem is not null here; an empty string stands for that blank choice.
        String s = maker.action(
                inArgsBuffer,
                instGrpField.getText(),
                dynInArgNameBox.getSelectedItem().toString(),
                Numtool.parseInt(instancesField.getValue(), 1),
                Numtool.parseInt(startIdxField.getValue(), 1),
                Numtool.parseInt(stepField.getValue(), 1),
                idxToTextFmtField_arg.getText(),
                ret);
        // The maker fills ret. On success the text opens in a TextEditPanel of type xml, 900 by
        // 600 and centered on the main frame; on failure the Ret info string is shown in a message
        // dialog.
        if (ret.isRetSuccess()) {
            TextEditPanel p = new TextEditPanel();
            p.setText(s);
            BStudioApp app = BStudioApp.getApp();
            // The title embeds the flow name taken from fvb.
            String title = String.format("流程%s:批量实例创建的xml配置", fvb.getFlowName());
            p.work(app.getMainFrame(), title, "xml", false, app.getCenterBounds(900, 600));
        } else {
            Wftool.messageDialog(false, "创建xml失败：" + ret.getInfoString());
        }
}

    /**
     * Only hides the dialog. This releases the blocked setVisible call in work(), which then does
     * the disposal.
     */
    private void exitButtonActionPerformed(ActionEvent evt) {
        dlg.setVisible(false);
}

    /**
     * Widget fields assigned in initComponents; all of them are null until it runs.
     */
    private JButton createButton;
    private JComboBox dynInArgNameBox;
    private JButton exitButton;
    private JTextField flowNameField;
    private JTextField idxToTextFmtField_arg;
    private JTextField instGrpField;
    private JSpinner instancesField;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JSpinner startIdxField;
    private JSpinner stepField;
    
    /**
     * Fills the form from fvb: the read-only flow name, a default group id derived from the flow
     * name through Toolfunc.getSimpleClassName, and the list of argument choices.
     */
    private void wfinit() {
        flowNameField.setText(fvb.getFlowName());
        instGrpField.setText(Toolfunc.getSimpleClassName(fvb.getFlowName(), ""));
        // The blank first entry lets the user choose no argument and keeps the combo's selection
        // non-null.
        dynInArgNameBox.addItem("");
        for (WfPropUnit p : fvb.getInArgsNode().properties.values()) {
            // Keys listed in WfNodeRt.basicPropNames are skipped, so only the remaining
            // input-argument keys are offered, in the iteration order of the properties map.
            if (WfNodeRt.basicPropNames.contains(p.getKey())){
                continue;
            }
            dynInArgNameBox.addItem(p.getKey());
        }
        dynInArgNameBox.setSelectedItem("");
    }

}
