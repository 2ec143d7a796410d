/*
 * Swing panel that edits one TransferBean for a table row. rebind copies the bean's two type
 * names, two name patterns and expression into the widgets, or blanks them when given null. Apply
 * runs updateBean, which writes the widget values back into that same bean object and hands it,
 * with its row number, to the I_JTableDataHandler set by setTableDataHandler. Cancel re-runs
 * rebind with the stored row and bean, discarding unapplied edits. The editable type boxes are
 * seeded by wfinit, and a popup on the expression pane appends sample expressions.
 */
package com.dormelio.agent.dagent.de.fb.etl.wiz.transferWiz;

import com.dormelio.pub.gui.jtablex.I_JTableDataHandler;
import com.dormelio.pub.gui.jtablex.I_TableRowGuiBinder;
import com.dormelio.pub.tools.Uitool;

/**
 * 转换表达式编辑form
 * 
 */
public class EtlWiz_TransferUnitForm extends javax.swing.JPanel implements I_TableRowGuiBinder<TransferBean> {

    /**
     * initComponents must run before wfinit, because wfinit adds items to combo boxes that
     * initComponents creates.
     */
    public EtlWiz_TransferUnitForm() {
        initComponents();
        wfinit();
    }

    /**
     * 初始化
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Every widget is created before any is configured, since the listeners and the layout
        // below reach them through these fields.
        popOnExpress = new javax.swing.JPopupMenu();
        miExpress = new javax.swing.JMenuItem();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        sJavaTypeBox = new javax.swing.JComboBox<>();
        dJavaTypeBox = new javax.swing.JComboBox<>();
        jLabel3 = new javax.swing.JLabel();
        sPatternField = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        dPatternField = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        expressField = new javax.swing.JTextPane();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // The single popup item calls miExpressActionPerformed, which appends sample expressions
        // to the expression pane.
        miExpress.setText("demo");
        miExpress.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miExpressActionPerformed(evt);
            }
        });
        popOnExpress.add(miExpress);

        jLabel1.setText("源java类型:");

        jLabel2.setText("目标java类型:");

        // Editable, so a type name outside the seeded list can be typed in. It also lets rebind
        // show a stored type that wfinit never added, because an editable JComboBox accepts any
        // selected item.
        sJavaTypeBox.setEditable(true);

        dJavaTypeBox.setEditable(true);

        jLabel3.setText("源字段名模型:");

        jLabel4.setText("目标字段名模型:");

        jLabel5.setText("转换表达式:");

        // The popup opens only from the expression pane, on the platform's popup trigger.
        expressField.setComponentPopupMenu(popOnExpress);
        jScrollPane1.setViewportView(expressField);

        // Apply is the only path that moves widget values into the bound bean, through updateBean.
        okButton.setText("应用");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        // Cancel reloads the bound bean into the widgets, so anything typed since the last Apply
        // is lost.
        cancelButton.setText("取消");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        // GroupLayout manages this panel, and each component must appear in both the horizontal
        // and the vertical group, or GroupLayout rejects the layout.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, the label rows and the expression pane share one column between container
        // gaps. The two type boxes stay fixed at 181 pixels, while the pattern fields (preferred
        // 171) and the expression pane (preferred 265) stretch with the panel. jLabel3 and jLabel4
        // share a sub-column, so both pattern fields start at the same x. The buttons form a
        // separate row after fixed gaps of 52 and 56.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(
                                layout.createSequentialGroup()
                                        .addGroup(
                                                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addGroup(
                                                                layout.createSequentialGroup()
                                                                        .addContainerGap()
                                                                        .addGroup(
                                                                                layout.createParallelGroup(
                                                                                        javax.swing.GroupLayout.Alignment.TRAILING)
                                                                                        .addComponent(
                                                                                                jScrollPane1,
                                                                                                javax.swing.GroupLayout.Alignment.LEADING,
                                                                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                                                265, Short.MAX_VALUE)
                                                                                        .addGroup(
                                                                                                javax.swing.GroupLayout.Alignment.LEADING,
                                                                                                layout.createSequentialGroup()
                                                                                                        .addComponent(
                                                                                                                jLabel1)
                                                                                                        .addGap(18, 18,
                                                                                                                18)
                                                                                                        .addComponent(
                                                                                                                sJavaTypeBox,
                                                                                                                javax.swing.GroupLayout.PREFERRED_SIZE,
                                                                                                                181,
                                                                                                                javax.swing.GroupLayout.PREFERRED_SIZE))
                                                                                        .addGroup(
                                                                                                javax.swing.GroupLayout.Alignment.LEADING,
                                                                                                layout.createSequentialGroup()
                                                                                                        .addComponent(
                                                                                                                jLabel2)
                                                                                                        .addPreferredGap(
                                                                                                                javax.swing.LayoutStyle.ComponentPlacement.RELATED,
                                                                                                                6,
                                                                                                                Short.MAX_VALUE)
                                                                                                        .addComponent(
                                                                                                                dJavaTypeBox,
                                                                                                                javax.swing.GroupLayout.PREFERRED_SIZE,
                                                                                                                181,
                                                                                                                javax.swing.GroupLayout.PREFERRED_SIZE))
                                                                                        .addComponent(
                                                                                                jLabel5,
                                                                                                javax.swing.GroupLayout.Alignment.LEADING)
                                                                                        .addGroup(
                                                                                                javax.swing.GroupLayout.Alignment.LEADING,
                                                                                                layout.createSequentialGroup()
                                                                                                        .addGroup(
                                                                                                                layout.createParallelGroup(
                                                                                                                        javax.swing.GroupLayout.Alignment.LEADING)
                                                                                                                        .addComponent(
                                                                                                                                jLabel4)
                                                                                                                        .addComponent(
                                                                                                                                jLabel3))
                                                                                                        .addPreferredGap(
                                                                                                                javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                                                        .addGroup(
                                                                                                                layout.createParallelGroup(
                                                                                                                        javax.swing.GroupLayout.Alignment.LEADING)
                                                                                                                        .addComponent(
                                                                                                                                sPatternField,
                                                                                                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                                                                                171,
                                                                                                                                Short.MAX_VALUE)
                                                                                                                        .addComponent(
                                                                                                                                dPatternField,
                                                                                                                                javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                                                                                171,
                                                                                                                                Short.MAX_VALUE)))))
                                                        .addGroup(
                                                                layout.createSequentialGroup()
                                                                        .addGap(52, 52, 52)
                                                                        .addComponent(okButton)
                                                                        .addGap(56, 56, 56)
                                                                        .addComponent(cancelButton)))
                                        .addContainerGap()));
        // Vertically, four label-and-widget rows stack with related gaps, each label
        // baseline-aligned with its widget. Then come the expression label and pane, and finally
        // the button row. The pane (preferred 110) is the only component given a Short.MAX_VALUE
        // maximum, so it takes any extra height.
        layout.setVerticalGroup(layout
                .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(
                        layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(
                                        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                .addComponent(jLabel1)
                                                .addComponent(sJavaTypeBox, javax.swing.GroupLayout.PREFERRED_SIZE,
                                                        javax.swing.GroupLayout.DEFAULT_SIZE,
                                                        javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(
                                        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                .addComponent(jLabel2)
                                                .addComponent(dJavaTypeBox, javax.swing.GroupLayout.PREFERRED_SIZE,
                                                        javax.swing.GroupLayout.DEFAULT_SIZE,
                                                        javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(
                                        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                .addComponent(jLabel3)
                                                .addComponent(sPatternField, javax.swing.GroupLayout.PREFERRED_SIZE,
                                                        javax.swing.GroupLayout.DEFAULT_SIZE,
                                                        javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(
                                        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                .addComponent(jLabel4)
                                                .addComponent(dPatternField, javax.swing.GroupLayout.PREFERRED_SIZE,
                                                        javax.swing.GroupLayout.DEFAULT_SIZE,
                                                        javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel5)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(
                                        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                .addComponent(okButton)
                                                .addComponent(cancelButton)).addContainerGap()));
    }

    /**
     * Appends to whatever the pane already holds and never replaces it, so each click adds the
     * samples again. ${field} is the Velocity reference that TransferBean.getRuntimeExpress fills
     * with the mapping's varName. For example, with varName age, Numtool.parseInt(${field}, 0)
     * becomes Numtool.parseInt(age, 0).
     */
    private void miExpressActionPerformed(java.awt.event.ActionEvent evt) {
        String s = "express demo:";
        // String.format gets no arguments here. These texts contain no %, so they pass through
        // unchanged, but a sample containing % would be read as a format specifier.
        s += String.format("Ziptool.zipStringToByteArray(${field})\n");
        s += String.format("Ziptool.unzipByteArrayToString(${field})\n");
        s += String.format("Numtool.parseInt(${field}, 0)\n");
        s += String.format("Numtool.parseFloat(${field}, 0f)\n");
        expressField.setText(expressField.getText() + s);
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        updateBean();
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        rebind(bindingRow, bindingBean);
    }

    /**
     * Row number last given to rebind and handed back to the data handler on save. It stays 0
     * until the first rebind.
     */
    int bindingRow = 0;
    /**
     * Bean the widgets currently show. Null means nothing is bound, in which case updateBean
     * writes nothing and returns null.
     */
    TransferBean bindingBean = null;
    I_JTableDataHandler h;
    /**
     * Target of updateBean's saveBean call. It is set only through setTableDataHandler, which must
     * happen before Apply is used with a bound bean.
     */
    I_JTableDataHandler dataHandler;

    /**
     * Row and bean are stored before anything else, so Cancel and updateBean act on this pair even
     * when the bean is null.
     */
    @Override
    public void rebind(int rowNo, TransferBean e) {
        bindingBean = e;
        bindingRow = rowNo;

        // The null case blanks the widgets and returns before any getter is called on e.
        if (bindingBean == null) {
            Uitool.setAllChildTextPaneValue(this, ""); // 重要：如果不刷新显示, 可能修改污染旧数据
            Uitool.setAllChildrenComboBoxValue(this, "");
            return;
        }

        // The bean instance itself is kept, not a copy, so updateBean later writes into the very
        // object passed here.
        sJavaTypeBox.setSelectedItem(e.getSType());
        dJavaTypeBox.setSelectedItem(e.getDType());
        sPatternField.setText(e.getSPattern());
        dPatternField.setText(e.getDPattern());
        expressField.setText(e.getExpress());
    }

    /**
     * Row last given to rebind, or 0 before any call.
     */
    public int getBindingRow() {
        return bindingRow;
    }

    @Override
    public TransferBean getBindingBean() {
        return bindingBean;
    }

    /**
     * Does nothing: every field stays editable whatever b is.
     */
    public void setPkFieldsEditable(boolean b) {
    }

    /**
     * Must be called before Apply is pressed with a bound bean, because updateBean calls saveBean
     * on this handler.
     */
    public void setTableDataHandler(I_JTableDataHandler h) {
        dataHandler = h;
    }

    /**
     * Copies both combo selections, both pattern fields and the expression into the bound bean. It
     * then asks the handler to save the bean at the bound row and returns the same instance.
     */
    @Override
    public TransferBean updateBean() {
        // With no bean bound, neither the bean nor the handler is touched.
        if (bindingBean == null) {
            return null;
        }
        // toString turns the editable box's selection, whether picked or typed, into the stored
        // type name.
        bindingBean.setSType(sJavaTypeBox.getSelectedItem().toString());
        bindingBean.setDType(dJavaTypeBox.getSelectedItem().toString());
        bindingBean.setSPattern(sPatternField.getText());
        bindingBean.setDPattern(dPatternField.getText());
        bindingBean.setExpress(expressField.getText());
        // The save runs after all five setters, so the handler always receives the complete edit.
        dataHandler.saveBean(bindingRow, bindingBean);
        return bindingBean;
    }

    public boolean isSaveEnable() {
        return true;
    }

    /**
     * 初始化
     */
    private void wfinit() {
        // Both boxes get the same six entries in this order. Because each model starts empty, the
        // first entry, int, becomes each box's initial selection.
        String[] knownDataTypes = { "int", "java.lang.String", "byte[]", "long", "float", "double", };
        for (String s : knownDataTypes) {
            sJavaTypeBox.addItem(s);
            dJavaTypeBox.addItem(s);
        }
    }

    // Variables declaration
    private javax.swing.JButton cancelButton;
    /**
     * Raw JComboBox, so getSelectedItem returns Object, which updateBean converts with toString.
     */
    private javax.swing.JComboBox dJavaTypeBox;
    private javax.swing.JTextField dPatternField;
    /**
     * Holds the Velocity expression text, either typed directly or extended by the popup samples.
     */
    private javax.swing.JTextPane expressField;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JMenuItem miExpress;
    private javax.swing.JButton okButton;
    private javax.swing.JPopupMenu popOnExpress;
    private javax.swing.JComboBox sJavaTypeBox;
    private javax.swing.JTextField sPatternField;
    // End of variables declaration

}
