/*
 * Shows one workflow subject as a collapsible task pane whose body lists the subject template's
 * non-abstract activities as draggable icons, and fills that list only while icons are switched
 * on. A class-wide reference to the last expanded pane lets setExpanded collapse the previously
 * open pane when another one opens. A right-click popup offers rename, delete, scene variables,
 * design through a plugin, and properties; each acts on the app's working flow build and then
 * updates the shared property manager. A click on the pane loads the subject into the property
 * manager and syncs the activity icons with the current expanded state.
 */
package com.dormelio.studio.pub.ui;

import com.dormelio.bstudio.action.I_SubjectDesigner;
import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.pif.I_Validatable;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.flow.canvas.FlowCanvas;
import com.dormelio.studio.flow.canvas.dialog.SceneVarsManagerDialog;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.jdesktop.swingx.JXTaskPane;

public class SubjectCollapsiblePane extends JXTaskPane {

    static Log log = LogFactory.getLog();
    /**
     * Shared by all instances: setExpanded records a pane here when it expands and sets it to null
     * whenever any pane collapses.
     */
    static SubjectCollapsiblePane lastExpandedPane = null;
    final BStudioApp app = BstudioGlobal.getApp();
    /**
     * Handed to renameSubject to gather error text; the same buffer is reused by every rename done
     * from this pane.
     */
    final StringBuffer errInfo = new StringBuffer();
    private final WfSubjectRt subject;
    /**
     * Tracks whether actsPane currently holds the activity icons, so setActIconsVisible can return
     * early when asked for the state it already has.
     */
    boolean actIconsVisible = false;

    public SubjectCollapsiblePane(WfSubjectRt wfSubject) {
        // initComponents runs before subject is assigned; it only builds widgets and registers
        // handlers, and those handlers read subject later, when events arrive.
        initComponents();
        setLayout(new FlowLayout(FlowLayout.LEFT));
        subject = wfSubject;
        setTitle(subject.getSubjectName());
        setIcon(subject.getIcon());
    }

    /**
     * Creates every menu item and actsPane, so it must run before any handler or
     * setActIconsVisible uses them.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        popupMenu = new JPopupMenu();
        miCut = new JMenuItem();
        miCopy = new JMenuItem();
        miPaste = new JMenuItem();
        miRename = new JMenuItem();
        miDelete = new JMenuItem();
        jSeparator1 = new JSeparator();
        miSceneVars = new JMenuItem();
        miDesign = new JMenuItem();
        jSeparator2 = new JSeparator();
        miProperty = new JMenuItem();
        jScrollPane1 = new JScrollPane();
        actsPane = new JPanel();

        popupMenu.setName("popupMenu");
        popupMenu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuCanceled(PopupMenuEvent evt) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
            }

            // Design is enabled or disabled each time the menu opens, because the template's
            // design plugin name is checked at that moment rather than once at construction.
            public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
                popupMenuPopupMenuWillBecomeVisible(evt);
            }
        });

        // Cut, copy and paste are added disabled and get no listener, so they are only shown.
        miCut.setText("剪切");
        miCut.setEnabled(false);
        miCut.setName("miCut");
        popupMenu.add(miCut);

        miCopy.setText("复制");
        miCopy.setEnabled(false);
        miCopy.setName("miCopy");
        popupMenu.add(miCopy);

        miPaste.setText("粘贴");
        miPaste.setEnabled(false);
        miPaste.setName("miPaste");
        popupMenu.add(miPaste);

        miRename.setText("重命名");
        miRename.setName("miRename");
        miRename.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                miRenameActionPerformed(evt);
            }
        });

        popupMenu.add(miRename);

        miDelete.setText("删除");
        miDelete.setName("miDelete");
        miDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                miDeleteActionPerformed(evt);
            }
        });

        popupMenu.add(miDelete);

        jSeparator1.setName("jSeparator1");
        popupMenu.add(jSeparator1);

        // Unlike the other items, this label comes from a resource bundle; getBundle throws
        // MissingResourceException if the bundle is absent, which aborts construction of the pane.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/dormelio/studio/pub/ui/Bundle"); // NOI18N
        miSceneVars.setText(bundle.getString("SubjectCollapsiblePane.miSceneVars.text")); // NOI18N
        miSceneVars.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                miSceneVarsActionPerformed(evt);
            }
        });
        popupMenu.add(miSceneVars);

        miDesign.setText("设计");
        miDesign.setName("miDesign");
        miDesign.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                miDesignActionPerformed(evt);
            }
        });

        popupMenu.add(miDesign);
        popupMenu.add(jSeparator2);

        miProperty.setText("属性");
        miProperty.setName("miProperty");
        miProperty.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                miPropertyActionPerformed(evt);
            }
        });

        popupMenu.add(miProperty);

        // setComponentPopupMenu lets Swing open the menu on the platform's popup trigger without a
        // mouse handler of its own.
        setComponentPopupMenu(popupMenu);
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                formMouseClicked(evt);
            }
        });

        jScrollPane1.setViewportView(actsPane);

        // The content pane holds only the scroll pane, at a fixed preferred size of 426 by 85
        // pixels; actsPane grows inside it and scrolls.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 426, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
        );
    }//GEN-END:initComponents

    /**
     * Reads the expanded state as it stands when the click is handled and matches the icons to it;
     * a repeated click in the same state changes nothing.
     */
    private void formMouseClicked(MouseEvent evt) {
        refreshPropertyPane();
        setActIconsVisible(isExpanded());
    }

    /**
     * Order is: refuse the sys subject, confirm with the user, delete each child node from every
     * canvas that holds it, remove the subject from the flow build, then take this pane out of its
     * parent.
     */
    private void miDeleteActionPerformed(ActionEvent evt) {
        WfFlowBuildRt fb = app.getWorkingWfFlowBuild();
        if (fb == null || subject == null) {
            if (SGlobal.debugLogEnable) {
                log.debug("fb or subject is null, delete subject action failure.");
            }
            return;
        }
        if ("sys".equals(subject.getName())) {
            Wftool.messageDialog(false, "sys主体不可以删除.");
            return;
        }
        StringBuffer sb = new StringBuffer();
        List<WfNodeRt> nodes = fb.getSubjectChildren(subject);
        for (WfNodeRt n : nodes) {
            sb.append(n.getNodeName()).append(", ");
        }
        // The value 2 given to reduceLength is the length of the ", " separator that the loop
        // appends after every name, including the last.
        Stringtool.reduceLength(sb, 2);
        String s;
        // With no children the prompt only names the subject; otherwise it also lists the nodes
        // that will be deleted with it.
        if (nodes.isEmpty()) {
            s = String.format("删除主体<%s>。\n继续吗？", subject.getSubjectName());
        } else {
            s = String.format("主体<%s>的子节点：%s将一起被删除。\n继续吗？", subject.getSubjectName(), sb.toString());
        }
        boolean b = Wftool.confirmDialog("小心", s);
        if (!b) {
            return;
        }

        // remove the subject's nodes from every canvas that shows them
        for (WfNodeRt n : nodes) {
            // A node may be shown on several canvases; each canvas holding a cell under the node's
            // id deletes the node itself.
            for (FlowCanvas canvas : BstudioGlobal.getFlowWorkSheet().getFlowCanvases().values()) {
                if (canvas.getModel().getNodeCells().containsKey(n.getNodeId())) {
                    canvas.getModel().deleteWfNode(n);
                }
            }
        }
        // after the canvases: deleteWfNode finds the edges through the nodes' connections
        fb.removeWfSubject(subject.getSubjectName());
        // The parent is cast to JPanel before this pane is removed, and updateUI on it refreshes
        // the container that is left; a parent of another type would throw ClassCastException
        // here.
        JPanel c = (JPanel) this.getParent();
        this.getParent().remove(this);
        c.updateUI();
    }

    private void miDesignActionPerformed(ActionEvent evt) {
        // The assert runs only with assertions enabled; in normal use the popup listener has
        // already disabled this item when the template or plugin name is missing.
        assert subject.subjectTemplate != null
                && !Stringtool.isStringEmpty(subject.subjectTemplate.getDesignPlugin());
        String pluginName = subject.subjectTemplate.getDesignPlugin();
        StringBuffer info = new StringBuffer();
        // The class pool creates the plugin by class name; a null result means creation failed,
        // and info then holds the reason shown to the user.
        Object o = app.getClassPool().getNewInstance(pluginName, info, log);
        if (o == null) {
            Wftool.messageDialog(false, "设计失败: " + info);
            return;
        } else if (!(o instanceof I_SubjectDesigner)) {
            Wftool.messageDialogFmt(false,
                    "设计失败: 类<%s>没有实现接口<%s>",
                    pluginName, I_SubjectDesigner.class.getName());
            return;
        }

        I_SubjectDesigner plugin = (I_SubjectDesigner) o;
        // A failed load stops here, so neither work nor close is called.
        boolean b = plugin.load(subject);
        if (!b) {
            return;
        }
        Const.DialogButton btn = plugin.work();
        // Only the Ok button saves; close runs after any button that work returns.
        if (Const.DialogButton.Ok == btn) {
            plugin.save();
        }
        plugin.close();
    }

    private void miPropertyActionPerformed(ActionEvent evt) {
        refreshPropertyPane();
    }

    private void miRenameActionPerformed(ActionEvent evt) {
        final WfFlowBuildRt fvb = app.getWorkingWfFlowBuild();
        if (fvb == null || subject == null) {
            Wftool.messageDialog("错误", JOptionPane.ERROR_MESSAGE,
                    "fb or subject is null, rename subject action failure.");
            return;
        }
        I_Validatable validate = new I_Validatable() {
            // Called by the input dialog with the try count; the hint asking for another name is
            // left out on the last try, when times equals maxTryTimes.
            public boolean validate(Object obj, int maxTryTimes, int times,
                    Object... args) {
                assert obj != null;
                try {
                    if (!fvb.isNameOccupied(obj.toString())) {
                        return true;
                    } else {
                        Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE,
                                "名称<%s>已被占用。%s",
                                obj.toString(),
                                maxTryTimes == times ? "" : "请换一个名称。");
                        return false;
                    }
                } catch (Exception ex) {
                    log.error(ex.toString());
                    return false;
                }
            }
        };//end of IValidatable
        if ("sys".equals(subject.getName())) {
            Wftool.messageDialog(false, "sys主体不可以改名.");
            return;
        }
        String newSubjName = Wftool.inputDialog("输入", JOptionPane.QUESTION_MESSAGE,
                subject.getName(), validate, 1, "请输入新名称:");
        // Empty input, or a name equal to the current one, ends the rename with nothing changed.
        if (Stringtool.isStringEmpty(newSubjName) || newSubjName.equals(subject.getName())) {
            return;
        }
        fvb.renameSubject(subject, newSubjName, errInfo);
        // After the flow build renames the subject, the title follows the new name, and the
        // template's msgOnRename is shown when it is set and non-empty.
        this.setTitle(newSubjName);
        if (subject.subjectTemplate != null
                && subject.subjectTemplate.msgOnRename != null
                && !subject.subjectTemplate.msgOnRename.isEmpty()) {
            Wftool.messageDialog(true, subject.subjectTemplate.msgOnRename);
        }
        this.repaint();
        // Reloads the property pane so it shows the renamed subject.
        BstudioGlobal.getPropertyManager().reloadProperties();
    }

    private void popupMenuPopupMenuWillBecomeVisible(PopupMenuEvent evt) {
        boolean designable = subject.subjectTemplate != null
                && !Stringtool.isStringEmpty(subject.subjectTemplate.getDesignPlugin());
        miDesign.setEnabled(designable);
    }

    private void miSceneVarsActionPerformed(ActionEvent evt) {
        app.getWorkingWfFlowBuild();
        SceneVarsManagerDialog custPropDialog = new SceneVarsManagerDialog();
        custPropDialog.wfinit();
        custPropDialog.loadObjectProperties(subject);
        // Once work returns, the subject is loaded again into the property manager so the edited
        // scene variables show there.
        custPropDialog.work();
        BstudioGlobal.getPropertyManager().loadPropAndMethod(subject);
    }

    private void refreshPropertyPane() {
        WfFlowBuildRt fb = app.getWorkingWfFlowBuild();
        // With no working flow build there is nothing to show, so the property pane is cleared
        // instead.
        if (fb == null) {
            BstudioGlobal.getPropertyManager().clear();
            return;
        }
        BstudioGlobal.getPropertyManager().loadPropAndMethod(subject);
    }

    /**
     * Returns true only when the state actually changes. Showing adds one WfActImage per
     * non-abstract activity of the template; a subject without a template gets no icons but is
     * still marked visible. Hiding removes all icons.
     */
    public boolean setActIconsVisible(boolean visible) {

        if (actIconsVisible == visible) {
            return false;
        }

        actIconsVisible = visible;
        if (visible) {
            if (subject.subjectTemplate != null) {
                for (WfActRegRt act : subject.subjectTemplate.activities.values()) {
                    if (act.getActReg().isAbstractFlag()) {
                        continue;
                    }
                    WfActImage actIcon = new WfActImage(subject, act);
                    actsPane.add(actIcon);
                }
            }
        } else {
            actsPane.removeAll();
        }
        // Re-applies the look and feel to the icons just added or the emptied panel and has the
        // panel laid out and repainted again.
        SwingUtilities.updateComponentTreeUI(actsPane);
        return true;
    }

    // only one subject pane stays expanded at a time
    @Override
    public void setExpanded(boolean expanded) {
        // Collapsing any pane sets lastExpandedPane to null. Expanding first collapses the
        // previous pane, whose nested call sets the field to null, and then records this pane.
        super.setExpanded(expanded);
        if (!expanded) {
            lastExpandedPane = null;
            return;
        }
        assert lastExpandedPane != this;
        if (lastExpandedPane != null) {
            lastExpandedPane.setExpanded(false);
        }
        lastExpandedPane = this;
    }
    /**
     * All the widgets below are created only in initComponents.
     */
    private JPanel actsPane;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JMenuItem miCopy;
    private JMenuItem miCut;
    private JMenuItem miDelete;
    private JMenuItem miDesign;
    private JMenuItem miPaste;
    private JMenuItem miProperty;
    private JMenuItem miRename;
    private JMenuItem miSceneVars;
    private JPopupMenu popupMenu;
    // End of variables declaration//GEN-END:variables
}
