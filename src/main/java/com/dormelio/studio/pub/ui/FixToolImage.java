/*
 * Palette image that drags a bean class as a copy. On mouse entry it writes the class to the
 * status bar and creates a drag gesture recognizer once. A recognized gesture wraps the class in a
 * TransferableHashMap under the key beanClass and starts a copy drag with this image as listener.
 * With no bean class set, no recognizer is made and no drag starts.
 */
package com.dormelio.studio.pub.ui;

import com.dormelio.pub.gui.util.TransferableHashMap;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.studio.tools.Nbtool_bstudio;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.MouseEvent;

import javax.swing.Icon;

public class FixToolImage extends AbstractPaletteImage {
    private Class beanClass = null;

    @Override
    public void dragDropEnd(DragSourceDropEvent dsde) {
    }

    @Override
    public void dragEnter(DragSourceDragEvent dsde) {
    }

    public FixToolImage(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
        initComponents();
    }

    @Override
    public void dragExit(DragSourceEvent dse) {
    }

    @Override
    public void dragGestureRecognized(DragGestureEvent dge) {

        // A drag with no bean class does nothing.
        if (beanClass == null) {
            return;
        }

        try {
            // Wrap the bean class for transfer
            TransferableHashMap<String, Class> m = new TransferableHashMap<String, Class>("FixToolImage");
            m.put("beanClass", beanClass);
            // The map is the transferable, so drop targets read the class under the key beanClass.
            dragSource.startDrag(dge, DragSource.DefaultCopyDrop, m, this);

        } catch (InvalidDnDOperationException ex) {
        }
    }

    @Override
    public void dragOver(DragSourceDragEvent dsde) {
        // During a drag the palette highlight is cleared.
        unfocusLastImage();
    }

    @Override
    public void dropActionChanged(DragSourceDragEvent dsde) {
    }

    @Override
    protected void formMouseEntered_Ex(MouseEvent evt) {
        // Written before the null check, so even a missing class is shown as whatever toStringX
        // returns for null.
        Nbtool_bstudio.writeStatusBar(Toolfunc.toStringX(beanClass));
        if (beanClass == null) {
            return;
        }

        // Create the DragGestureRecognizer
        if (dragGestureRecognizer == null) {
            // Created on the first entry with a class set; later entries reuse it.
            dragGestureRecognizer = dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY, this);
        }

    }

    public Class getBeanClass() {
        return beanClass;
    }

    private void initComponents() {
    }

    public void setBeanClass(Class beanClass) {
        this.beanClass = beanClass;
    }
}
