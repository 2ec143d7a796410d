/*
 * Action wrapper that shows another action's small icon with an empty name, and keeps both a
 * canvas and that action. actionPerformed handles only ACTION_PERFORMED events and compares the
 * event's command with three fixed strings.
 */
package com.dormelio.studio.flow.canvas;

import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

public class EventRedirector extends AbstractAction {

    static final Log log = LogFactory.getLog();

    final FlowCanvas canvas;

    protected Action action;

    public EventRedirector(FlowCanvas canvas, Action action) {
	// The wrapped action must be non-null, and its SMALL_ICON must be an ImageIcon or null, or the
	// cast throws.
	super("", (ImageIcon) action.getValue(SMALL_ICON));
	this.canvas = canvas;
	this.action = action;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
	if (e.getID() == ActionEvent.ACTION_PERFORMED) {
	    if ("\u9353\ue044\u578f".equals(e.getActionCommand())) {

	    }

	    if ("\u6fb6\u5d85\u57d7".equals(e.getActionCommand())) {

	    }

	    if ("\u7eee\u6a3f\u521b".equals(e.getActionCommand())) {

	    }
	}
    }
}
