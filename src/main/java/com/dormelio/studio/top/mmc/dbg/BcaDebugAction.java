/*
 * Swing action labeled with the debugger tree window title and the debug.gif icon loaded from the
 * classpath; triggering it does nothing.
 */
package com.dormelio.studio.top.mmc.dbg;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * Action for the BcaDbgTreeTopComponent component.
 */
public class BcaDebugAction extends AbstractAction {
    
    public BcaDebugAction() {
        super("调试器目录树");
        putValue(SMALL_ICON, new ImageIcon(getClass().getResource("/com/dormelio/studio/top/mmc/dbg/debug.gif")));
    }
    
    public void actionPerformed(ActionEvent evt) {
    }
}
