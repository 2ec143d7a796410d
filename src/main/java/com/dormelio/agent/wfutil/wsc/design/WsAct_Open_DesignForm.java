/*
 * A Swing panel that edits a workflow node's web service settings inside a modal dialog.
 * designNode wraps the panel in a dialog, loadProperties fills the fields, and saveProperties
 * writes them back only after OK. The URL is stored on the node, while the stub package, interface
 * name, service name and namespace are stored on the node's subject. The create-stub button checks
 * the URL and package, sends a wsimport command through the client API's shell call, and shows the
 * output. setEnv must run before designNode, because the dialog title and both property methods
 * dereference wfNode.
 */
package com.dormelio.agent.wfutil.wsc.design;

import com.dormelio.agent.wfutil.api.WfUtilClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.bstudio.action.I_NodeDesigner;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.tools.Ostool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

@SuppressWarnings("serial")
public class WsAct_Open_DesignForm extends JPanel implements I_NodeDesigner 
{
    public static final Log log = LogFactory.getLog();
    public static final Font defFont = new Font("宋体", Font.PLAIN, 12);
    
    StringBuffer errInfo = new StringBuffer();

    /**
     * Obtained once when the form is built and used as the dialog owner; the app passed to setEnv
     * is not stored, so this field is the one designNode uses.
     */
    final AbstractStudioApp app = AbstractStudioApp.getApp();
    
    /**
     * Null until setEnv assigns it; designNode, loadProperties and saveProperties all read through
     * it, so calling them earlier throws NullPointerException.
     */
    WfNodeRt wfNode;
        
    /** Creates new form WsAct_Open_DesignForm */
    public WsAct_Open_DesignForm() {
        // Field initializers such as api and exitButton run before this body, whatever their
        // position in the class; the text fields stay at their defaults until loadProperties runs.
        initComponents();
    }

    /**
     * One client per form instance; it may start disconnected, and checkBcaUtilApi reconnects it
     * on demand.
     */
    final WfUtilClientApi api = new WfUtilClientApi();
        
    // true if api is ready.
    boolean checkBcaUtilApi()
    {
        // If the client is not ready it makes a single reconnect attempt and then reads readiness
        // again. On failure it shows the error dialog itself, so callers only need to return when
        // it gives false.
        assert api != null;
        if(!api.isReady())
            api.connectServer(); // to try to auto reconnect.
        
        boolean ready = api.isReady();
        if(!ready)
            Wftool.messageDialog(false, "api未就绪：请检查BcaUtil代理。");
        return ready;
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new JLabel();
        wsUrlField = new JTextField();
        okButton = new JButton();
        cancelButton = new JButton();
        createStubButton = new JButton();
        jLabel2 = new JLabel();
        stubPkgField = new JTextField();
        jLabel3 = new JLabel();
        wsInterfaceNameField = new JTextField();
        jLabel4 = new JLabel();
        targetNamespaceField = new JTextField();
        jLabel5 = new JLabel();
        wsServiceNameField = new JTextField();

        jLabel1.setText("WebService链接:");

        okButton.setText("确定");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("取消");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        createStubButton.setText("创建存根");
        createStubButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                createStubButtonActionPerformed(evt);
            }
        });

        jLabel2.setText("存根包名:");

        // This default is replaced in loadProperties by the subject's stubPkgName, or by the
        // server default when that value is empty.
        stubPkgField.setText("com.dormelio.runtime.ws.stub");

        jLabel3.setText("ws接口类名:");

        jLabel4.setText("目标服务命名空间:");

        jLabel5.setText("ws服务类名:");

        // Labels 1 to 3 share one column beside a common field column, while the service and
        // namespace rows are laid out separately with their own gaps; the buttons sit in a
        // trailing row that the vertical group pushes to the bottom.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1)
                            .addComponent(jLabel2)
                            .addComponent(jLabel3))
                        .addGap(16, 16, 16)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(createStubButton)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 63, Short.MAX_VALUE)
                                .addComponent(okButton)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(cancelButton))
                            .addComponent(stubPkgField, javax.swing.GroupLayout.DEFAULT_SIZE, 268, Short.MAX_VALUE)
                            .addComponent(wsUrlField, javax.swing.GroupLayout.DEFAULT_SIZE, 268, Short.MAX_VALUE)
                            .addComponent(wsInterfaceNameField, javax.swing.GroupLayout.DEFAULT_SIZE, 268, Short.MAX_VALUE)))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel5)
                        .addGap(40, 40, 40)
                        .addComponent(wsServiceNameField, javax.swing.GroupLayout.DEFAULT_SIZE, 268, Short.MAX_VALUE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jLabel4)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(targetNamespaceField, javax.swing.GroupLayout.DEFAULT_SIZE, 268, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(wsUrlField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(stubPkgField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(wsInterfaceNameField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(wsServiceNameField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel4)
                    .addComponent(targetNamespaceField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(okButton)
                    .addComponent(createStubButton))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    private void okButtonActionPerformed(final ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        // exitButton must be set before the dialog is hidden, because hiding it releases the
        // blocked setVisible(true) call in designNode, which reads exitButton right away.
        this.exitButton = Const.DialogButton.Ok;            
        dlg.setVisible(false);
    }//GEN-LAST:event_okButtonActionPerformed

    private void cancelButtonActionPerformed(final ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // If the dialog is closed some other way, exitButton keeps whatever value it already held.
        this.exitButton  = Const.DialogButton.Cancel;
        dlg.setVisible(false);
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void createStubButtonActionPerformed(final ActionEvent evt) {//GEN-FIRST:event_createStubButtonActionPerformed
        // The check has already shown its own message, so this returns without another one.
        if(!checkBcaUtilApi()) return;

        String url = wsUrlField.getText();
        // An empty URL does nothing and shows no message.
        if(url.isEmpty()) return;
        // For example, a URL ending in /svc becomes /svc?wsdl, and one that already ends in ?wsdl
        // is left as it is; the check below runs after this step, so '?' must be an allowed
        // character.
        if(!url.endsWith("?wsdl")) url += "?wsdl";
        // String.matches tests the whole string, so the URL must start with a letter or digit and
        // may then hold only letters, digits and the listed URL punctuation; spaces, quotes, ';',
        // '&' and '|' are all rejected, which keeps the URL a single token in the command string.
        if(!url.matches("[A-Za-z0-9][A-Za-z0-9._~:/?#\\[\\]@%+=,-]*")) {
            Wftool.messageDialog(false, "WebService链接含有不允许的字符。");
            return;
        }
        
        try {
            String pkg = stubPkgField.getText();            
            // The package must be dot-separated identifiers, each starting with a letter or
            // underscore and then letters, digits or underscores. For example "a.b_1" passes,
            // while "a..b", "1a" and "a." fail; Java keywords are not rejected.
            if(!pkg.matches("[\\p{L}_][\\p{L}\\p{N}_]*(\\.[\\p{L}_][\\p{L}\\p{N}_]*)*")) {
                Wftool.messageDialog(false, "存根包名不是合法的Java包名。");
                return;
            }
            // The relative paths send generated classes to classes and sources to src under
            // ./flowclasses/ws, and -p forces every generated type into the given package.
            String cmd = "wsimport -d ./flowclasses/ws/classes -s ./flowclasses/ws/src -p " + pkg + " " + url;            
            Ret ret = new Ret();
            // The status goes into ret, while the command's text output comes back as resp; both
            // cmd and resp are logged before the outcome is checked.
            String resp = api.runShellCommand(cmd, ret);
            log.info("cmd=<%s>,resp=<%s>", cmd, resp);

            // On failure only ret's info is shown; resp is not displayed to the user.
            if(!ret.isRetSuccess()) {
                Wftool.messageDialog(false, "创建存根失败:\n\n" + ret.getInfoString());
                return;
            }

            // For example, package com.x.stub maps to ./flowclasses/ws/src/com/x/stub, the folder
            // where wsimport places the generated sources for that package.
            String srcDir = "./flowclasses/ws/src/" + pkg.replace('.', '/');

            // The folder can only be opened locally when the API's side runs on this host;
            // otherwise the message just names the server path for the user to find by hand.
            if(api.isRemoteTheSameHost()) {
                Wftool.messageDialog(true, cmd + "\n\n" 
                        + resp 
                        + "\n\n如果创建成功，请在" + srcDir + "打开目标源文件，复制类名，并填入\"服务类\"文本框。");

                Ostool.runExplorer("./flowclasses/ws/src/" + pkg.replace('.', '/'), log);
            }
            else {
                Wftool.messageDialog(true, cmd + "\n\n"
                        + resp 
                        + "\n\n如果创建成功，请在服务器<" + srcDir + ">打开目标源文件，复制类名，并填入\"服务类\"文本框。");
                
            }
        } catch(Exception ex) {
            // Any exception from validation, the shell call or the dialogs is logged with its call
            // location and shown to the user; it is not rethrown, so the form stays open.
            log.error( Toolfunc.getCallLocation(ex.getStackTrace()) +":" +  ex.getMessage(), ex);
            Wftool.messageDialog(false, ex.toString());
        }
    }//GEN-LAST:event_createStubButtonActionPerformed

    @Override
    public void setEnv(AbstractStudioApp app, WfNodeRt wfNode, Map<String, String> envProps) {
        // Only the node is kept; the app argument and every entry in envProps are ignored.
        this.wfNode = wfNode;

        // ignore other envProps.
    }

    @Override
    public boolean onInit(StringBuffer errInfo) {
        // Always reports success and leaves errInfo untouched.
        return true;
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Starts as Cancel, so the result counts as cancelled unless a button handler sets it
     * otherwise.
     */
    Const.DialogButton exitButton = Const.DialogButton.Cancel;
    
    /**
     * A new dialog is created on each designNode call; the OK and Cancel handlers hide whichever
     * dialog is current, so those buttons only work while designNode is showing it.
     */
    JDialog dlg;
    @Override
    public Const.DialogButton designNode(Rectangle bounds, StringBuffer errInfo) {
        String title = String.format("设计 WsAct_Open 节点：<%s.%s>", 
                wfNode.getSubjectName(), 
                wfNode.getNodeName());

        // The dialog is modal, so setVisible(true) below blocks until a button handler hides it.
        dlg = new JDialog(app.getMainFrame(), title, true);
        dlg.setBounds(bounds);
        dlg.setContentPane(this);
        
        // Fields are loaded after the panel is attached and before the dialog is shown, so the
        // user sees the stored values.
        loadProperties();
        dlg.setVisible(true);
        // Disposing releases the window, but the panel's fields can still be read, which
        // saveProperties depends on.
        dlg.dispose();
        
        // Edits are written back only on OK; on Cancel the node and subject stay as they were.
        if(exitButton == Const.DialogButton.Ok)
            saveProperties();
        
        return exitButton;
    }

    private void loadProperties() {
        // The URL is read per node, while the other four values come from the subject's
        // properties.
        this.wsUrlField.setText(wfNode.getPropValAsString("wsURL"));
        
        this.stubPkgField.setText(wfNode.getSubject().properties.getPropValAsString("stubPkgName"));
        this.wsInterfaceNameField.setText(wfNode.getSubject().properties.getPropValAsString("stubInterfaceName"));
        this.wsServiceNameField.setText(wfNode.getSubject().properties.getPropValAsString("stubServiceName"));
        this.targetNamespaceField.setText(wfNode.getSubject().properties.getPropValAsString("targetNamespace"));
        
        // When the subject has no package, the server default is used; if the API is unavailable
        // the field is left empty.
        if (stubPkgField.getText().isEmpty()) {
            if(!checkBcaUtilApi()) return;
            
            Ret ret = new Ret();
            this.stubPkgField.setText(api.getWscStub_defaultPkg(ret));
        }
    }

    private void saveProperties() {
        // Values are saved as the raw field text with no checks, so a package name that the
        // create-stub step would reject can still be stored.
        wfNode.properties.setProp("wsURL", this.wsUrlField.getText());
        
        wfNode.getSubject().properties.setProp("stubPkgName", this.stubPkgField.getText());
        wfNode.getSubject().properties.setProp("stubInterfaceName", this.wsInterfaceNameField.getText());
        wfNode.getSubject().properties.setProp("stubServiceName", this.wsServiceNameField.getText());
        wfNode.getSubject().properties.setProp("targetNamespace", this.targetNamespaceField.getText());
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    JButton cancelButton;
    JButton createStubButton;
    JLabel jLabel1;
    JLabel jLabel2;
    JLabel jLabel3;
    JLabel jLabel4;
    JLabel jLabel5;
    JButton okButton;
    JTextField stubPkgField;
    JTextField targetNamespaceField;
    JTextField wsInterfaceNameField;
    JTextField wsServiceNameField;
    JTextField wsUrlField;
    // End of variables declaration//GEN-END:variables
    
}
