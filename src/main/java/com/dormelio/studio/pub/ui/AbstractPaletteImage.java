/*
 * Palette label that paints a red selection block while the mouse is over it. Mouse entry and exit
 * are wired in initComponents. The static currentFocusImage tracks the image entered last, and
 * entering another image first clears that one's highlight. Subclasses implement the drag
 * listeners and formMouseEntered_Ex, which runs after the highlight is set.
 */
package com.dormelio.studio.pub.ui;

import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.studio.tools.Gtool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;

public abstract class AbstractPaletteImage extends JLabel implements
	DragSourceListener, DragGestureListener {

    protected static Log log = LogFactory.getLog();

    /**
     * Static and package-visible, so subclasses can drop the highlight too (FixToolImage does this
     * during a drag). It does nothing when no image is focused.
     */
    static void unfocusLastImage() {
        if (currentFocusImage != null) {
            currentFocusImage.mouseFocus = false;
            currentFocusImage.repaint();
            currentFocusImage = null;
        }
    }

    protected final BStudioApp app = BstudioGlobal.getApp();

    /**
     * Shared by all palette images, so it refers to at most the one image entered last.
     */
    protected static AbstractPaletteImage currentFocusImage = null;

    protected boolean mouseFocus = false;
    /**
     * Each image has its own DragSource; subclasses start drags from it.
     */
    protected DragSource dragSource = new DragSource();

    protected DragGestureRecognizer dragGestureRecognizer = null;
    protected AbstractPaletteImage(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);

        initComponents();
    }

    private void formMouseEntered(MouseEvent evt) {
        unfocusLastImage();
        currentFocusImage = this;
        mouseFocus = true;
        repaint();
        formMouseEntered_Ex(evt);
    }

    protected abstract void formMouseEntered_Ex(MouseEvent evt);
    /**
     * Clears focus. The recognizer stays in its field for the next entry. Subclasses get no exit
     * hook.
     */
    private void formMouseExited(MouseEvent evt) {
	// Exit sets the background white, clears the highlight flag and empties the shared focus field
	// without calling unfocusLastImage.
	this.setBackground(Color.WHITE);
	this.repaint();
	mouseFocus = false;
	currentFocusImage = null;
    }

    private void initComponents() {

	addMouseListener(new MouseAdapter() {
	    @Override
	    public void mouseEntered(MouseEvent evt) {
		formMouseEntered(evt);
	    }

	    @Override
	    public void mouseExited(MouseEvent evt) {
		formMouseExited(evt);
	    }
	});
    }

    @Override
    protected void paintComponent(Graphics g) {
	super.paintComponent(g);
	// The red block is painted over the normal label painting only while mouseFocus is set.
	if (mouseFocus)
	    Gtool.paintSelectBlock(g, this, Color.RED, null);

    }
}
