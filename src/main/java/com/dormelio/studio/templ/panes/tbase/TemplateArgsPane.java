/*
 * Form panel that edits one template argument (TlArgsReg) of a TlTemplateReg. wfinit binds eight
 * argument properties to input components. rebind loads an argument into them, and
 * CompObjBinder.saveAll writes the edits back to the bound object. With isNewArgPane true the
 * panel shows OK/Cancel for use inside a dialog and hides the toolbar; otherwise the toolbar's
 * Save button updates the bound argument. Every save goes through saveArgPO, which persists
 * through PersistClientApi and leaves the outcome in the shared `ret` that callers check.
 * setTemplateReg must be called before any handler runs, and setDialog before OK or Cancel.
 */
package com.dormelio.studio.templ.panes.tbase;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.gui.util.CompObjBinder;
import com.dormelio.pub.tools.Layouttool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.templ.po.TlArgsReg;
import com.dormelio.templ.po.TlTemplateReg;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;

import org.apache.commons.beanutils.PropertyUtils;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class TemplateArgsPane extends JPanel {
/**
 * Starts bound to a placeholder argument; rebind swaps in the argument actually being edited, and
 * saveAll writes into whichever object is bound.
 */
final CompObjBinder<TlArgsReg> componentsBinder =
            new CompObjBinder<TlArgsReg>(new TlArgsReg());

    final StringBuffer errInfo = new StringBuffer();

    /**
     * The argument name as it stood at the last key or mouse release or rebind. The mirroring
     * handlers compare the Chinese-name field with it to tell whether the user has edited that
     * field.
     */
    String lastName = "";

    /* 容纳本面板的对话框*/JDialog containerDialog;

    /**
     * Holds the outcome of the most recent saveArgPO call; okButtonActionPerformed and
     * saveButtonActionPerformed read it right after saving.
     */
    final Ret ret = new Ret();
       /**
        * new form TemplateArgsPane
        */
public TemplateArgsPane(boolean isNewArgPane) {
        // Must run first: the visibility toggles and wfinit use components it creates.
        initComponents();

        // The toolbar and the OK/Cancel pane are shown in opposite modes, so only one set of
        // buttons is visible.
        toolbar.setVisible(!isNewArgPane);

        newArgButtonPane.setVisible(isNewArgPane);

        wfinit();
    }

    /**
     * 默认命名参数中文名
     *
     * @param evt
     */
private void argNameFieldKeyReleased(KeyEvent evt) {
        // The Chinese-name field keeps mirroring the name only while it still equals the previous
        // name. Example: lastName "id" with that field "id"; typing "x" gives "idx", both fields
        // become "idx" and lastName becomes "idx". Had that field been changed to "Identifier", it
        // would be left alone.
        if (argTxtNameField.getText().equals(lastName)) {
            argTxtNameField.setText(argNameField.getText());
        }

        lastName = argNameField.getText();
    }

    /**
     * 默认命名参数中文名
     *
     * @param evt
     */
private void argNameFieldMouseReleased(MouseEvent evt) {
        // Applies the same mirroring rule as the key handler, this time on a mouse release in the
        // name field.
        if (argTxtNameField.getText().equals(lastName)) {
            argTxtNameField.setText(argNameField.getText());
        }

        lastName = argNameField.getText();
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        // Requires setDialog first. The dialog is only hidden, not disposed, so a caller waiting
        // on a modal showing resumes.
        assert this.containerDialog != null;
        containerDialog.setVisible(false);
    }

    /**
     * Only disables the four toolbar buttons; the form fields keep their values.
     */
    public void clear() {
        newButton.setEnabled(false);
        renameButton.setEnabled(false);
        saveButton.setEnabled(false);

        deleteButton.setEnabled(false);
    }

    public TlTemplateReg getTemplateReg() {
        return templateReg;
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        popOnArgName = new JPopupMenu();
        miSelectArg = new JMenuItem();
        toolbar = new JToolBar();
        newButton = new JButton();
        saveButton = new JButton();
        renameButton = new JButton();
        deleteButton = new JButton();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        beanPropExtendCheck = new JCheckBox();
        argNameField = new JTextField();
        argTxtNameField = new JTextField();
        jScrollPane2 = new JScrollPane();
        defaultValueText = new JTextPane();
        jScrollPane3 = new JScrollPane();
        txtInArchetype = new JTextPane();
        archetypeRepPriorityField = new JSpinner();
        jScrollPane4 = new JScrollPane();
        helpInfoText = new JTextPane();
        datatypeBox = new JComboBox();
        newArgButtonPane = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        // Opens the flow that moves this form's archetype text onto another existing argument.
        miSelectArg.setText("\u66ff\u6362\u53c2\u6570");
        miSelectArg.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                miSelectArgActionPerformed(evt);
            }
        });

        popOnArgName.add(miSelectArg);

        setLayout(new BorderLayout());

        // New, rename and delete get no listeners here, so only Save acts from the toolbar.
        newButton.setIcon(Wftool.getIcon("new.gif", Const.WfIconType.Toolbar));
        newButton.setText("\u65b0\u5efa");
        newButton.setToolTipText("\u65b0\u5efa\u53c2\u6570");
        newButton.setEnabled(false);
        toolbar.add(newButton);

        saveButton.setIcon(Wftool.getIcon("save.gif", Const.WfIconType.Toolbar));
        saveButton.setText("\u4fdd\u5b58");
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        toolbar.add(saveButton);

        renameButton.setIcon(Wftool.getIcon("rename.gif", Const.WfIconType.Toolbar));
        renameButton.setText("\u91cd\u547d\u540d");
        toolbar.add(renameButton);

        deleteButton.setIcon(Wftool.getIcon("delete.gif", Const.WfIconType.Toolbar));
        deleteButton.setText("\u5220\u9664");
        toolbar.add(deleteButton);

        add(toolbar, BorderLayout.NORTH);

        jLabel1.setText("\u53c2\u6570\u540d");

        jLabel2.setText("\u53c2\u6570\u4e2d\u6587\u540d");

        jLabel3.setText("\u6570\u636e\u7c7b\u578b");

        jLabel4.setText("\u7f3a\u7701\u503c");

        jLabel5.setText("\u5728\u539f\u578b\u4e2d\u7684\u6587\u5b57");

        jLabel6.setText("\u539f\u578b\u66ff\u6362\u4f18\u5148\u7ea7");

        jLabel7.setText("\u5e2e\u52a9\u4fe1\u606f");

        beanPropExtendCheck.setText("java Bean\u5c5e\u6027\u6269\u5c55");
        beanPropExtendCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        beanPropExtendCheck.setMargin(new Insets(0, 0, 0, 0));

        // The popup menu appears on the name field.
        argNameField.setComponentPopupMenu(popOnArgName);
        argNameField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                argNameFieldKeyReleased(evt);
            }
        });
        argNameField.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                argNameFieldMouseReleased(evt);
            }
        });

        jScrollPane2.setViewportView(defaultValueText);

        jScrollPane3.setViewportView(txtInArchetype);

        jScrollPane4.setViewportView(helpInfoText);

        // The chosen type name string is written to varType through the binder.
        datatypeBox.setModel(new DefaultComboBoxModel(new String[]{"String", "int", "long", "float", "double", "boolean", "java.sql.Timestamp", "String[]", "int[]", "float[]", "boolean[]", "java.sql.Timestamp[]"}));

        okButton.setText("\u786e\u5b9a");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("\u53d6\u6d88");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        GroupLayout newArgButtonPaneLayout = new GroupLayout(newArgButtonPane);
        newArgButtonPane.setLayout(newArgButtonPaneLayout);
        // Places OK at the left and Cancel at the right, with a stretchable gap between them.
        newArgButtonPaneLayout.setHorizontalGroup(newArgButtonPaneLayout.createParallelGroup(GroupLayout.LEADING).add(newArgButtonPaneLayout.createSequentialGroup().addContainerGap().add(okButton).addPreferredGap(LayoutStyle.RELATED, 51, 32767).add(cancelButton).add(22, 22, 22)));
        newArgButtonPaneLayout.setVerticalGroup(newArgButtonPaneLayout.createParallelGroup(GroupLayout.LEADING).add(newArgButtonPaneLayout.createSequentialGroup().addContainerGap().add(newArgButtonPaneLayout.createParallelGroup(GroupLayout.BASELINE).add(okButton).add(cancelButton)).addContainerGap(GroupLayout.DEFAULT_SIZE, 32767)));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Pairs each label with its field in two columns; the fields stretch from 375 up to 32767
        // wide, and the OK/Cancel pane sits 170 pixels in.
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(beanPropExtendCheck).add(jPanel1Layout.createSequentialGroup().add(jLabel1).add(79, 79, 79).add(argNameField, GroupLayout.DEFAULT_SIZE, 375, 32767)).add(jPanel1Layout.createSequentialGroup().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jLabel3).add(jLabel4).add(jLabel5).add(jLabel6).add(jLabel7).add(jLabel2)).add(31, 31, 31).add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(argTxtNameField, GroupLayout.DEFAULT_SIZE, 375, 32767).add(datatypeBox, 0, 375, 32767).add(jScrollPane4, GroupLayout.DEFAULT_SIZE, 375, 32767).add(archetypeRepPriorityField, GroupLayout.DEFAULT_SIZE, 375, 32767).add(jScrollPane3, GroupLayout.DEFAULT_SIZE, 375, 32767).add(jPanel1Layout.createSequentialGroup().add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 375, 32767).addPreferredGap(LayoutStyle.RELATED)))))).add(jPanel1Layout.createSequentialGroup().add(170, 170, 170).add(newArgButtonPane, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel1).add(argNameField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel2).add(argTxtNameField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel3).add(datatypeBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jLabel4).add(jScrollPane2, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().add(jLabel5).add(37, 37, 37).add(jLabel6).addPreferredGap(LayoutStyle.RELATED).add(jLabel7)).add(jPanel1Layout.createSequentialGroup().add(jScrollPane3, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(archetypeRepPriorityField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jScrollPane4))).addPreferredGap(LayoutStyle.RELATED).add(beanPropExtendCheck).addPreferredGap(LayoutStyle.RELATED).add(newArgButtonPane, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).add(71, 71, 71)));

        add(jPanel1, BorderLayout.CENTER);
    }

    /**
     * Lets the user pick an existing argument of the template and loads a copy of it into the
     * form, carrying over the archetype text currently typed. The name is then locked, so OK takes
     * the update branch and copies the edits onto the stored argument.
     */
    private void miSelectArgActionPerformed(ActionEvent evt) {
        SingleSelectDialog dlg =
                new SingleSelectDialog(AbstractStudioApp.getApp().
                        getMainFrame(), true);
        dlg.setTitle("请选择要替换的参数");

        // Lists every argument name in the template's map, in that map's key order.
        for (String an : templateReg.getArgs().keySet()) {
            dlg.model.addElement(an);
        }

        // Overrides the packed size with a centred 400 by 300 box.
        dlg.setBounds(Layouttool.getCenterBounds(400, 300));

        // Null when the user cancels, closes the window or selects nothing.
        String argName = (String) dlg.getSingleSelection();

        if (argName == null || argName.length() == 0) {
            return;
        }

        // The name came from this same map, so the lookup is expected to succeed.
        TlArgsReg arg = templateReg.getArgs().get(argName);
        assert arg != null;

        boolean b = Wftool.confirmDialogFmt("参数替换", //$NON-NLS-1$
                "参数<%s>的文本原型将从<%s>替换为<%s>，确认吗?", //$NON-NLS-1$
                argName, arg.getTxtInArchetype(), txtInArchetype.getText());

        if (!b) {
            return;
        }

        // Edits go to a copy, so the argument stored in templateReg stays unchanged until OK
        // copies the form back into it.
        TlArgsReg newArg = new TlArgsReg();

        // A failed copy is only logged, and the flow continues with whatever properties were
        // copied.
        try {
            PropertyUtils.copyProperties(newArg, arg);
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + //$NON-NLS-1$
                    ex.getMessage(), ex);
        }

        // Must follow the copy, which would otherwise overwrite the typed archetype text with the
        // old value.
        newArg.setTxtInArchetype(txtInArchetype.getText());

        // Loading the copy resets lastName to the copied name, so mirroring continues from there.
        rebind(newArg);

        //禁止修改参数名
        argNameField.setEditable(false);
    }

    /**
     * Validates the name, writes the form into the bound object, then saves it as a new argument
     * or as an update to an existing one. Whether the name field is editable chooses the branch.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        assert this.containerDialog != null;

        /*
         * 检查有效性
         */
        String argName = argNameField.getText().trim();

        // The check runs on the trimmed text, so a name made only of spaces is rejected and the
        // dialog stays open.
        if (argName.length() == 0) {
            Wftool.messageDialog("错误", //$NON-NLS-1$
                    JOptionPane.ERROR_MESSAGE, "参数名不能为空。"); //$NON-NLS-1$

            return;
        }

        //同步到model
        argNameField.setText(argName);
        // The trimmed name is put back into the field before saveAll, so the bound object receives
        // it without surrounding spaces.
        componentsBinder.saveAll();

        TlArgsReg arg = componentsBinder.getBindedObj();

        /* 检查模版中是否已经有同名的参数 */
        TlArgsReg oldArg =
                templateReg.getArgs().get(argName);

        // Editable means new-argument mode; miSelectArgActionPerformed locks the field to mark an
        // update of an existing argument.
        if (argNameField.isEditable()) //新参数
        {

            // Replacing copies the form values into the object already in the map, so the map and
            // the persisted record change together. Declining returns with the dialog still open.
            if (oldArg != null) //已存在
            {
                boolean b = Wftool.confirmDialogFmt("参数已存在", //$NON-NLS-1$
                        "\u53c2\u6570<%s>\u5df2\u5b58\u5728\u3002\u66ff\u6362\u5417\uff1f", //$NON-NLS-1$
                        argName);

                if (b) {
                    try {
                        // Copy failures are logged, and the update is still sent.
                        PropertyUtils.copyProperties(oldArg, arg);
                    } catch (Exception ex) {
                        log.error(Toolfunc.getCallLocation(ex.getStackTrace()) +
                                ":" + ex.getMessage(), ex); //$NON-NLS-1$
                    }
                    saveArgPO(oldArg, PoUpdateAction.Update);
                } else {
                    return;
                }
            } else //新参数
            {
                //先保存，再加，并提示
                saveArgPO(arg, PoUpdateAction.Save);

                if (!ret.isRetSuccess()) {
                    return;
                }

                // Keyed by the bound object's name, which equals the trimmed argName checked
                // above.
                templateReg.getArgs().put(arg.getArgName(), arg);
                Wftool.messageDialogFmt("参数已保存", //$NON-NLS-1$
                        JOptionPane.INFORMATION_MESSAGE,
                        "参数<%s>已保存。要更新目录树中的参数列表，请再次点击模版节点<%s>。", //$NON-NLS-1$ //$NON-NLS-2$
                        arg.getArgName(), this.templateReg.getTemplName());
            }
        } else //更新参数
        {
            try {
                // Requires the locked name to exist in templateReg's argument map.
                PropertyUtils.copyProperties(oldArg, arg);
            } catch (Exception ex) {
                log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" +
                        ex.getMessage(), ex);
            }

            saveArgPO(oldArg, PoUpdateAction.Update);
        }

        // Hides the containing dialog once any branch above has not returned early.
        containerDialog.setVisible(false);
    }

    public void rebind(TlArgsReg t)
     {
        // Loads t's properties into the bound components; t then receives later saveAll writes.
        componentsBinder.rebind(t, true);

        // Resyncs lastName so mirroring compares against the newly loaded name.
        lastName = argNameField.getText();
    }

    /**
     * Obtains a persistence handle, sends the argument with the given action and frees the handle.
     * The result goes into the shared ret, and a failure is also reported in an error dialog here.
     */
    private void saveArgPO(TlArgsReg arg, PoUpdateAction act) {
        PersistClientApi api =
                AbstractStudioApp.getApp().getPersistClientApi();
        int handle = api.getHandle("bca", ret);
        assert handle > 0;

        api.updatePo(handle, act, arg, ret);

        if (!ret.isRetSuccess()) {
            Wftool.messageDialogFmt("保存错误", //$NON-NLS-1$
                    JOptionPane.ERROR_MESSAGE, "保存错误：%s", ret.toString()); //$NON-NLS-1$
        }
        
        // A separate Ret is used so freeing the handle cannot overwrite the save result callers
        // read from ret.
        api.freeHandle(handle,new Ret());
    }

    private void saveButtonActionPerformed(ActionEvent evt) {
        // Writes the form into the currently bound object before persisting that same object as an
        // update.
        componentsBinder.saveAll();

        saveArgPO(componentsBinder.getBindedObj(), PoUpdateAction.Update);

        if (ret.isRetSuccess()) {
            Wftool.messageDialogFmt("信息", //$NON-NLS-1$
                    JOptionPane.INFORMATION_MESSAGE, "已保存：参数<%s>",
                    componentsBinder.getBindedObj().getArgName()); //$NON-NLS-1$
        } else {
            // On failure saveArgPO has already shown its own error dialog before this message.
            Wftool.messageDialogFmt("错误", //$NON-NLS-1$
                    JOptionPane.INFORMATION_MESSAGE, "保存失败：<%s>",
                    ret.toString()); //$NON-NLS-1$
        }
    }

    public void setDialog(JDialog dlg) {
        // Needed before OK or Cancel is pressed; both hide this dialog.
        containerDialog = dlg;
    }

    public void setTemplateReg(TlTemplateReg templateReg) {
        // Needed before the OK or replace-argument handlers run, since both read its argument map.
        this.templateReg = templateReg;
    }

    /**
     * Each string names a TlArgsReg property that the binder reads and writes for the component
     * beside it.
     */
    private void wfinit()
     {
        componentsBinder.bind("argName",
            argNameField); //$NON-NLS-1$
        componentsBinder.bind("argTxtName",
            argTxtNameField); //$NON-NLS-1$	
        componentsBinder.bind("varType",
            datatypeBox); //$NON-NLS-1$
        componentsBinder.bind("defaultValue",
            defaultValueText); //$NON-NLS-1$
        componentsBinder.bind("txtInArchetype",
            txtInArchetype); //$NON-NLS-1$
        componentsBinder.bind("archetypeRepPriority",
            archetypeRepPriorityField); //$NON-NLS-1$
        componentsBinder.bind("isBeanProperty",
            beanPropExtendCheck); //$NON-NLS-1$
        componentsBinder.bind("helpInfo",
            helpInfoText); //$NON-NLS-1$
    }

       /**
        * Components below are created in initComponents and are protected, so subclasses can reach
        * them.
        */
       protected JSpinner archetypeRepPriorityField;

	protected JTextField argNameField;

	protected JTextField argTxtNameField;

	protected JCheckBox beanPropExtendCheck;		
	
	protected JButton cancelButton;
	
	protected JComboBox datatypeBox;

	protected JTextPane defaultValueText;

	protected JButton deleteButton;
	
	protected JTextPane helpInfoText;
	
	protected JLabel jLabel1;

	protected JLabel jLabel2;

	protected JLabel jLabel3;

	protected JLabel jLabel4;

	protected JLabel jLabel5;

	protected JLabel jLabel6;

	protected JLabel jLabel7;

	protected JPanel jPanel1;

	protected JScrollPane jScrollPane2;

	protected JScrollPane jScrollPane3;
		
	protected JScrollPane jScrollPane4;
	
	protected JMenuItem miSelectArg;

	protected JPanel newArgButtonPane;

	protected JButton newButton;

	protected JButton okButton;

	protected JPopupMenu popOnArgName;

	protected JButton renameButton;

	protected JButton saveButton;
		
	protected JToolBar toolbar;
	
	protected JTextPane txtInArchetype;
	
    /**
     * Receives the exceptions from failed property copies.
     */
    final Log log = LogFactory.getLog();

    /**
     * Owning template, null until setTemplateReg. Its argument map supplies names for replacement
     * and receives newly saved arguments.
     */
    private TlTemplateReg templateReg;
}
