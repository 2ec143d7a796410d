/*
 * Lets the user design one workflow node whose settings are a TdAct_Proc_Model kept on the node as
 * zipped JAXB bytes. setEnv keeps the node. designNode then loads the model from the node, shows
 * this panel in a modal dialog, and writes the model back through saveProperties only when
 * exitButton is Ok after the dialog closes.
 */
package com.dormelio.agent.dagent.td.design;

import com.dormelio.agent.dagent.fb.ProcParasTableModel;
import com.dormelio.agent.dagent.td.model.TdAct_Proc_Model;
import com.dormelio.bstudio.action.I_NodeDesigner;
import com.dormelio.db.meta.unit.Meta_Procedure;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class TdAct_Proc_DesignForm extends JPanel implements I_NodeDesigner {

    public static final Log log = LogFactory.getLog();

    public static final Font defFont = new Font("宋体", Font.PLAIN, 12);

    StringBuffer errInfo = new StringBuffer();
    /**
     * Its main frame owns the dialog that designNode opens.
     */
    final AbstractStudioApp app = AbstractStudioApp.getApp();
    WfNodeRt wfNode;
    private TdAct_Proc_Model model;
    Meta_Procedure selectedProcedure = null;
    final ProcParasTableModel bindingsTableModel = new ProcParasTableModel();

    /** Creates new form TdAct_Proc_DesignForm */
    public TdAct_Proc_DesignForm() {
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        setLayout(new BorderLayout());

    }

    @Override
    public void setEnv(AbstractStudioApp app, WfNodeRt wfNode, Map<String, String> envProps) {
        this.wfNode = wfNode;
    }

    @Override
    public boolean onInit(StringBuffer errInfo) {
        return true;
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Starts as Cancel and is what designNode returns; saveProperties runs only when it is Ok once
     * the dialog has closed.
     */
    Const.DialogButton exitButton = Const.DialogButton.Cancel;
    JDialog dlg;

    @Override
    public Const.DialogButton designNode(Rectangle r, StringBuffer errInfo) {
        // Reads wfNode, so setEnv must have been called before this.
        String title = String.format("设计 表数据:执行存储过程并绑定结果集 节点：<%s.%s>", wfNode.getSubjectName(), wfNode.getNodeName());
        dlg = new JDialog(app.getMainFrame(), title, true);
        dlg.setBounds(r);
        dlg.setContentPane(this);
        loadProperties();
        // The dialog is modal, so this call blocks until it is hidden; loadProperties ran first so
        // the model is ready while the panel shows.
        dlg.setVisible(true);
        dlg.dispose();
        if (exitButton == Const.DialogButton.Ok) {
            saveProperties();
        }
        return exitButton;
    }

    /**
     * Null or empty bytes leave model unchanged, and a still-null model is replaced by a fresh
     * one, so model is never null after this; on a repeat call with no bytes the model from the
     * earlier call is kept.
     */
    private void loadProperties() {
        byte[] bytes = wfNode.getPojo().getJaxbText();
        if (bytes != null && bytes.length != 0) {
            Jaxbtool t = Jaxbtool.getJaxbtool(TdAct_Proc_Model.class.getPackage().getName());
            model = (TdAct_Proc_Model) t.unzipUnmarshal(bytes);
        }
        if (model == null) {
            model = new TdAct_Proc_Model();
        }
    }

    private void saveProperties() {
        // Builds the JAXB context from the model's package, the same package loadProperties uses
        // to read the bytes back.
        Jaxbtool t = Jaxbtool.getJaxbtool(model.getClass().getPackage().getName());
        byte[] bytes = t.zipMarshal(model);
        dlg.setVisible(false);
        wfNode.getPojo().setJaxbText(bytes);
    }
}
