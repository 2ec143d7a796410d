/*
 * Swing panel that shows and edits three fields of a WfSubjectTemplateReg, the subject template
 * id, its name and its icon path, along with a preview icon. initComponents builds the labels and
 * text fields and lays them out with a GroupLayout inside an inner panel, which sits in the centre
 * of a BorderLayout. rebind attaches a record. The first call creates a CompObjBinder that ties
 * each text field to a property, loads the values and refreshes the preview icon from the icon
 * path. Later calls pass the new record to that same binder, so the bindings are set up only once.
 */
package com.dormelio.studio.top.mmc.act;

import com.dormelio.kernel.po.WfSubjectTemplateReg;
import com.dormelio.pub.gui.util.CompObjBinder;
import com.dormelio.pub.gui.util.I_DataBinderAux;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class BcaMmc_SubjectPanel extends JPanel {

    /**
     * Null until the first rebind call, then reused for every later record.
     */
    CompObjBinder<WfSubjectTemplateReg> binder;

    /** Creates new form BcaMmc_SubjectPanel */
    public BcaMmc_SubjectPanel() {
        initComponents();
    }

    /**
     * Creates all components before building the layout, because the GroupLayout groups refer to
     * them. The binder set up in rebind also expects these fields to be non-null.
     */
    private void initComponents() {

        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        subjTemplIdField = new JTextField();
        jLabel2 = new JLabel();
        subjTemplNameField = new JTextField();
        jLabel3 = new JLabel();
        tempIconFileNameField = new JTextField();
        imgLabel = new JLabel();

        setLayout(new BorderLayout());
        

        jLabel1.setText("主体ID:");

        jLabel2.setText("主体名称:");

        jLabel3.setText("图标文件:");

        // Preview shown until a record is loaded and its own icon path replaces it.
        imgLabel.setIcon(Wftool.getIcon("DefaultSubject.gif", Const.WfIconType.Subject));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Horizontal layout with two rows between container gaps. The first row holds the id label
        // and id field (preferred width 113), then the name label and name field (123). The second
        // row holds the icon label, the path field (239) and the preview image. A trailing gap of
        // at least 46 grows to absorb any extra width.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(subjTemplIdField, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel2)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(subjTemplNameField, GroupLayout.PREFERRED_SIZE, 123, GroupLayout.PREFERRED_SIZE))
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jLabel3)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(tempIconFileNameField, GroupLayout.PREFERRED_SIZE, 239, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(imgLabel)))
                .addContainerGap(46, Short.MAX_VALUE))
        );
        // Vertical layout. The id and name row is aligned on the baseline. Beneath it, the preview
        // image follows a related gap, in parallel with the icon-path row placed 18 pixels down. A
        // bottom gap of at least 232 grows, which keeps the rows pinned to the top.
        jPanel1Layout
                .setVerticalGroup(jPanel1Layout
                        .createParallelGroup(GroupLayout.LEADING)
                        .add(
                                jPanel1Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .add(
                                                jPanel1Layout
                                                        .createParallelGroup(
                                                                GroupLayout.BASELINE)
                                                        .add(jLabel1)
                                                        .add(
                                                                subjTemplIdField,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE)
                                                        .add(jLabel2)
                                                        .add(
                                                                subjTemplNameField,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                GroupLayout.DEFAULT_SIZE,
                                                                GroupLayout.PREFERRED_SIZE))
                                        .add(
                                                jPanel1Layout
                                                        .createParallelGroup(
                                                                GroupLayout.LEADING)
                                                        .add(
                                                                jPanel1Layout
                                                                        .createSequentialGroup()
                                                                        .addPreferredGap(
                                                                                LayoutStyle.RELATED)
                                                                        .add(
                                                                                imgLabel))
                                                        .add(
                                                                jPanel1Layout
                                                                        .createSequentialGroup()
                                                                        .add(
                                                                                18,
                                                                                18,
                                                                                18)
                                                                        .add(
                                                                                jPanel1Layout
                                                                                        .createParallelGroup(
                                                                                                GroupLayout.BASELINE)
                                                                                        .add(
                                                                                                jLabel3)
                                                                                        .add(
                                                                                                tempIconFileNameField,
                                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                                GroupLayout.DEFAULT_SIZE,
                                                                                                GroupLayout.PREFERRED_SIZE))))
                                        .addContainerGap(232, Short.MAX_VALUE)));

        add(jPanel1, BorderLayout.CENTER);
    }

    /**
     * The property names given to bind are strings that must match property names on
     * WfSubjectTemplateReg. On later calls, the fields keep their existing bindings and only the
     * record changes.
     */
    public void rebind(WfSubjectTemplateReg wfSubjectTemplateReg) {
        if (binder == null) {
            binder = new CompObjBinder<WfSubjectTemplateReg>(
                    wfSubjectTemplateReg);
            binder.bind("subjectTemplateId",subjTemplIdField);
            binder.bind("subjectTemplateName",subjTemplNameField);
            binder.bind("tempIconPath",tempIconFileNameField);

            // The loaderAux hook lets the binder update the preview from the record's
            // tempIconPath, using the Subject icon type. isSavable reports that the record may
            // always be saved.
            I_DataBinderAux<WfSubjectTemplateReg> aux = new I_DataBinderAux<WfSubjectTemplateReg>() {
                public boolean isSavable() {
                    return true;
                }

                public void saverAux(WfSubjectTemplateReg t) {

                }

                public void loaderAux(WfSubjectTemplateReg t) {
                    imgLabel.setIcon(Wftool.getIcon(t.getTempIconPath(),
                            Const.WfIconType.Subject));

                }
            };

            binder.setDataBinderAux(aux);
            // On the first bind, this copies the record's values into the three text fields.
            binder.loadAll();
        } else {
            binder.rebind(wfSubjectTemplateReg, true);
        }
    }

    JLabel imgLabel;

    JLabel jLabel1;

    JLabel jLabel2;

    JLabel jLabel3;

    JPanel jPanel1;

    JTextField subjTemplIdField;

    JTextField subjTemplNameField;

    JTextField tempIconFileNameField;

}
