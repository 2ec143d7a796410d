/*
 * Palette icon for one activity of a subject that can be dragged out as a copy. The drag carries a
 * TransferableHashMap that holds the activity and the subject, keyed by the simple names of their
 * classes. A new drag gesture recognizer is made each time the mouse enters the icon, and the
 * status bar then shows the activity's id and name.
 */
package com.dormelio.studio.pub.ui;

import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.pub.gui.util.TransferableHashMap;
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
import javax.swing.SwingConstants;

public class WfActImage extends AbstractPaletteImage {

    final WfActRegRt act;
    private final WfSubjectRt subject;
    
    public WfActImage(WfSubjectRt subject, WfActRegRt act) {
        // Uses the activity's best icon with empty text and leading alignment.
        this(subject, act, "", act.getBestIcon(), SwingConstants.LEADING);
    }

    /**
     * Creates a palette image for the given activity of a subject.
     */
    private WfActImage(WfSubjectRt subject, WfActRegRt act, String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
        this.act = act;
        this.subject = subject;
        initComponents();
    }

    @Override
    public void dragDropEnd(DragSourceDropEvent dsde) {
    }

    @Override
    public void dragEnter(DragSourceDragEvent dsde) {
    }

    @Override
    public void dragExit(DragSourceEvent dse) {
    }

    @Override
    public void dragGestureRecognized(DragGestureEvent dge) {
        try {
            // The map is labelled with WfActRegRt's simple name, and the same simple names are the
            // keys for reading the activity and subject back out.
            TransferableHashMap<String, Object> m = new TransferableHashMap<String, Object>(WfActRegRt.class.getSimpleName());
            m.put(WfActRegRt.class.getSimpleName(), act);
            m.put(WfSubjectRt.class.getSimpleName(), subject);
            // If the drag cannot start, InvalidDnDOperationException is caught below and the
            // gesture ends with no message.
            dragSource.startDrag(dge, DragSource.DefaultCopyDrop, m, this);
        } catch (InvalidDnDOperationException ex) {
        }
    }

    @Override
    public void dragOver(DragSourceDragEvent dsde) {
        // Called repeatedly while the drag moves, so unfocusLastImage runs many times during a
        // single drag.
        unfocusLastImage();
    }

    @Override
    public void dropActionChanged(DragSourceDragEvent dsde) {
    }

    @Override
    protected void formMouseEntered_Ex(MouseEvent evt) {
        Nbtool_bstudio.writeStatusBarFmt("%s, %s", act.getActivityId(), act.getActReg().getActivityName());
        // The earlier recognizer is detached from this component before a new one is made, so
        // repeated mouse entries do not leave several recognizers attached to it.
        if (this.dragGestureRecognizer != null) {
            this.dragGestureRecognizer.setComponent(null);
        }
        this.dragGestureRecognizer =
                dragSource.createDefaultDragGestureRecognizer(this,
                DnDConstants.ACTION_COPY,
                this);
    }

    private void initComponents() {//GEN-BEGIN:initComponents
    }//GEN-END:initComponents
}
