/*
 * Edits or views text in a modal dialog built around a line-numbered text area and a toolbar. work
 * creates the dialog, blocks until it is hidden, and returns whether an apply succeeded. apply
 * hands the text to the I_TextEditor and disposes the dialog on success. The Cancel button and the
 * window close button go through close, which calls cancelPerfermed unless an apply already
 * succeeded. The external-editor action passes the text and a temp file name to Ostool.exEditor
 * and, when the area is editable, takes back any text it returns.
 */
package com.dormelio.pub.gui;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.tools.Ostool;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

/**
 * 文本编辑窗: 带行号的编辑区, 工具条上有应用按钮(由 I_TextEditor 处理), 外部编辑器, 选择外部编辑器,
 * 调用方加的动作, 以及关闭. 无 I_TextEditor 时只作查看(只有关闭).
 * work(...) 以模态对话框显示, 关闭后返回.
 */
public class TextEditPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final I_TextEditor editor;
    /**
     * Command path of the external editor; it is replaced when the user picks one in
     * chooseExternalEditor.
     */
    private String externalEditor;
    /**
     * Extension of the temp file used for external editing; work overrides it only with a
     * non-empty value.
     */
    private String fileType = "txt";

    private final JToolBar toolBar = new JToolBar();
    private final JTextArea textArea = new JTextArea();
    private final JLabel statusLabel = new JLabel(" ");
    /**
     * Non-null only while work is showing the dialog, so dispose does nothing at other times.
     */
    private JDialog dlg;
    private boolean applied = false;

    /** 只查看文本 */
    public TextEditPanel() {
        this(null, null, null, null);
    }

    /**
     * @param editor         应用/取消的回调, null 时只查看
     * @param applyIcon      应用按钮图标
     * @param applyText      应用按钮文字, null 时为 "应用"
     * @param externalEditor 外部编辑器的命令
     */
    public TextEditPanel(I_TextEditor editor, Icon applyIcon, String applyText, String externalEditor) {
        this.editor = editor;
        this.externalEditor = externalEditor;
        setLayout(new BorderLayout());

        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
        textArea.setTabSize(4);
        JScrollPane sp = new JScrollPane(textArea);
        sp.setRowHeaderView(new LineNumberHeaderView(textArea.getFont()));
        add(sp, BorderLayout.CENTER);

        toolBar.setFloatable(false);
        if (editor != null) {
            JButton applyButton = new JButton(applyText == null ? "应用" : applyText, applyIcon);
            applyButton.setName("applyButton");
            // The apply button exists only when there is a callback, so apply never runs with a
            // null editor.
            applyButton.addActionListener(e -> apply());
            toolBar.add(applyButton);
        }
        toolBar.add(new AbstractAction("外部编辑器") {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                editExternally();
            }
        });
        toolBar.add(new AbstractAction("选择外部编辑器...") {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                chooseExternalEditor();
            }
        });
        toolBar.addSeparator();
        // This button and the separator before it are the last two toolbar items, and addAction
        // relies on that.
        toolBar.add(new AbstractAction(editor == null ? "关闭" : "取消") {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        add(toolBar, BorderLayout.NORTH);
        add(statusLabel, BorderLayout.SOUTH);
    }

    public void setText(String text) {
        textArea.setText(text == null ? "" : text);
        textArea.setCaretPosition(0);
    }

    public String getText() {
        return textArea.getText();
    }

    /** 在工具条上(关闭按钮前)加一个动作 */
    public void addAction(Action action) {
        // Inserts the new button before the separator and the close button. Example: with a
        // callback the toolbar holds apply, two external-editor actions, the separator and cancel,
        // 5 items, so the new button goes to index 3.
        toolBar.add(new JButton(action), toolBar.getComponentCount() - 2);
        toolBar.revalidate();
    }

    /**
     * 模态显示.
     *
     * @param fileType 文本类型(java/xml/txt), 作外部编辑时临时文件的扩展名
     * @param editable 编辑区是否可改
     * @return 是否已成功应用
     */
    public boolean work(Frame owner, String title, String fileType, boolean editable, Rectangle bounds) {
        if (fileType != null && fileType.length() > 0) {
            this.fileType = fileType;
        }
        textArea.setEditable(editable);
        // Reset for each showing, so an earlier apply does not count for this one.
        applied = false;
        dlg = new JDialog(owner, title, true);
        dlg.setContentPane(this);
        // Routes the window close button through close(), so the callback learns of the cancel.
        dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dlg.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        if (bounds != null) {
            dlg.setBounds(bounds);
        } else {
            dlg.setSize(800, 600);
            dlg.setLocationRelativeTo(owner);
        }
        // Blocks until dispose hides the modal dialog.
        dlg.setVisible(true);
        dlg = null;
        return applied;
    }

    private void apply() {
        Ret ret = editor.applyPerfermed(getText());
        String info = ret == null ? "" : ret.getInfoString();
        // A null result counts as success. On success the dialog closes directly, bypassing
        // close(), so cancelPerfermed is not called. On failure the message goes to the status bar
        // and an error box, and the dialog stays open.
        if (ret == null || ret.isRetSuccess()) {
            applied = true;
            if (info != null && info.length() > 0) {
                JOptionPane.showMessageDialog(this, info, "信息", JOptionPane.INFORMATION_MESSAGE);
            }
            dispose();
        } else {
            statusLabel.setText(info);
            if (info != null && info.length() > 0) {
                JOptionPane.showMessageDialog(this, info, "错误", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /** 未应用而关闭: 通知取消 */
    private void close() {
        // The applied flag stops a cancel from being reported after a successful apply.
        if (editor != null && !applied) {
            editor.cancelPerfermed();
        }
        dispose();
    }

    private void dispose() {
        if (dlg != null) {
            dlg.setVisible(false);
            dlg.dispose();
        }
    }

    private void editExternally() {
        if (externalEditor == null || externalEditor.trim().length() == 0) {
            chooseExternalEditor();
            // The user cancelled the chooser, so nothing is opened.
            if (externalEditor == null || externalEditor.trim().length() == 0) return;
        }
        // Temp file name built from the type given to work, e.g. temp, a separator, then
        // tempfile_edit.xml for xml.
        String fn = "temp" + File.separator + "tempfile_edit." + fileType;
        if (textArea.isEditable()) {
            String newText = Ostool.exEditor(externalEditor, getText(), fn, "文本将被更新。确定吗?");
            // A null result leaves the text as it was.
            if (newText != null) {
                textArea.setText(newText);
                statusLabel.setText("已取回外部编辑器的修改.");
            }
        } else {
            // 只读时外部编辑只作查看, 结果不回写
            Ostool.exEditor(externalEditor, getText(), fn, "");
        }
    }

    private void chooseExternalEditor() {
        // Starts browsing in the folder of the current editor, or in the chooser's default folder
        // when there is none.
        JFileChooser fc = new JFileChooser(externalEditor == null ? null : new File(externalEditor).getParentFile());
        fc.setDialogTitle("选择外部编辑器");
        // Cancelling keeps the previous editor.
        if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION || fc.getSelectedFile() == null) {
            return;
        }
        externalEditor = fc.getSelectedFile().getAbsolutePath();
        statusLabel.setText("外部编辑器: " + externalEditor);
        if (editor != null) {
            // Passes the new choice to the callback.
            editor.editorReSelected(externalEditor);
        }
    }
}
