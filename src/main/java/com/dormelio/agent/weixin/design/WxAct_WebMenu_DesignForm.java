/*
 * Opens a modal Swing dialog to edit a workflow node's web-menu settings and stores the result
 * back on the node. designNode reads the node's stored bytes through loadProperties and passes
 * them, deserialized, to a WxWebMenuMainForm. It shows the dialog and waits until it closes, then
 * reads the form's bean. A non-null bean is serialized into the node's pojo and Ok is returned.
 * setEnv must run first, because designNode and both property helpers read wfNode.
 */
package com.dormelio.agent.weixin.design;

import com.dormelio.agent.weixin.design.webmenu.WxWebMenuMainForm;
import com.dormelio.agent.weixin.model.WxAct_WebMenu_Model;
import com.dormelio.bstudio.action.I_NodeDesigner;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.tools.Serialtool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Map;

import javax.swing.JDialog;

public class WxAct_WebMenu_DesignForm implements I_NodeDesigner   
{
	public static final Log	log	= LogFactory.getLog();
	public final static Font defFont = new Font("宋体", Font.PLAIN, 12);
	StringBuffer errInfo=new StringBuffer();
	
	/**
	 * The dialog's parent frame comes from this app, fetched when the instance is built; setEnv
	 * ignores its app argument.
	 */
	final AbstractStudioApp app = AbstractStudioApp.getApp(); 
	
	WfNodeRt wfNode;
	private WxAct_WebMenu_Model model;

	public void setEnv(AbstractStudioApp app, WfNodeRt wfNode, Map<String, String> envProps) {
		this.wfNode = wfNode;
	}

	public boolean onInit(StringBuffer errInfo) {
		return true;
	}
	public void onDestroy() {		
	}
   

	/**
	 * Returned when the form gives back no bean, meaning the user made no change to save.
	 */
	Const.DialogButton exitButton=Const.DialogButton.Cancel;
	JDialog dlg;

	public Const.DialogButton designNode(Rectangle r, StringBuffer errInfo) {

		String title = String.format("设计微信WebMenu节点：<%s.%s>", wfNode.getSubjectName(),wfNode.getNodeName());
		dlg = new JDialog(app.getMainFrame(), title, true);
		dlg.setBounds(r);
		
		WxAct_WebMenu_Model model=null;
		model = loadProperties();

		WxWebMenuMainForm form = new WxWebMenuMainForm(dlg);
		
		form.loadModel(wfNode, model);

		dlg.setContentPane(form);
		// The dialog is modal, so this call blocks until the user closes it; only after that is
		// getBean read.
		dlg.setVisible(true);
		dlg.dispose();
		
		model = form.getBean();
		if (model != null) {
			saveProperties(model);
			return Const.DialogButton.Ok;
		} else {
			return exitButton;
		}
	}

	private WxAct_WebMenu_Model loadProperties() {
		byte[] bytes = wfNode.getPojo().getJaxbText();
		// Empty or missing bytes, or an object of another type, fall through to the code below.
		if (bytes == null || bytes.length == 0) {
		} else {
			Object o = Serialtool.popObject(bytes);
			if (o == null || !(o instanceof WxAct_WebMenu_Model)) {

			} else {
				return (WxAct_WebMenu_Model) o;
			}
		}
		
		if (model == null) {
			model = new WxAct_WebMenu_Model();
		}
		// In those fall-through cases the result is null, so form.loadModel receives null rather
		// than the instance put in the field.
		return null;
	}


	private void saveProperties(WxAct_WebMenu_Model bo) {
		byte[] bytes = Serialtool.pushObject(bo);
		dlg.setVisible(false);
		wfNode.getPojo().setJaxbText(bytes);
	}

	public Dimension getPreferredSize() {
		return new Dimension(800, 500);
	}
	
	

}
