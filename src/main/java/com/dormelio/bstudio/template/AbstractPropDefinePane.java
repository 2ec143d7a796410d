/*
 * Base class for property-editing plugins written as a plain panel. setEnv stores the context and
 * builds a modal JDialog owned by the main frame, so a subclass can reach containerDialog in
 * onInit to hide it from its OK and Cancel handlers. runWizard puts the panel into that dialog as
 * its content pane, sizes and places it, blocks while it is shown, then disposes it. The edited
 * value lives in val and is read back through getPropValAsString after runWizard returns.
 */
package com.dormelio.bstudio.template;

import com.dormelio.pub.pif.I_WfObjInfo;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Rectangle;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * 面板形式的属性编辑插件: 子类只做面板, 由本类放进模态对话框 containerDialog 显示。
 * containerDialog 在 setEnv 中建立, 所以 onInit 时已可交给子面板(用于确定/取消时关闭)。
 */
public abstract class AbstractPropDefinePane extends JPanel implements I_PropDefinePlugin {

	protected static final Log log = LogFactory.getLog();

	protected AbstractStudioApp app;
	protected Object bindObject;
	protected String propName;
	protected char editType = 'p';
	protected Map<String, String> envProps;
	protected Object val;
	protected JDialog containerDialog;

	public AbstractPropDefinePane() {
	}

	public void setEnv(AbstractStudioApp app, Object bindObject, String propName, char editType, Map<String, String> envProps) {
		this.app = app;
		this.bindObject = bindObject;
		this.propName = propName;
		this.editType = editType;
		this.envProps = envProps;
		// Built here, before onInit, so subclasses already have the dialog when they wire their
		// buttons; closing the window only hides it, which ends the modal wait.
		containerDialog = new JDialog(app == null ? null : app.getMainFrame(), getTitleString(), true);
		containerDialog.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
	}

	/** 对话框标题: "<对象类别> <对象名> 属性/方法<名称>" */
	protected String getTitleString() {
		// For a method named "run" on a bound object that is an I_WfObjInfo, this yields "<type>
		// <name> 方法run"; any other bound object gives only the last part.
		String pm = (editType == 'm' ? "方法" : "属性") + Toolfunc.toStringX(propName);
		if (bindObject instanceof I_WfObjInfo) {
			I_WfObjInfo info = (I_WfObjInfo) bindObject;
			return String.format("%s %s %s", info.getObjTypeString(), info.getObjNameString(), pm);
		}
		return pm;
	}

	public void setPropVal(Object val) {
		this.val = val;
	}

	public String getPropValAsString() {
		return Toolfunc.toStringX(val);
	}

	public Object getPropVal() {
		return val;
	}

	public boolean runWizard(int x, int y, int w, int h, StringBuffer errInfo) {
		// Covers callers that skip setEnv; the title then comes from the unset editType and
		// propName.
		if (containerDialog == null) {
			containerDialog = new JDialog(app == null ? null : app.getMainFrame(), getTitleString(), true);
			containerDialog.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		}
		containerDialog.setContentPane(this);
		if (w <= 0 || h <= 0) {
			containerDialog.pack();
			w = containerDialog.getWidth();
			h = containerDialog.getHeight();
		}
		if (x == -1 || y == -1) {
			// Without an app, the rectangle at the origin only gives the size and
			// setLocationRelativeTo(null) then centres it on screen.
			Rectangle r = app == null ? new Rectangle(0, 0, w, h) : app.getCenterBounds(w, h);
			containerDialog.setBounds(r);
			if (app == null)
				containerDialog.setLocationRelativeTo(null);
		} else {
			containerDialog.setBounds(x, y, w, h);
		}
		// 模态: 由子面板的确定/取消(或关窗)隐藏后返回
		containerDialog.setVisible(true);
		// Reached only after the modal dialog is hidden, by the subclass or by closing the window;
		// the result is true either way.
		containerDialog.dispose();
		return true;
	}

	public void onInit() {
	}

	public void onClose() {
	}
}
