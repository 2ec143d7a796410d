/*
 * Swing action labeled with the debugger work window title and the debug-work.gif icon loaded from
 * the classpath; triggering it does nothing.
 */
package com.dormelio.studio.top.mmc.dbg;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * Action for the BcaDebugWorkTopComponent component.
 */
public class BcaDebugWorkAction extends AbstractAction {
    
    public BcaDebugWorkAction() {
        super("调试器工作窗口");
        putValue(SMALL_ICON, new ImageIcon(getClass().getResource("/com/dormelio/studio/top/mmc/dbg/debug-work.gif")));
    }
    
    public void actionPerformed(ActionEvent evt) {
    }
}
