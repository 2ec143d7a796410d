/*
 * A modal chooser for one template domain from CodeTemplatePool. The constructor builds the
 * controls and fills the list. work() puts this panel into a new modal dialog, blocks until ok(),
 * Cancel or the window close disposes it, and then returns the selected field. ok() sets selected
 * from the list selection; work() and Cancel reset it to null, so closing the window also yields
 * null. The reload button reloads the pool and refills the list.
 */
package com.dormelio.studio.templ.panes;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.pif.I_DupKeyMap;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.studio.templ.TemplateGuiState;
import com.dormelio.templ.po.TlDomainReg;
import com.dormelio.templ.pool.CodeTemplatePool;
import com.dormelio.templ.pub.AbstractApp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 模板域选择：列出模板池中的全部模板域，选中一个返回；取消返回 null。
 */
@SuppressWarnings("serial")
public class TemplateDomainSelectPane extends JPanel {

    /**
     * Holds the TlDomainReg objects themselves; the cell renderer turns each one into display
     * text.
     */
    final DefaultListModel listModel = new DefaultListModel();
    final JList domainList = new JList(listModel);
    final JTextArea helpArea = new JTextArea(3, 20);
    final JButton okButton = new JButton("确定");
    final JButton cancelButton = new JButton("取消");
    final JButton reloadButton = new JButton("重新装载");

    /**
     * Created anew by each work() call and disposed by close().
     */
    private JDialog dialog;
    private TlDomainReg selected = null;

    public TemplateDomainSelectPane() {
        initComponents();
        loadDomains();
    }

    private void initComponents() {
        setLayout(new BorderLayout(4, 4));
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        domainList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        domainList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                // For example, a domain named "Core" with id 3 is shown as "Core  [3]".
                if (value instanceof TlDomainReg) {
                    TlDomainReg d = (TlDomainReg) value;
                    value = String.format("%s  [%d]", d.getDomainName(), d.getTemplDomainId());
                }
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });
        domainList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                TlDomainReg d = (TlDomainReg) domainList.getSelectedValue();
                // The help area is blank when nothing is selected or the domain has no help text.
                helpArea.setText(d == null || d.getHelpInfo() == null ? "" : d.getHelpInfo());
                okButton.setEnabled(d != null);
            }
        });
        domainList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click on a selected entry accepts it like the OK button does.
                if (e.getClickCount() > 1 && domainList.getSelectedValue() != null) {
                    ok();
                }
            }
        });
        helpArea.setEditable(false);
        helpArea.setLineWrap(true);
        add(new JScrollPane(domainList), BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout());
        JScrollPane helpSP = new JScrollPane(helpArea);
        helpSP.setBorder(BorderFactory.createTitledBorder("说明"));
        south.add(helpSP, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(reloadButton);
        buttons.add(okButton);
        buttons.add(cancelButton);
        south.add(buttons, BorderLayout.SOUTH);
        add(south, BorderLayout.SOUTH);
        // OK stays disabled until a selection event. loadDomains runs after this, so its automatic
        // selection enables the button.
        okButton.setEnabled(false);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selected = null;
                close();
            }
        });
        reloadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // If the reload fails, a message is shown and the list is refilled anyway from
                // whatever the pool now holds.
                Ret ret = CodeTemplatePool.reloadTemplatePool();
                if (!ret.isRetSuccess()) {
                    Wftool.messageRet(ret, "模板域", "", "重新装载模板池失败。");
                }
                loadDomains();
            }
        });
    }

    // 装入模板域，并选中当前模板域
    private void loadDomains() {
        // Clearing removes the selection, so the selection listener disables OK until something is
        // selected again.
        listModel.clear();
        I_DupKeyMap<Integer, String, TlDomainReg> domains = CodeTemplatePool.getTemplateDomains();
        for (TlDomainReg d : domains.values()) {
            listModel.addElement(d);
        }
        TlDomainReg cur = TemplateGuiState.getInstance().getTemplateDomain();
        if (cur != null) {
            // The current domain is found again by id through getByK1, so it is selected even when
            // the pool holds a different object for it; true also scrolls it into view.
            TlDomainReg d = domains.getByK1(cur.getTemplDomainId());
            if (d != null) {
                domainList.setSelectedValue(d, true);
            }
        } else if (listModel.size() == 1) {
            domainList.setSelectedIndex(0);
        }
    }

    private void ok() {
        selected = (TlDomainReg) domainList.getSelectedValue();
        close();
    }

    private void close() {
        if (dialog != null) {
            dialog.dispose();
        }
    }

    /**
     * 模态显示并返回选中的模板域；取消或关闭返回 null。
     */
    public TlDomainReg work() {
        // Resetting here stops the result of a previous work() call from being returned.
        selected = null;
        // The dialog is modal, so setVisible(true) below blocks until close() disposes it.
        dialog = new JDialog(AbstractApp.getMainFrameOnPossible(), "选择模板域", true);
        dialog.setContentPane(this);
        // Pressing Enter fires the OK button.
        dialog.getRootPane().setDefaultButton(okButton);
        AbstractApp app = AbstractApp.getApp();
        if (app != null) {
            // The dialog is 400 by 360, centred by the app when one exists and on the screen
            // otherwise.
            dialog.setBounds(app.getCenterBounds(400, 360));
        } else {
            dialog.setSize(400, 360);
            dialog.setLocationRelativeTo(null);
        }
        // An empty pool only shows a notice; the dialog still opens, and Cancel returns null.
        if (listModel.isEmpty()) {
            Wftool.messageDialog(false, "模板池中没有模板域。");
        }
        dialog.setVisible(true);
        return selected;
    }
}
