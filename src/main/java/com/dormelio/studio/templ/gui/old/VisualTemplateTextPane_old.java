/*
 * Lays out one content text as a monospaced, 4-column-tab text area in a scroll pane and forwards
 * clicks on it to the abstract contentText_mouseClicked. If the runtime object also implements
 * DropTargetListener, the text area is registered as a drop target with the object as its
 * listener.
 */
package com.dormelio.studio.templ.gui.old;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Abstract layout for one content text: a monospaced text area in a scroll pane. If the subclass
 * is a DropTargetListener, the text area becomes its drop target.
 */
public abstract class VisualTemplateTextPane_old extends JPanel {
    BorderLayout borderLayout1 = new BorderLayout();

    JScrollPane textSP = new JScrollPane();

    protected JTextArea contentText = new JTextArea();

    public VisualTemplateTextPane_old() {
        // An exception from jbInit is printed and swallowed, so the object is still created.
        try {
            jbInit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        contentText.setFont(new Font("Monospaced", Font.PLAIN, 12));
        contentText.setTabSize(4);
        contentText.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                contentText_mouseClicked(e);
            }
        });
        // The check runs in this constructor but tests the runtime class, so a subclass that
        // implements DropTargetListener is detected here. Creating the DropTarget attaches it to
        // contentText; the object does not need to be kept.
        if (this instanceof DropTargetListener) {
            new DropTarget(contentText, (DropTargetListener) this);
        }
        textSP.getViewport().add(contentText);
        this.add(textSP, BorderLayout.CENTER);
    }

    public abstract void contentText_mouseClicked(MouseEvent e);
}
