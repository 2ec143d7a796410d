/*
 * An Action bound to an ETL canvas and to another action. The constructor takes the other action's
 * small icon with an empty name, and the handler reacts only to ACTION_PERFORMED events, testing
 * their command for cut, copy and paste.
 */
package com.dormelio.agent.dagent.de.fb.etl.canvas;

import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * 事件重定向
 */
public class EtlEventRedirector extends AbstractAction {
	static final Log log = LogFactory.getLog();
	
	final EtlCanvas canvas;
	
	protected Action action;
	
	public EtlEventRedirector(EtlCanvas canvas, Action action) {
		// The wrapped action's SMALL_ICON must be an ImageIcon or null, or this cast throws
		// ClassCastException.
		super("", (ImageIcon) action.getValue(Action.SMALL_ICON));
		this.canvas = canvas;
		this.action = action;
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getID()== ActionEvent.ACTION_PERFORMED) {
			if ("剪切".equals(e.getActionCommand())) {
				
			}
			if ("复制".equals(e.getActionCommand())) {
				
			}
			if ("粘贴".equals(e.getActionCommand())) {
				
			}
		}
		
		
		
	}
	
	
	
	
	

}
