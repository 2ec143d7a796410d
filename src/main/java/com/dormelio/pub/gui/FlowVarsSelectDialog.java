/*
 * Modal dialog that wraps a FlowVarsTreePane for picking flow variables. work loads the tree for a
 * node's flow, blocks in setVisible until OK, a double-click or Cancel hides the dialog, and then
 * returns which button ended it. onOk saves the tree's drag text as the bind string. work resets
 * both fields before showing, so values from an earlier showing do not carry into the next.
 */
package com.dormelio.pub.gui;

import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.templ.pub.AbstractStudioApp;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * 选择流程变量的模态对话框. work 返回按下的按钮, 确定时 getBindString() 为所选变量的绑定描述符
 * "@bind:引用名" (多选以 ", " 相连). 双击变量等于确定.
 */
public class FlowVarsSelectDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final FlowVarsTreePane varsPane = new FlowVarsTreePane();
    private Const.DialogButton button = Const.DialogButton.Cancel;
    private String bindString = "";

    public FlowVarsSelectDialog() {
        super(AbstractApp.getMainFrameOnPossible(), true);
        // Closing the window only hides it and leaves button at the Cancel value that work set, so
        // a window close counts as Cancel.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

        JButton okButton = new JButton(new AbstractAction("确定") {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                onOk();
            }
        });
        JButton cancelButton = new JButton(new AbstractAction("取消") {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                button = Const.DialogButton.Cancel;
                setVisible(false);
            }
        });
        JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPane.add(okButton);
        buttonPane.add(cancelButton);
        // Pressing Enter also runs onOk.
        getRootPane().setDefaultButton(okButton);

        varsPane.getTree().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double-click on a branch or the root gives no variable names, so it does
                // nothing.
                if (e.getClickCount() == 2 && !varsPane.getSelectedVarNames().isEmpty()) {
                    onOk();
                }
            }
        });

        // a bind string is a binding descriptor, as the designers read it: "@bind:me.x"
        varsPane.setDragModel(com.dormelio.pub.tools.Wftool.BIND_PREFIX + FlowVarsTreePane.DRAG_MODEL_VAR);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(varsPane, BorderLayout.CENTER);
        getContentPane().add(buttonPane, BorderLayout.SOUTH);
        setSize(400, 300);
    }

    private void onOk() {
        bindString = varsPane.getDragText();
        button = Const.DialogButton.Ok;
        // OK with no variable selected still returns Ok, but with an empty bind string.
        setVisible(false);
    }

    /** 显示 wfNode 所在流程的变量, 直到确定或取消 */
    public Const.DialogButton work(String title, WfNodeRt wfNode) {
        setTitle(title);
        // Falls back to the app's working flow build when the node or its flow build is null.
        WfFlowBuildRt fvb = wfNode != null && wfNode.flowBuild != null ? wfNode.flowBuild
                : AbstractStudioApp.getApp().getWorkingWfFlowBuild();
        varsPane.wfinit(fvb, wfNode);
        button = Const.DialogButton.Cancel;
        bindString = "";
        if (getOwner() == null || !getOwner().isShowing()) {
            // Centres the dialog on the screen when there is no visible owner to place it against.
            setLocationRelativeTo(null);
        }
        // Blocks here until a button or the window close hides the modal dialog.
        setVisible(true);
        return button;
    }

    public String getBindString() {
        return bindString;
    }
}
