/*
 * A modal Swing panel for studio settings: it reloads the local configuration, reloads the code
 * template pool and can also ask every registered process to reload its templates over RMI, and it
 * edits and saves the paths of an external editor and compare tool. work() puts the panel into the
 * dialog created with the instance, sizes it, fills the two tool fields from the studio config,
 * then blocks until the close button hides the dialog. initComponents wires each button, popup
 * item and the shown event to a private handler. Because app and dialog are field initializers,
 * AbstractStudioApp.getApp() must already return an app with a main frame when the panel is
 * constructed.
 */
package com.dormelio.studio.act.tools;

import com.dormelio.api.local.WfProcessRegApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.WfProcessBean;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Nettool;
import com.dormelio.pub.tools.Ostool;
import com.dormelio.pub.tools.Systool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.templ.pool.CodeTemplatePool;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.templ.pub.I_StudioConfig;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.rmi.Naming;
import java.rmi.Remote;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import org.apache.commons.configuration.ConfigurationException;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class StudioConfigForm extends JPanel {

    public static Log log = LogFactory.getLog();

    public StudioConfigForm() {
        initComponents();
    }

    /**
     * 通过RMI让指定进程重新装入模板
     */
    private Ret reloadProcessTemplates(WfProcessBean p) {
        // The RMI URL is built from the process's ip, port and bound name as recorded in its
        // WfProcessBean.
        String url = Nettool.getRmiUrl(p.getIp(), p.getRmiPort(), p.getRmiName());
        try {
            if (SGlobal.debugLogEnable) {
                log.debug("Naming.lookup(%s)....", url);
            }
            // Any failure in the lookup or the remote call is caught below and turned into a
            // failure Ret carrying the exception text, so the caller's loop goes on to the next
            // process.
            Remote r = Naming.lookup(url);
            assert (r != null);
            // The lookup can return an object bound under the name that is not an I_WfRemote; that
            // case is reported as a failure instead of failing the cast.
            if (!(r instanceof I_WfRemote)) {
                return Ret.getFailureRet("远程对象<%s>不是<%s>的实例,不能 reloadTemplates.", url, I_WfRemote.class.getName());
            }

            I_WfRemote wfr = (I_WfRemote) r;
            SRDU rdu = wfr.reloadTemplates();
            return Ret.getSuccessRet("reloadTemplates <%s> : %s", url, rdu.toString());
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            return Ret.getFailureRet(ex.toString());
        }
    }

    /**
     * The server step runs only if the local pool reload succeeded, the checkbox is ticked and the
     * user confirms. A failed local reload ends with the failure dialog alone.
     */
    private void reloadTemplatePoolButtonActionPerformed(ActionEvent evt) {
        Ret ret = CodeTemplatePool.reloadTemplatePool();
        boolean b;
        StringBuilder sbSuccess;
        StringBuilder sbFailure;

        if (ret.isRetSuccess()) {
            Wftool.messageDialog("装入成功", 1, "bstudio:模板装入成功");
            if (reloadServerTemplateCheck.isSelected()) {
                b = Wftool.confirmDialog("确认提示", "BCA核心服务需要使用模板库。只有在非装不可的情况下才重装服务器的模板库。\n" + "确认要重装吗?");
                if (!b) {
                    return;
                }

                WfProcessRegApi baseApi = AbstractStudioApp.getApp().getWfBaseClientApi();
                // The code checks ret after this call rather than the returned map, so a failed
                // process listing ends the handler with no dialog.
                Map<Integer, WfProcessBean> processes = baseApi.getAllProcesses(ret);
                if (!ret.isRetSuccess()) {
                    return;
                }

                sbSuccess = new StringBuilder();
                sbFailure = new StringBuilder();
                // ret is reused for each process, and each result is sorted into the success or
                // the failure text. For example, with three processes where one is unreachable,
                // two lines go to sbSuccess and one to sbFailure.
                for (WfProcessBean p : processes.values()) {
                    ret = reloadProcessTemplates(p);
                    if (ret.isRetSuccess()) {
                        sbSuccess.append(ret.getInfo()).append('\n');
                    } else {
                        sbFailure.append(ret.getInfo()).append('\n');
                    }
                }
                // The dialog counts as success only when no process failed; with no registered
                // processes both texts are empty and it still shows as success.
                Wftool.messageDialog(sbFailure.length() == 0, "成功信息:\n" + sbSuccess.toString() + "\n\n失败信息:\n" + sbFailure.toString());

            }// reloadServerTemplateCheck.isSelected()
        } else {
            Wftool.messageDialog("装入失败", 0, "bstudio:模板装入失败，请查看日志。");
        }
    }

    /**
     * The component fields are protected and are created in initComponents before any handler can
     * run.
     */
    protected JButton closeButton;
    protected JButton reloadConfigButton;
    protected JButton reloadTemplatePoolButton;
    protected JCheckBox reloadServerTemplateCheck;
    protected JLabel jLabel1;
    protected JLabel jLabel2;
    protected JPanel jPanel1;
    protected JPanel jPanel2;
    protected JPopupMenu popExplorer;
    protected JMenuItem miOpenExplorer;
    protected JPopupMenu popLocateFile;
    protected JMenuItem miLocateFile;
    protected JTextField edittoolField;
    protected JTextField comptoolField;
    protected JButton saveButton;

    /**
     * Hiding the modal dialog releases the blocked setVisible(true) in work(), which then disposes
     * the dialog.
     */
    private void closeButtonActionPerformed(ActionEvent evt) {
        dialog.setVisible(false);
    }

    /**
     * cfg.reload() runs before cfg.loadConfig(), and the result dialog reflects only loadConfig's
     * boolean. A ConfigurationException from either call is shown with its message.
     */
    private void reloadConfigButtonActionPerformed(ActionEvent evt) {
        try {
            AbstractStudioApp app = AbstractStudioApp.getApp();
            I_StudioConfig cfg = app.getStudioConfig();
            cfg.reload();
            boolean b = cfg.loadConfig();
            Wftool.messageDialog(b ? "装入成功" : "装入失败", b ? 1 : 0, b ? "装入成功" : "装入失败，请查看日志。");
        } catch (ConfigurationException ex) {
            Wftool.messageDialog(false, ex.getMessage());
        }
    }

    private void miOpenExplorerActionPerformed(ActionEvent evt) {
        // The target is the config folder under the start directory. This item is reached through
        // the popup on jPanel1 and on reloadConfigButton.
        Ostool.runExplorer(Systool.getStartDir() + File.separator + "config", null);
    }

    /**
     * Unticking the box on every show means a server-wide reload has to be chosen again each time
     * the dialog opens.
     */
    private void formComponentShown(ComponentEvent evt) {
        reloadServerTemplateCheck.setSelected(false);
    }

    /**
     * Both tool fields share popLocateFile, so the popup's invoker tells which field was
     * right-clicked, and the chosen path is written back to that same field.
     */
    private void miLocateFileActionPerformed(ActionEvent evt) {
        JTextField c = (JTextField) popLocateFile.getInvoker();

        JFileChooser fc = new JFileChooser();
        // The chooser starts in the folder of the field's current path and preselects that file.
        fc.setCurrentDirectory(new File(Filetool.getFilePath(c.getText())));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setSelectedFile(new File(c.getText()));

        // Cancelling or closing the chooser leaves the field unchanged.
        if (fc.showSaveDialog(AbstractStudioApp.getApp().getMainFrame()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File f = fc.getSelectedFile();
        if (f == null) {
            return;
        }
        c.setText(f.getAbsolutePath());
    }

    /**
     * Both paths are stored as currently typed, and writeFile runs only after both are set, so
     * they are persisted together.
     */
    private void saveButtonActionPerformed(ActionEvent evt) {
        I_StudioConfig cfg = app.getStudioConfig();
        cfg.saveExternalEditor(edittoolField.getText());
        cfg.saveExternalCompareTool(comptoolField.getText());
        cfg.writeFile();
    }

    /**
     * Builds the components, attaches the popups and listeners, then lays out three areas: the two
     * reload panels on top, the two tool rows below, and the close and save buttons in a
     * right-hand column.
     */
    private void initComponents() {
        popExplorer = new JPopupMenu();
        miOpenExplorer = new JMenuItem();
        popLocateFile = new JPopupMenu();
        miLocateFile = new JMenuItem();
        jPanel1 = new JPanel();
        reloadConfigButton = new JButton();
        closeButton = new JButton();
        jPanel2 = new JPanel();
        reloadTemplatePoolButton = new JButton();
        reloadServerTemplateCheck = new JCheckBox();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        edittoolField = new JTextField();
        comptoolField = new JTextField();
        saveButton = new JButton();

        miOpenExplorer.setText("打开文件夹");
        miOpenExplorer.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                miOpenExplorerActionPerformed(evt);
            }
        });
        popExplorer.add(miOpenExplorer);

        miLocateFile.setText("定位...");
        miLocateFile.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                miLocateFileActionPerformed(evt);
            }
        });
        popLocateFile.add(miLocateFile);

        addComponentListener(new ComponentAdapter() {

            public void componentShown(ComponentEvent evt) {
                formComponentShown(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createTitledBorder("系统配置"));
        jPanel1.setComponentPopupMenu(popExplorer);

        reloadConfigButton.setText("重新装入");
        reloadConfigButton.setComponentPopupMenu(popExplorer);
        reloadConfigButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                reloadConfigButtonActionPerformed(evt);
            }
        });

        // jPanel1 holds only the config reload button.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(reloadConfigButton));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(reloadConfigButton));

        closeButton.setText("关闭");
        closeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        jPanel2.setBorder(BorderFactory.createTitledBorder("模版库"));

        reloadTemplatePoolButton.setText("重新装入");
        reloadTemplatePoolButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                reloadTemplatePoolButtonActionPerformed(evt);
            }
        });

        reloadServerTemplateCheck.setText("重装服务器模板");

        // The template panel places the reload button and the checkbox on one baseline with
        // unrelated spacing between them.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(
                jPanel2Layout.createSequentialGroup().add(reloadTemplatePoolButton).addPreferredGap(LayoutStyle.UNRELATED).add(reloadServerTemplateCheck).addContainerGap(
                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(
                jPanel2Layout.createParallelGroup(GroupLayout.BASELINE).add(reloadTemplatePoolButton).add(reloadServerTemplateCheck)));

        jLabel1.setText("编辑工具:");

        jLabel2.setText("比较工具:");

        // One popup serves both text fields; miLocateFileActionPerformed relies on this through
        // getInvoker.
        edittoolField.setComponentPopupMenu(popLocateFile);

        comptoolField.setComponentPopupMenu(popLocateFile);

        saveButton.setText("保存");
        saveButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        // In the outer layout each tool field's preferred width is 550 and it can grow without
        // limit. Close, jPanel1 and jPanel2 share one top row, and the save button is 50 high next
        // to the tool rows.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
                layout.createSequentialGroup().addContainerGap().add(
                        layout.createParallelGroup(GroupLayout.LEADING).add(
                                layout.createSequentialGroup().add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(19, 19, 19).add(jPanel2,
                                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(
                                layout.createSequentialGroup().add(jLabel1).addPreferredGap(LayoutStyle.RELATED).add(edittoolField, GroupLayout.DEFAULT_SIZE, 550, Short.MAX_VALUE)).add(
                                layout.createSequentialGroup().add(jLabel2).addPreferredGap(LayoutStyle.RELATED).add(comptoolField, GroupLayout.DEFAULT_SIZE, 550, Short.MAX_VALUE))).addPreferredGap(
                        LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.LEADING).add(closeButton).add(saveButton)).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
                GroupLayout.TRAILING,
                layout.createSequentialGroup().addContainerGap().add(
                        layout.createParallelGroup(GroupLayout.LEADING, false).add(closeButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jPanel2,
                                GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addPreferredGap(
                        LayoutStyle.RELATED).add(
                        layout.createParallelGroup(GroupLayout.LEADING).add(
                                layout.createSequentialGroup().add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel1).add(edittoolField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel2).add(comptoolField,
                                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).add(saveButton, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)).add(
                        64, 64, 64)));
    }

    /**
     * Created together with the instance, the dialog is modal and owned by the main frame, so
     * setVisible(true) blocks the calling thread.
     */
    final AbstractStudioApp app = AbstractStudioApp.getApp();
    final JDialog dialog = new JDialog(app.getMainFrame(), "Studio配置", true);

    /**
     * The order matters: the content pane and bounds are set and the fields filled before
     * setVisible(true), because the modal call does not return until the dialog is hidden.
     */
    public void work() {
        dialog.setContentPane(this);
        Dimension dim = this.getPreferredSize();
        // The preferred size is adjusted before centering. For example, a preferred size of
        // 700x200 becomes 640x225, and that rectangle is centered through app.getCenterBounds.
        dim.height += 25;
        dim.width -= 60;
        dialog.setBounds(app.getCenterBounds(dim));
        wfinit();
        dialog.setVisible(true);
        dialog.dispose();
    }

    /**
     * The tool paths are read from the studio config on every call to work(), so each opening
     * shows the current stored values.
     */
    private void wfinit() {
        String s;
        s = removeYinhao(app.getStudioConfig().getExternalEditor());
        edittoolField.setText(s);
        s = removeYinhao(app.getStudioConfig().getExternalCompareTool());
        comptoolField.setText(s);
    }

    /**
     * Removes at most one leading and one trailing double quote, independently. For example,
     * "\"C:\\tools\\ed.exe\"" becomes C:\tools\ed.exe, a value with only a leading quote loses
     * just that quote, and a single quote character alone becomes an empty string.
     */
    private String removeYinhao(String s) {
        if (s.startsWith("\"")) {
            s = s.substring(1);
        }
        if (s.endsWith("\"")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }
}
