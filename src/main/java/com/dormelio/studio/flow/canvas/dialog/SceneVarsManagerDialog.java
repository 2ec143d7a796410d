/*
 * Panel that edits the scene variables of one object inside a modal dialog. Call
 * loadObjectProperties first: it sets the dialog title and fills the centre with one
 * IndividualVarsDefinePanel. For a node named "flow" it fills the centre instead with three tabs
 * for scene variables, flow input arguments and flow output arguments. Then call work, which
 * builds the dialog around this panel and blocks until Close or the window frame ends it.
 */
package com.dormelio.studio.flow.canvas.dialog;

import com.dormelio.kernel.BcaSuperBean;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * 情景变量管理器。
 *
 */
public class SceneVarsManagerDialog extends JPanel {

    static Log log = LogFactory.getLog();

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new JPanel();
        closeButton = new JButton();

        setLayout(new BorderLayout());

        closeButton.setText("关闭");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });
        jPanel1.add(closeButton);

        add(jPanel1, BorderLayout.SOUTH);
    }

    /**
     * dlg is created only in work(), so this handler assumes the panel is being shown. It
     * disposes the dialog. DISPOSE_ON_CLOSE applies only when the window itself is closed.
     */
    private void closeButtonActionPerformed(ActionEvent evt) {
        if(SGlobal.debugLogEnable)
            log.debug(dlg.getBounds());
        dlg.dispose();
    }

    public void loadObjectProperties(BcaSuperBean settedObj) {
        if(SGlobal.debugLogEnable)
            log.debug("loadObjectProperties： %s",Toolfunc.toStringX(settedObj));
        // Stored for work, which reads it when building the dialog; without this call the default
        // title stays.
        title = String.format("情景变量管理器：%s %s", settedObj.getObjTypeString(), settedObj.getName());
        // Only node objects can take the tabbed layout; any other bean gets a single editing
        // panel.
        if (!(settedObj instanceof WfNodeRt)) {
            normalSceneVarsPane = new IndividualVarsDefinePanel();
            add(normalSceneVarsPane, BorderLayout.CENTER);
                     
            String s = String.format("情景变量管理器： %s %s", settedObj.getObjTypeString(), settedObj.getName());
            normalSceneVarsPane.wfinit(s, settedObj);
        } else {
            WfNodeRt owner = (WfNodeRt) settedObj;
            // the flow node additionally manages the flow's input and output arguments
            if (owner.getName().equals("flow")) {
                // On this path tabPane holds the content and normalSceneVarsPane stays null.
                tabPane = new JTabbedPane();
                IndividualVarsDefinePanel scenePropTab = new IndividualVarsDefinePanel();
                IndividualVarsDefinePanel inArgsTab = new IndividualVarsDefinePanel();
                IndividualVarsDefinePanel outArgsTab = new IndividualVarsDefinePanel();
                add(tabPane, BorderLayout.CENTER);
                tabPane.add(scenePropTab, "情景变量");
                tabPane.add(inArgsTab, "输入参数");
                tabPane.add(outArgsTab, "输出参数");
                String s = String.format("情景变量管理器： %s %s", settedObj.getObjTypeString(), settedObj.getName());
                scenePropTab.wfinit(s,settedObj);
                // The argument tabs edit the nodes returned by getInArgsNode and getOutArgsNode
                // rather than the flow node itself.
                inArgsTab.wfinit("流程输入参数管理器", settedObj.flowBuild.getInArgsNode());
                outArgsTab.wfinit("流程输出参数管理器", settedObj.flowBuild.getOutArgsNode());
            } else {
                normalSceneVarsPane = new IndividualVarsDefinePanel();
                add(normalSceneVarsPane, BorderLayout.CENTER);
                
                String s = String.format("情景变量管理器： %s %s", settedObj.getObjTypeString(), settedObj.getName());
                normalSceneVarsPane.wfinit(s, settedObj);
            }
        }

    }

    public void wfinit() {
    }

    JDialog dlg = null;
    IndividualVarsDefinePanel normalSceneVarsPane;
    JPanel jPanel1;
    JTabbedPane tabPane;

    /**
     * Default title, kept when loadObjectProperties is never called.
     */
    String title = "情景变量管理器";

    public void work() {
        // A new dialog is built on every call, so the panel can be shown again after an earlier
        // dialog was disposed.
        dlg = new JDialog(BstudioGlobal.getApp().getMainFrame(), title, true);

        dlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dlg.setContentPane(this);
        // Bounds of 712 by 576 come from getCenterBounds.
        dlg.setBounds(BstudioGlobal.getApp().getCenterBounds(712, 576));
        // Modal: returns only after Close disposes the dialog or the frame is closed, and the
        // following dispose then covers both paths.
        dlg.setVisible(true);
        dlg.dispose();
    }

    JButton closeButton;

    public SceneVarsManagerDialog() {
        initComponents();
    }

}
