/*
 * Base class for property-editing plugins that are themselves a dialog. setEnv and setPropVal
 * store the context and start value, and runWizard sizes and places the dialog, then shows it
 * modally. The subclass must put its result into val before hiding itself, because callers read it
 * through getPropValAsString afterwards.
 */
package com.dormelio.bstudio.template;

import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Frame;
import java.awt.Rectangle;
import java.util.Map;

import javax.swing.JDialog;

/**
 * 对话框形式的属性编辑插件: 子类是一个对话框, 确定时把结果写入 val 后关闭自己。
 */
public abstract class AbstractPropDefineDialog extends JDialog implements I_PropDefinePlugin {

	protected static final Log log = LogFactory.getLog();

	/**
	 * Defaults to the running application; setEnv replaces it only when given a non-null app.
	 */
	protected AbstractStudioApp app = AbstractStudioApp.getApp();
	protected Object bindObject;
	protected String propName;
	protected char editType = 'p';
	protected Map<String, String> envProps;
	protected Object val;

	public AbstractPropDefineDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public void setEnv(AbstractStudioApp app, Object bindObject, String propName, char editType, Map<String, String> envProps) {
		if (app != null)
			this.app = app;
		this.bindObject = bindObject;
		this.propName = propName;
		this.editType = editType;
		this.envProps = envProps;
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
		// 编辑期间阻塞调用者
		setModal(true);
		// With no usable size, pack decides it, e.g. w = 0 takes the packed width and height.
		if (w <= 0 || h <= 0) {
			pack();
			w = getWidth();
			h = getHeight();
		}
		// Either coordinate at -1 means centre the dialog, using the application's centre bounds
		// when an app is present, otherwise the screen.
		if (x == -1 || y == -1) {
			if (app != null) {
				Rectangle r = app.getCenterBounds(w, h);
				setBounds(r);
			} else {
				setSize(w, h);
				setLocationRelativeTo(null);
			}
		} else {
			setBounds(x, y, w, h);
		}
		setVisible(true);
		// Returns true whenever the modal dialog closes; this class never writes to errInfo.
		return true;
	}
}
