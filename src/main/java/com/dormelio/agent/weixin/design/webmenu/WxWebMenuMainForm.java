/*
 * A Swing panel, hosted in a JDialog, edits a table of web menu items, a title and a footer. The
 * constructor lays out the generated widgets and wires four icon labels to actionBarClieck, which
 * adds, deletes and moves table rows. loadModel must run before anything else is used: it creates
 * the table model, the table work panel, the row editor, the per-column renderers and the title
 * and footer fields, and copies in any given model's data. The OK button builds a new model from
 * the rows and fields and hides the dialog, so the caller reads it through getBean(). A toggle
 * button swaps the table's main view for a flow variable tree.
 */
package com.dormelio.agent.weixin.design.webmenu;

import com.dormelio.agent.weixin.model.WxAct_WebMenu_Model;
import com.dormelio.agent.weixin.model.beans.WxWebMenuItem;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.gui.FlowVarsTreePane;
import com.dormelio.pub.gui.jtablex.JTableWorkPanel;
import com.dormelio.studio.app.BStudioApp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;

public class WxWebMenuMainForm extends javax.swing.JPanel {

    /**
     * Action codes for actionBarClieck. linkAction stores the code in the label's name as "lab_"
     * plus the number, so ADD gives "lab_3". BACK and OK have no case in the switch and fall to
     * default; the two buttons use their own listeners.
     */
    public static final byte CLEAR = 0;
    public static final byte EXPORT = 1;
    public static final byte IMPORT = 2;
    public static final byte ADD = 3;
    public static final byte DEL = 4;
    public static final byte BACK = 5;
    public static final byte OK = 6;
    public static final byte UP = 7;
    public static final byte DOWN = 8;

    /**
     * initComponents must run first because it creates the labels that linkAction and setIcon use.
     * The generated "+", "-" and text captions are then blanked, so each label shows only its icon
     * and the tooltip carries its name. The tree pane is created here but is initialised only in
     * loadModel.
     */
    public WxWebMenuMainForm(JDialog dlg) {
        root = dlg;
        initComponents();
        linkAction(addLine, ADD);
        linkAction(delLine, DEL);
        linkAction(up, UP);
        linkAction(down, DOWN);
        addLine.setText("");
        delLine.setText("");
        up.setText("");
        down.setText("");
        // The path is resolved from the classpath root. If the image is missing, the URL is null
        // and the ImageIcon constructor throws.
        addLine.setIcon(new ImageIcon(getClass().getResource("/resources/images/toolbar/add.gif")));
        addLine.setToolTipText("增行");

        delLine.setIcon(new ImageIcon(getClass().getResource("/resources/images/toolbar/delete.gif")));
        delLine.setToolTipText("减行");

        up.setIcon(new ImageIcon(getClass().getResource("/resources/images/toolbar/ApplyUp.gif")));
        up.setToolTipText("上移");

        down.setIcon(new ImageIcon(getClass().getResource("/resources/images/toolbar/ApplyDown.gif")));
        down.setToolTipText("下移");
        flowVarsTreePane = new FlowVarsTreePane();
    }

    /**
     * Returns null until loadModel has run, so every action that goes through tab() depends on
     * that call.
     */
    public JTableWorkPanel<WxWebMenuItem> tab() {
        return tabUI;
    }

    /**
     * Same null-until-loadModel rule as tab(); the table work panel and the row editor share this
     * model.
     */
    public WxWebMenuJTableModle modle() {
        return tm;
    }

    /**
     * loadModel copies its argument's data into the table and text fields but does not keep the
     * object, so this returns null until the OK handler builds a new model.
     */
    public WxAct_WebMenu_Model getBean() {
        return model;
    }

    /**
     * Each call returns a new renderer instance, which lets every column keep its own cell colour
     * state.
     */
    private DefaultTableCellRenderer getRender() {
        DefaultTableCellRenderer render = new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column) {
                // setBackground keeps the colour for unselected cells, so it is cleared first and
                // the red of an invalid row does not carry over to later rows.
                setBackground(null);
                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // The flag is read from the model's last column at the renderer's row index, so
                // every column that uses this renderer turns red together when that row's flag is
                // false. A null or non-Boolean flag keeps the normal colours.
                Object obj = tm.getValueAt(row, tm.getColumnCount() - 1);
                // rows whose last column is false are highlighted
                if (obj instanceof Boolean) {
                    if (!(Boolean) (obj)) {
                        comp.setBackground(Color.red);
                    }
                }
                return comp;
            }
        };
        return render;
    }

    /**
     * Assigns jtTitle as a side effect. loadModel calls it before it sets the title text, and the
     * OK handler reads the field, so both rely on this having run.
     */
    private JPanel buildTitlePanel() {
        JPanel title = new JPanel();

        title.setLayout(new BoxLayout(title, BoxLayout.X_AXIS));
        JLabel tilab = new JLabel();
        tilab.setText("标题");

        title.add(tilab);
        jtTitle = new JTextField();
        title.add(jtTitle);

        return title;
    }

    /**
     * Assigns jtFoot as a side effect, with the same ordering needs as buildTitlePanel.
     */
    private JPanel buildFootPanel() {
        JPanel foot = new JPanel();

        foot.setLayout(new BoxLayout(foot, BoxLayout.X_AXIS));
        JLabel tilab = new JLabel();
        tilab.setText("页脚");

        foot.add(tilab);
        jtFoot = new JTextField();
        foot.add(jtFoot);

        return foot;
    }

    /**
     * Each call adds one more mouse listener, so linking the same label twice would run its action
     * twice per click. mouseClicked fires only for a press and release without a drag in between.
     */
    public void linkAction(final JLabel lab, final byte actionNo) {
        lab.setName("lab_" + actionNo);
        lab.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        lab.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1));
        lab.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                actionBarClieck(actionNo);
            }
        });
    }

    /**
     * Dispatches one action code to the table work panel. ADD is capped at ten rows: with 9 rows a
     * click adds the tenth, and with 10 it does nothing. DEL deletes only when a bean is selected,
     * while CLEAR calls deleteSelectedRows without that check.
     */
    public void actionBarClieck(byte actionNo) {
        switch (actionNo) {
            case CLEAR:
                tab().deleteSelectedRows();
                break;
            case EXPORT:
                break;
            case IMPORT:
                break;
            case ADD:
                if (tab().getJtable().getRowCount() < 10) {
                    tab().createNewRow();
                }
                break;
            case DEL:
                if (tab().getSelectedBean() != null) {
                    tab().deleteSelectedRows();
                }
                break;
            case UP:
                tab().selectedRowsUp();
                break;
            case DOWN:
                tab().selectedRowsDown();
                break;
            default:
                break;
        }
    }

    /**
     * 自定义image link 小功能....
     *
     * @param but
     * @param img
     */
    public void imgLink(JButton but, final JTextField img) {
        // Each click opens a new chooser, filtered to the five listed extensions, with a null
        // parent. Only an approved choice writes the full path into the text field; a cancel
        // leaves the old text.
        but.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                String file = null;
                JFileChooser jc = new JFileChooser();
                String[] imageExts = new String[] {"jpg", "jpeg", "png", "gif", "bmp"};
                jc.setFileFilter(new GenericFileFilter(imageExts, "Images Files(*.jpg;*.jpeg;*.png;*.gif;*.bmp)"));
                int returnVal = jc.showOpenDialog(null);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    file = jc.getSelectedFile().getPath();
                    img.setText(file);
                }
            }
        });
    }
    /**
     * tm and tabUI are created in loadModel. jtTitle and jtFoot come from the build panel methods.
     * model is set only by the OK handler. modelLoaded records that loadModel received a non-null
     * model, so a later OK still rebuilds the model, without items, after every row was removed.
     */
    private WxWebMenuJTableModle tm;
    private JTableWorkPanel<WxWebMenuItem> tabUI;
    private JDialog root;
    private JTextField jtTitle;
    private JTextField jtFoot;
    private WxAct_WebMenu_Model model;
    private boolean modelLoaded;

    // 初始数据.
    @SuppressWarnings("unchecked")
    public void loadModel(WfNodeRt wfNode, WxAct_WebMenu_Model model) {
        // 1.table panel.
        tm = new WxWebMenuJTableModle();
        // The editor form receives this panel, and the table model as its data handler, and sits
        // East of the table through addRowEditPanel.
        WxWebMenuItemEditorForm ep = new WxWebMenuItemEditorForm(this);

        ep.setTableDataHandler(tm);

        tabUI = new JTableWorkPanel(tm, false, true);
        tabUI.setMainLayoutType(1, 0);
        tabUI.addRowEditPanel("rowedit", ep, "East");
        // BorderLayout replaces the generated GroupLayout of tabView, so the "North", "Center" and
        // "South" constraints below place the title, table and footer.
        tabView.setLayout(new BorderLayout());
        JPanel title = buildTitlePanel();
        JPanel foot = buildFootPanel();
        tabView.add(title, "North");
        tabView.add(tabUI, "Center");
        tabView.add(foot, "South");
        // Starting at 1 leaves column 0 on its default renderer, so column 0 never turns red.
        // Every other column gets its own renderer instance. JXTable would else keep the first
        // colour a renderer gave an unselected cell and give it to every unselected cell after.
        tabUI.getJtable().putClientProperty("useDTCRColorMemoryHack", Boolean.FALSE);
        // Must follow the creation of tabUI because it needs its JTable. The column count comes
        // from the table model.
        for (int i = 1; i < tm.getColumnCount(); i++) {
            tabUI.getJtable().getColumn(i).setCellRenderer(getRender());
        }
        // Rows are added in the iteration order of the model's item map's values. A null model
        // leaves the table empty and modelLoaded false.
        if (model != null) {
            modelLoaded = true;
            tm.addAll(model.getItems().values());
            jtTitle.setText(model.getTitle());
            jtFoot.setText(model.getFoot());
        }
        // The tree is initialised against the application's working flow build and the given node,
        // so the variables it lists belong to that workflow.
        BStudioApp app = BStudioApp.getApp();
        flowVarsTreePane.wfinit(app.getWorkingWfFlowBuild(), wfNode);
        //设环境变量格式
        flowVarsTreePane.setDragModel("${${varName}}");
    }
    /**
     * Created in the constructor, filled in loadModel, and shown only while the toggle button is
     * selected.
     */
    FlowVarsTreePane flowVarsTreePane;

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        up = new javax.swing.JLabel();
        down = new javax.swing.JLabel();
        addLine = new javax.swing.JLabel();
        delLine = new javax.swing.JLabel();
        backBut = new javax.swing.JButton();
        okBut = new javax.swing.JButton();
        vars_jt_button = new javax.swing.JToggleButton();
        tabView = new javax.swing.JPanel();

        up.setText("上移");
        // These 6-pixel widths do not take effect in the toolbar row: its horizontal group pins
        // up, down, addLine and delLine to 15 pixels wide.
        up.setMaximumSize(new java.awt.Dimension(6, 15));
        up.setMinimumSize(new java.awt.Dimension(6, 15));
        up.setPreferredSize(new java.awt.Dimension(6, 15));

        down.setText("下移");
        down.setMaximumSize(new java.awt.Dimension(6, 15));
        down.setMinimumSize(new java.awt.Dimension(6, 15));
        down.setPreferredSize(new java.awt.Dimension(6, 15));

        addLine.setText("+");

        delLine.setText("-");


        backBut.setText("关闭");
        backBut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backButActionPerformed(evt);
            }
        });

        okBut.setText("完成");
        okBut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButActionPerformed(evt);
            }
        });

        vars_jt_button.setText("->属性");
        vars_jt_button.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                vars_jt_buttonActionPerformed(evt);
            }
        });

        // Toolbar row: the toggle on the left, a stretchable gap, then the four 15-pixel icon
        // labels, then Close and Done at their natural widths.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(vars_jt_button)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 271, Short.MAX_VALUE)
                .addComponent(up, javax.swing.GroupLayout.PREFERRED_SIZE, 15, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(down, javax.swing.GroupLayout.PREFERRED_SIZE, 15, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(addLine, javax.swing.GroupLayout.PREFERRED_SIZE, 15, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(delLine, javax.swing.GroupLayout.PREFERRED_SIZE, 15, javax.swing.GroupLayout.PREFERRED_SIZE)

                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(backBut)
                .addGap(14, 14, 14)
                .addComponent(okBut))
        );
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(okBut, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(backBut, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(up, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(vars_jt_button))
                    .addComponent(down, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(addLine, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(delLine, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );

        // Placeholder layout with a preferred height of 261. loadModel swaps it for a BorderLayout
        // before real content is added.
        javax.swing.GroupLayout tabViewLayout = new javax.swing.GroupLayout(tabView);
        tabView.setLayout(tabViewLayout);
        tabViewLayout.setHorizontalGroup(
            tabViewLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        tabViewLayout.setVerticalGroup(
            tabViewLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 261, Short.MAX_VALUE)
        );

        // The toolbar keeps its preferred height at the top, and tabView below it takes all the
        // remaining space.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(tabView, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tabView, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Each time this runs, the model is rebuilt in row order from the current table rows and the
     * two text fields. With zero rows, the field stays null if no model was loaded and OK was never
     * used with rows, and is otherwise rebuilt without items. The dialog is only hidden, so the
     * caller can read getBean() afterwards.
     */
    private void okButActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButActionPerformed
        // 1.直接检查TABLE DATA
        int row = modle().getRowCount();

        if (row > 0 || model != null || modelLoaded) {
            model = new WxAct_WebMenu_Model();
            String msg = "";
            for (int i = 0; i < row; i++) {
                model.addItem((WxWebMenuItem) modle().getBeanByRow(i));
            }
            model.setTitle(jtTitle.getText());
            model.setFoot(jtFoot.getText());
            for (Object key : model.getItems().keySet()) {
                msg += key + ":[" + model.getItems().get(key).toMsgString() + "]";
            }
        }
        // The env var refill runs on any non-null model, including one rebuilt without items when
        // the table is now empty.
        if (model != null) {
            model.refillEnvVars();
        }
        // The dialog is hidden rather than disposed, so this panel and the model it built stay
        // reachable by the caller.
        root.setVisible(false);
    }//GEN-LAST:event_okButActionPerformed

    /**
     * Close hides the dialog without touching model, so getBean() keeps whatever the last OK
     * built, or null if OK never ran.
     */
    private void backButActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_backButActionPerformed
        root.setVisible(false);
    }//GEN-LAST:event_backButActionPerformed

    /**
     * The selected state decides the view: when selected, the button text becomes "->表格" and the
     * variable tree becomes the main view; when deselected, it goes back to "->属性" and null is
     * passed. tabUI must already exist, so this also depends on loadModel.
     */
    private void vars_jt_buttonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_vars_jt_buttonActionPerformed
        if (vars_jt_button.isSelected()) {
            vars_jt_button.setText("->表格");
            tabUI.switchMainViewToComp(flowVarsTreePane);
        } else {
            vars_jt_button.setText("->属性");
            tabUI.switchMainViewToComp(null);
        }

    }//GEN-LAST:event_vars_jt_buttonActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel addLine;
    private javax.swing.JButton backBut;
    private javax.swing.JLabel delLine;
    private javax.swing.JLabel down;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JButton okBut;
    private javax.swing.JPanel tabView;
    private javax.swing.JLabel up;
    private javax.swing.JToggleButton vars_jt_button;
    // End of variables declaration//GEN-END:variables
}
