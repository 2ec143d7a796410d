/*
 * Property-editor plugin that edits an IVR voice expression in a modal dialog, with the value kept
 * as text in textPane. The host supplies context through setEnv (which builds the dialog title),
 * then setPropVal and onInit load the value into the text pane, and runWizard shows the dialog. OK
 * stores the pane text into val and Cancel leaves val alone; both dispose the dialog that
 * runWizard created. The local-locate button turns a chosen file into a path relative to the play,
 * record or program directory. The toggle button swaps the left side between the function list
 * alone and the function list above a remote voice-file list.
 */
package com.dormelio.agent.ivr.plugin.fb;

import com.dormelio.agent.ivr.cfg.IvrConfig;
import com.dormelio.bstudio.template.I_PropDefinePlugin;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.pif.I_WfObjInfo;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Font;
import java.io.File;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.apache.commons.configuration.ConfigurationException;

/*
 IVR语句函数参数编辑向导
 + 单向型
 */
public class IvrFileLocater extends javax.swing.JPanel implements I_PropDefinePlugin{

	public static Log log = LogFactory.getLog();
	public static final Font defFont = new Font("宋体", Font.PLAIN, 12);
	protected Map<String, String> envProps;//模板定义的环境信息
	/*
	 以下是由外面在运行时动态设置
	 */
	protected Object bindObject;//templateBindObject
	protected String key;
	protected Object val;

	/**
	 * One instance is moved between jSplitPane1's left side and leftSplit's top, depending on
	 * whether the remote view is open.
	 */
	final IvrExprWizForm exprWizForm = new IvrExprWizForm();
	/**
	 * Created on first opening of the remote view and then reused.
	 */
	IvrVoiceFilesForm ivrVoiceFilesForm = null;

	public IvrFileLocater() {
		initComponents();
		// initComponents puts leftSplit on the left; this swaps in exprWizForm alone, so the panel
		// starts with the remote view closed.
		this.closeIvrRemoteFilesWindow();
	}

	private void initComponents() {//GEN-BEGIN:initComponents
        jToolBar1 = new javax.swing.JToolBar();
        locateButton = new javax.swing.JButton();
        locatAtIvrButton = new javax.swing.JToggleButton();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        jSplitPane1 = new javax.swing.JSplitPane();
        jScrollPane1 = new javax.swing.JScrollPane();
        textPane = new javax.swing.JEditorPane();
        leftSplit = new javax.swing.JSplitPane();

        setLayout(new java.awt.BorderLayout());

        locateButton.setText("客户端定位");
        locateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                locateButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(locateButton);

        locatAtIvrButton.setText("IVR远端定位");
        locatAtIvrButton.setFocusable(false);
        locatAtIvrButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        locatAtIvrButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        locatAtIvrButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                locatAtIvrButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(locatAtIvrButton);

        okButton.setText("确定");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(okButton);

        cancelButton.setText("取消");
        cancelButton.setFocusable(false);
        cancelButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        cancelButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(cancelButton);

        add(jToolBar1, java.awt.BorderLayout.NORTH);

        jSplitPane1.setDividerLocation(240);
        jSplitPane1.setDividerSize(3);

        jScrollPane1.setViewportView(textPane);

        jSplitPane1.setRightComponent(jScrollPane1);

        leftSplit.setDividerLocation(120);
        leftSplit.setDividerSize(3);
        leftSplit.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        jSplitPane1.setLeftComponent(leftSplit);

        add(jSplitPane1, java.awt.BorderLayout.CENTER);
    }//GEN-END:initComponents

	private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
		// val is replaced by the pane's String, whatever type setPropVal supplied.
		this.val = textPane.getText();
		// dlg is only set by runWizard, so both buttons rely on the dialog having been opened
		// through it.
		dlg.dispose();
	}//GEN-LAST:event_okButtonActionPerformed

	private void locateButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_locateButtonActionPerformed

		AbstractStudioApp app = AbstractStudioApp.getApp();
		IvrConfig cfg = IvrConfig.getConfig();
		try {
			// A load failure is only logged; the paths below then come from whatever the config
			// already holds.
			cfg.loadConfig();
		} catch (ConfigurationException ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
		}
		// java.io.File drops a trailing separator, so defDirPath has none and the prefix test
		// below appends File.separator itself.
		File defDir = new File(cfg.getCfgBean().getDefPlayDir_sepaEnd());//playdir
		File homeDir = new File(System.getProperty("user.dir"));//bca-ivr-home
		JFileChooser fc = new JFileChooser(cfg.getCfgBean().getDefPlayDir_sepaEnd());
		// The dialog's return code is not read; only getSelectedFile decides whether the text
		// changes.
		fc.showOpenDialog(app.getMainFrame());
		File selectedFile = fc.getSelectedFile();
		if (selectedFile != null) {
			String defDirPath = defDir.getAbsolutePath();
			String locatedFileName = selectedFile.getAbsolutePath();
			String homeDirPath = homeDir.getAbsolutePath();

			//判断是不是为windows盘符开头，如果是，则统一改为小写盘符，以便做比较
			if (locatedFileName.length() > 2 && locatedFileName.charAt(1) == ':') {//盘符开头
				// Lowers the first character of all three paths, e.g. "C:\ivr" becomes "c:\ivr",
				// so drive-letter case does not spoil the prefix tests.
				locatedFileName = locatedFileName.substring(0, 1).toLowerCase() + locatedFileName.substring(1);
				defDirPath = defDirPath.substring(0, 1).toLowerCase() + defDirPath.substring(1);
				homeDirPath = homeDirPath.substring(0, 1).toLowerCase() + homeDirPath.substring(1);
			}

			try {
				// With play dir "d:\ivr\play", "d:\ivr\play\hi.wav" becomes "${PlayHome}/hi.wav"
				// and then "hi.wav", since it has one slash; "d:\ivr\play\a\hi.wav" stays
				// "${PlayHome}/a/hi.wav".
				if (locatedFileName.startsWith(defDirPath + File.separator)) {
					locatedFileName = "${PlayHome}" + locatedFileName.substring(defDirPath.length());

					locatedFileName = locatedFileName.replace('\\', '/');
					//譬如: ${PlayHome}/PlayHome
					if (locatedFileName.indexOf('/') == locatedFileName.lastIndexOf('/'))
						locatedFileName = locatedFileName.substring("${PlayHome}/".length());
					// The finally block still runs on this return, so the pane receives the
					// play-relative name.
					return;
				} else if (locatedFileName.startsWith(cfg.getCfgBean().getDefRecDir_sepaEnd())) {
					// This prefix test uses the configured record directory string as is, without
					// the drive-letter lowering applied above.
					locatedFileName = "${RecHome}" + locatedFileName.substring(cfg.getCfgBean().getDefRecDir_NoSepaEnd().length());
				} else if (locatedFileName.startsWith(homeDirPath)) {//如果起始部分为程序目录，则直接去除之
					// The extra 1 drops the separator after the program directory, e.g. home
					// "d:\app" and "d:\app\v\a.wav" give "v/a.wav" after the next line.
					locatedFileName = locatedFileName.substring(homeDirPath.length() + 1);
				}

				locatedFileName = locatedFileName.replace('\\', '/');
			} finally {
				// Runs on every exit from the try; a path matching no prefix is shown absolute,
				// with forward slashes.
				this.textPane.setText(locatedFileName);
			}
		}
	}//GEN-LAST:event_locateButtonActionPerformed

	private void locatAtIvrButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_locatAtIvrButtonActionPerformed
		// The toggle has already changed state when this runs, so selected means the user asked to
		// open the remote view.
		if (locatAtIvrButton.isSelected()) {
			openIvrRemoteFilesWindow();
		} else {
			closeIvrRemoteFilesWindow();
		}
	}//GEN-LAST:event_locatAtIvrButtonActionPerformed

	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
		dlg.dispose();
	}//GEN-LAST:event_cancelButtonActionPerformed
	javax.swing.JButton cancelButton;
	javax.swing.JScrollPane jScrollPane1;
	javax.swing.JSplitPane jSplitPane1;
	javax.swing.JToolBar jToolBar1;
	javax.swing.JSplitPane leftSplit;
	javax.swing.JToggleButton locatAtIvrButton;
	javax.swing.JButton locateButton;
	javax.swing.JButton okButton;
	javax.swing.JEditorPane textPane;

	@Override
	public void setEnv(AbstractStudioApp app, Object bindObject, String key, char p_or_m, Map<String, String> envProps) {
		// These asserts only run with assertions enabled; the cast below needs bindObject to be an
		// I_WfObjInfo.
		assert app != null;
		assert bindObject != null;
		this.bindObject = bindObject;
		this.key = key;
		this.envProps = envProps;
		String p_or_m_chn;
		// E.g. 'p' with key "file" gives "属性file"; any other code is shown inside the unknown-type
		// text.
		switch (p_or_m) {
			case 'm':
				p_or_m_chn = String.format("方法%s", key);
				break;
			case 'p':
				p_or_m_chn = String.format("属性%s", key);
				break;
			default:
				p_or_m_chn = String.format("未知类型(%c)%s", p_or_m, key);
				break;
		}
		assert bindObject instanceof I_WfObjInfo;
		I_WfObjInfo info = (I_WfObjInfo) bindObject;
		// runWizard uses this title, so setEnv has to run before it.
		this.title = String.format("%s %s %s", info.getObjTypeString(), info.getObjNameString(), p_or_m_chn);
	}

	public void setPropVal(Object val) {
		this.val = val;
	}

	public String getPropValAsString() {
		return Toolfunc.toStringX(val);
	}

	public Object getPropVal() {
		return this.val;
	}
	String title = "";
	JDialog dlg = null;

	public boolean runWizard(int x, int y, int w, int h, StringBuffer errInfo) {
		AbstractStudioApp app = AbstractStudioApp.getApp();
		// The dialog is modal, so setVisible below blocks until OK, Cancel or the close box
		// disposes it.
		dlg = new JDialog(app.getMainFrame(), title, true);
		dlg.setContentPane(this);

		dlg.setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
		// Passing -1 for x or y centers a w by h dialog on the main frame instead.
		if (x != -1 && y != -1) {
			dlg.setBounds(x, y, w, h);
		} else {
			dlg.setBounds(app.getCenterBounds(w, h));
		}
		dlg.setVisible(true);

		//判断是否返回正常,这里不做处理
		return true;
	}

	public void onInit() {
		// Shows val as text, so setPropVal must come first for the pane to show the current value.
		this.textPane.setText(getPropValAsString());
	}

	public void onClose() {
	}

	/**
	 * Static, so the confirmation is asked at most once per JVM across all instances once
	 * accepted.
	 */
	private static boolean ivrConnectedFlag = false;

	private void openIvrRemoteFilesWindow() {
		//弹出一个提示框，提示如果要访问IVR远程则需要考虑IVR开启，提示点击确认后，左边自动打开文件列表框窗口
		if (!ivrConnectedFlag) {//如果没有访问过
			final boolean confirmed = Wftool.confirmDialog("IVR访问", "访问IVR远程主机，要求IVR进程开启，并在客户端bca-config.xml中注册正确。\n确认吗?");
			if (!confirmed) {
				// Unselecting keeps the toggle in step with the still-closed view.
				locatAtIvrButton.setSelected(false);
				return;
			} else {
				ivrConnectedFlag = true;
			}
		}

		jSplitPane1.setLeftComponent(leftSplit);//打开
		// A Swing component has one parent, so setting exprWizForm here takes it out of
		// jSplitPane1's left side, where leftSplit has just been put.
		leftSplit.setTopComponent(exprWizForm);
		if (ivrVoiceFilesForm == null) {
			// The service URL is fixed when the form is first built; later openings reuse it.
			String url = PubConfig.getConfig().getActiveServerHost("bca-ivr") + "/ivr";//bca-ivr为IVR服务名称
			ivrVoiceFilesForm = new IvrVoiceFilesForm(url);
		}
		leftSplit.setBottomComponent(ivrVoiceFilesForm);
		// Divider positions are reapplied after swapping components so the layout returns to its
		// initial sizes.
		jSplitPane1.setDividerLocation(240);
		leftSplit.setDividerLocation(120);
	}

	private void closeIvrRemoteFilesWindow() {
		// Emptying leftSplit first releases exprWizForm from it; ivrVoiceFilesForm stays in its
		// field for the next opening.
		leftSplit.setTopComponent(null);
		leftSplit.setBottomComponent(null);
		jSplitPane1.setLeftComponent(exprWizForm);
		jSplitPane1.setDividerLocation(240);
	}
}
