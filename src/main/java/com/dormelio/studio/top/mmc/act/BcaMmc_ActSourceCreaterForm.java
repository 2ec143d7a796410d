/*
 * Builds the modal form that collects the settings for generating an activity's source code, then
 * hands them to BcaMmc_ActSourceMaker. work() must run first: it stores the activity in actRt,
 * fills the fields with defaults derived from the activity, and shows the dialog. The "生成" button
 * calls make(), which validates the package and the class prefix and builds the maker from the
 * trimmed field values. On success make() disposes the dialog; on failure it shows the returned
 * Ret and leaves the dialog open so the user can correct the input. chooseDir() fills the save
 * directory from a directory-only file chooser.
 */
package com.dormelio.studio.top.mmc.act;

import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.po.WfActReg;
import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 活动源代码生成设置：包名、类名前缀、代理容器、变量定义类、代理配置类、保存目录与编码，
 * 确认后交给 BcaMmc_ActSourceMaker 按代码模板生成。
 */
@SuppressWarnings("serial")
public class BcaMmc_ActSourceCreaterForm extends JPanel {

    final static Log log = LogFactory.getLog();

    final AbstractStudioApp app = AbstractStudioApp.getApp();

    /**
     * The modal dialog is owned by the main frame; work() makes this panel its content pane, and
     * both Cancel and a successful make() dispose it.
     */
    final JDialog dialog = new JDialog(app.getMainFrame(), "生成活动源代码", true);

    final JTextField actField = new JTextField();
    final JTextField pkgField = new JTextField();
    final JTextField clsNameField = new JTextField();
    final JTextField wsContainerField = new JTextField();
    final JTextField varDefClassField = new JTextField();
    final JTextField agentConfigClassField = new JTextField();
    final JTextField saveDirField = new JTextField("./exp/act");
    /**
     * The box is made editable in initComponents, so the selected item can also be a typed string;
     * make() uses UTF-8 when the selection is null.
     */
    final JComboBox encodingBox = new JComboBox(new String[] { "UTF-8", "GBK", "GB18030" });
    final JButton chooseDirButton = new JButton("...");
    final JButton makeButton = new JButton("生成");
    final JButton cancelButton = new JButton("取消");

    /**
     * Set only by work() and read by make(), so the dialog must be opened through work() before
     * generation can run.
     */
    private WfActRegRt actRt;

    public BcaMmc_ActSourceCreaterForm() {
        initComponents();
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        JPanel form = new JPanel(new GridBagLayout());
        form.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        actField.setEditable(false);
        encodingBox.setEditable(true);
        JPanel dirPanel = new JPanel(new BorderLayout(2, 0));
        dirPanel.add(saveDirField, BorderLayout.CENTER);
        dirPanel.add(chooseDirButton, BorderLayout.EAST);
        // Each addRow call fills one grid row and returns the next row index, so the rows appear
        // in call order.
        int row = 0;
        row = addRow(form, row, "活动:", actField);
        row = addRow(form, row, "根包名:", pkgField);
        row = addRow(form, row, "类名前缀:", clsNameField);
        row = addRow(form, row, "代理容器名:", wsContainerField);
        row = addRow(form, row, "变量定义类:", varDefClassField);
        row = addRow(form, row, "代理配置类:", agentConfigClassField);
        row = addRow(form, row, "保存目录:", dirPanel);
        row = addRow(form, row, "文件编码:", encodingBox);
        add(form, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(makeButton);
        buttons.add(cancelButton);
        add(buttons, BorderLayout.SOUTH);

        chooseDirButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseDir();
            }
        });
        makeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                make();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
    }

    /**
     * The label sits right-aligned in column 0. The component goes in column 1 with weightx 1 and
     * horizontal fill, so column 1 takes all extra width when the dialog is resized.
     */
    private int addRow(JPanel form, int row, String label, JComponent comp) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(3, 2, 3, 4);
        form.add(new JLabel(label), c);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = row;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(3, 2, 3, 2);
        form.add(comp, c);
        return row + 1;
    }

    /**
     * 为活动actRt打开生成设置对话框；pkgHome 为活动的包根(可为空)。
     */
    public void work(WfActRegRt actRt, String pkgHome) {
        this.actRt = actRt;
        WfActReg act = actRt.getActReg();
        String id = act.getActivityId();
        // For example, template "T1", activity id "A01" and name "审批" display as "T1 / A01 (审批)".
        actField.setText(String.format("%s / %s (%s)", act.getSubjectTemplateId(), id, act.getActivityName()));
        pkgField.setText(pkgHome == null ? "" : pkgHome);
        // The defaults derive from the activity id: id "A01" gives prefix A01, A01_FieldDef and
        // A01_AgentConfig, and the container defaults to the subject template id.
        clsNameField.setText(id);
        wsContainerField.setText(act.getSubjectTemplateId());
        varDefClassField.setText(id + "_FieldDef");
        agentConfigClassField.setText(id + "_AgentConfig");
        dialog.setContentPane(this);
        dialog.setBounds(app.getCenterBounds(560, 330));
        // The dialog is modal, so this call blocks until the dialog is disposed by Cancel or a
        // successful make().
        dialog.setVisible(true);
    }

    private void chooseDir() {
        String dir = saveDirField.getText().trim();
        // The directory is created before the chooser opens so the chooser can start inside it; an
        // empty field falls back to ./exp/act in both places.
        Filetool.createPaths(Stringtool.isStringEmpty(dir) ? "./exp/act" : dir);
        JFileChooser fc = new JFileChooser(Stringtool.isStringEmpty(dir) ? "./exp/act" : dir);
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (fc.showOpenDialog(dialog) == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();
            saveDirField.setText(f.getPath());
        }
    }

    private void make() {
        String pkg = pkgField.getText().trim();
        String cls = clsNameField.getText().trim();
        // The empty check runs first so the user gets a specific message instead of the generic
        // invalid-name one.
        if (pkg.length() == 0 || cls.length() == 0) {
            Wftool.messageDialog(false, "根包名和类名前缀不能为空。");
            return;
        }
        // The package must be dot-separated identifiers, each starting with a letter, '_' or '$'.
        // For example, "com.acme.act" passes while "com..act" and "1com" fail. The class prefix
        // must be a single identifier with no dots.
        if (!pkg.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*") || !cls.matches("[A-Za-z_$][\\w$]*")) {
            Wftool.messageDialog(false, "根包名或类名前缀不是合法的Java名称。");
            return;
        }
        Object enc = encodingBox.getSelectedItem();
        BcaMmc_ActSourceMaker maker = new BcaMmc_ActSourceMaker(actRt, pkg, cls,
                wsContainerField.getText().trim(), varDefClassField.getText().trim(),
                agentConfigClassField.getText().trim(), saveDirField.getText().trim(),
                enc == null ? "UTF-8" : enc.toString());
        // The Ret result decides the outcome: success closes the dialog, and any failure keeps it
        // open with the values the user entered.
        Ret ret = maker.make();
        if (ret.isRetSuccess()) {
            dialog.dispose();
        } else {
            Wftool.messageRet(ret, "生成活动源代码", "", "生成活动源代码失败。");
        }
    }
}
