/*
 * Modal chooser used while pasting that maps each source subject either to a target subject or to
 * nothing, meaning that subject is not pasted. Callers add one row per source subject with
 * addSubjMapSelection, together with its candidate targets. They then call work, which shows the
 * panel in its own modal dialog and returns the button that closed it. The target column's combo
 * editor is refilled from the row's candidates each time editing starts, and the chosen name is
 * turned back into a WfSubjectRt. On Apply the table is copied into the map from
 * getMappedSubjects, keyed by source subject id.
 */
package com.dormelio.studio.flow.canvas.dialog;

import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXTable;

/**
 * 存在相关映射的主题。
 *
 */
public class PasteSubjectSelectPanel extends JPanel {

    /**
     * One shared editor for the target column. Apart from the id of the row being edited, it works
     * on the outer editModel and congenericSubjects rather than on state of its own.
     */
    class MyCellEditor extends DefaultCellEditor {
        /**
         * Source subject id of the row being edited. It is set when editing starts and used when
         * editing stops to find the right candidate list.
         */
        int workingSubjId = 0;

        MyCellEditor(DefaultComboBoxModel editModel) {
            // The combo box is bound to the outer editModel, which getTableCellEditorComponent
            // refills for each row.
            super(new JComboBox(editModel));
        }

        @Override
        public Object getCellEditorValue() {
            // Maps the selected display name back to a candidate by scanning that row's list. The
            // first subject with an equal name wins, so duplicate names always resolve to the
            // earliest one.
            List<WfSubjectRt> availables = congenericSubjects.get(workingSubjId);
            for (WfSubjectRt s : availables) {
                if (s.getSubjectName().equals(editModel.getSelectedItem())) {
                    return s;
                }
            }

            // Reached for the "<放弃粘贴>" entry, which matches no candidate name. The cell then
            // stores null, and the source subject maps to no target.
            return null;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table,
                                                     Object value, boolean isSelected, int row, int column) {
            // Column 0 holds the source WfSubjectRt added by addSubjMapSelection, whose id keys
            // the candidate list.
            WfSubjectRt orig = (WfSubjectRt) table.getValueAt(row, 0);
            workingSubjId = orig.getSubjectId();
            editModel.removeAllElements();
            // removeAllElements clears the selection, and DefaultComboBoxModel selects the first
            // element added afterwards. Every edit therefore opens on this give-up entry, even
            // when the cell already holds a target.
            editModel.addElement("<放弃粘贴>");
            // Candidates are stored under each row's source id, so every row in the table needs a
            // list here.
            List<WfSubjectRt> availables = congenericSubjects.get(orig.getSubjectId());
            for (WfSubjectRt target : availables) {
                editModel.addElement(target.getSubjectName());
            }

            return editorComponent;
        }
    }

    /**
     * Used for every cell in both columns through the overridden getCellRenderer.
     */
    class MyCellRender extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // A subject shows its id, name and template id; e.g. a subject with id 7 named Orders
            // renders as "id:7,名称:Orders,模版：" followed by its template id.
            if (value instanceof WfSubjectRt) {
                WfSubjectRt subj = (WfSubjectRt) value;
                String s = String.format("id:%d,名称:%s,模版：%s", subj.getSubjectId(), subj.getSubjectName(),
                        subj.getSubjectTemplateId());
                return super.getTableCellRendererComponent(table, s, isSelected, hasFocus, row, column);
            } else {
                // Any other value, such as the null in a new row or the null stored for the
                // give-up choice, shows as the give-up label.
                return super.getTableCellRendererComponent(table, "<放弃粘贴>", isSelected, hasFocus, row, column);
            }
        }
    }
    static final Log log = LogFactory.getLog();
    /**
     * Filled only by Apply and stays empty after Cancel on a fresh panel; a null value means that
     * source subject is not pasted.
     */
    private final Map<Integer, WfSubjectRt> mappedSubjects = new HashMap<>();

    final AbstractStudioApp app = AbstractStudioApp.getApp();
    /**
     * Created with the panel, so each instance has its own modal dialog; work installs the panel
     * as its content.
     */
    JDialog dlg = new JDialog(app.getMainFrame(), "粘贴：主体替换选择", true);
    /**
     * Starts as Cancel, so closing the dialog through its frame reports Cancel.
     */
    Const.DialogButton button = Const.DialogButton.Cancel;
    /**
     * Candidate targets per source subject id. Adding a second row with the same id replaces the
     * earlier list, and on Apply the later row's choice overwrites the earlier one in
     * mappedSubjects.
     */
    final Map<Integer, List<WfSubjectRt>> congenericSubjects = new HashMap<Integer, List<WfSubjectRt>>();

    public PasteSubjectSelectPanel() {
        initComponents();
        // Field initializers such as editor and render have already run before this body, so both
        // exist here.
        subjectsMapTable.getColumnModel().getColumn(1).setCellEditor(editor);        
    }

    /**
     * 添加一个主题映射选择。
     */
    public void addSubjMapSelection(WfSubjectRt s, List<WfSubjectRt> congenericSubj) {
        // The target cell starts as null, which renders and applies as give-up until the user
        // picks a target.
        getTableModel().addRow(new Object[]{s, null});
        congenericSubjects.put(s.getSubjectId(), congenericSubj);
    }

    private void applyButtonActionPerformed(ActionEvent evt) {
        // The dialog is hidden first, but the modal setVisible in work returns only after this
        // handler finishes. The map is therefore complete before work returns Ok.
        button = Const.DialogButton.Ok;
        dlg.setVisible(false);
        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            WfSubjectRt s = (WfSubjectRt) getTableModel().getValueAt(row, 0);
            WfSubjectRt t = (WfSubjectRt) getTableModel().getValueAt(row, 1);
            // Column 0 is not editable and always holds a subject, so the cast and assert hold for
            // every row.
            assert s != null;
            mappedSubjects.put(s.getSubjectId(), t);
        }
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        button = Const.DialogButton.Cancel;
        dlg.setVisible(false);
    }

    /**
     * 返回映射的主体列表，值为null代表放弃粘贴。
     *
     * @return
     */
    public Map<Integer, WfSubjectRt> getMappedSubjects() {
        return mappedSubjects;
    }

    public DefaultTableModel getTableModel() {
        return (DefaultTableModel) subjectsMapTable.getModel();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        // Returning the same MyCellRender for every row and column replaces JXTable's per-class
        // renderers.
        subjectsMapTable = new JXTable(){
            @Override
            public TableCellRenderer getCellRenderer(int row, int column){
                return render;
            }
        };
        jToolBar1 = new JToolBar();
        applyButton = new JButton();
        cancelButton = new JButton();
        jLabel1 = new JLabel();

        setLayout(new BorderLayout());

        subjectsMapTable.setModel(new DefaultTableModel(
            new Object[][] {

            },
            new String[] {
                "源主体", "目标主体"
            }
        ) {
            Class[] types = new Class [] {
                Object.class, String.class
            };
            // Only the target column is editable; source subjects are fixed once added.
            boolean[] canEdit = new boolean [] {
                false, true
            };

            @Override
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jScrollPane1.setViewportView(subjectsMapTable);

        add(jScrollPane1, BorderLayout.CENTER);

        applyButton.setText("应用");
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(applyButton);

        cancelButton.setText("取消");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(cancelButton);

        jLabel1.setForeground(new Color(255, 0, 0));
        jLabel1.setText("提示：如果目标主体中没有粘贴所需要的，请先手工创建主体再粘贴");
        jToolBar1.add(jLabel1);

        add(jToolBar1, BorderLayout.NORTH);
    }
    JButton applyButton;
    JButton cancelButton;
    JLabel jLabel1;
    JScrollPane jScrollPane1;
    JToolBar jToolBar1;
    JXTable subjectsMapTable;
    final MyCellRender render = new MyCellRender();
    final DefaultComboBoxModel editModel = new DefaultComboBoxModel();
    final MyCellEditor editor = new MyCellEditor(editModel);

    /**
     * Blocks until Apply or Cancel hides the modal dialog or the frame is closed, then disposes
     * the dialog and reports the button. The dialog uses bounds of 500 by 400 from
     * getCenterBounds.
     */
    public Const.DialogButton work() {
        dlg.setContentPane(this);
        dlg.setBounds(app.getCenterBounds(500, 400));
        dlg.setVisible(true);
        dlg.dispose();
        return button;
    }

}
