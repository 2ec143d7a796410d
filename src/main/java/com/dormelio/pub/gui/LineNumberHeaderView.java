/*
 * Draws line numbers in a scroll pane's row header. On addNotify it finds the enclosing scroll
 * pane's view and listens for the view's resizes. For a text component it also listens for
 * document inserts and removals, and each of these events triggers a relayout and repaint. Size
 * and painting follow the text component's line elements and their on-screen positions. Without a
 * text component, rows are spaced by the font height.
 */
package com.dormelio.pub.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * 文本编辑区的行号栏, 作为 JScrollPane 的 row header.
 * 视图是文本组件时按各行实际位置画号, 否则按字体行高逐行画.
 */
public class LineNumberHeaderView extends JComponent {

    private static final long serialVersionUID = 1L;
    /**
     * Pixels of padding on each side of the numbers.
     */
    private static final int MARGIN = 4;

    private final Font font;
    private JTextComponent textComp;

    /**
     * Keeps the header's preferred height in step when the view is resized.
     */
    private final ComponentAdapter sizeListener = new ComponentAdapter() {
        @Override
        public void componentResized(ComponentEvent e) {
            revalidate();
            repaint();
        }
    };

    private final DocumentListener docListener = new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
            changed();
        }

        public void removeUpdate(DocumentEvent e) {
            changed();
        }

        // Attribute-only changes do not alter the line count or the line positions.
        public void changedUpdate(DocumentEvent e) {
        }
    };

    public LineNumberHeaderView(Font font) {
        this.font = font != null ? font : new Font(Font.MONOSPACED, Font.PLAIN, 12);
        setFont(this.font);
        setForeground(Color.GRAY);
        setBackground(new Color(240, 240, 240));
        setOpaque(true);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // 在 row header 中: 父为 viewport, 祖先为 JScrollPane
        JScrollPane sp = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
        Component view = sp == null ? null : sp.getViewport().getView();
        if (view != null) {
            view.addComponentListener(sizeListener);
        }
        if (view instanceof JTextComponent) {
            textComp = (JTextComponent) view;
            textComp.getDocument().addDocumentListener(docListener);
        }
    }

    @Override
    public void removeNotify() {
        // Removes the listeners so a header taken out of its scroll pane no longer reacts to the
        // old document.
        if (textComp != null) {
            textComp.getDocument().removeDocumentListener(docListener);
            textComp.removeComponentListener(sizeListener);
            textComp = null;
        }
        super.removeNotify();
    }

    private void changed() {
        // Deferred to a later event-queue turn, so it runs after the current document notification
        // has finished.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                revalidate();
                repaint();
            }
        });
    }

    private int getLineCount() {
        if (textComp != null) {
            // Each child of the default root element is one line, and an empty document still
            // counts as 1.
            return Math.max(1, textComp.getDocument().getDefaultRootElement().getElementCount());
        }
        return Math.max(1, getHeight() / Math.max(1, getFontMetrics(font).getHeight()));
    }

    @Override
    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(font);
        // At least three digits wide, so the width changes only past 999 lines. Example: 1234
        // lines with a digit width of 7 give 4 × 7 + 8 = 36 pixels.
        int digits = Math.max(3, String.valueOf(getLineCount()).length());
        // The height follows the text component, so the header scrolls in step with it.
        int h = textComp != null ? textComp.getPreferredSize().height : fm.getHeight() * getLineCount();
        return new Dimension(fm.charWidth('0') * digits + MARGIN * 2, h);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Rectangle clip = g.getClipBounds();
        g.setColor(getBackground());
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
        g.setColor(getForeground());
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        int w = getWidth() - MARGIN;

        if (textComp != null) {
            Element root = textComp.getDocument().getDefaultRootElement();
            // 从可见区第一行开始画
            int first = root.getElementIndex(textComp.viewToModel2D(new java.awt.Point(0, clip.y)));
            for (int i = first; i < root.getElementCount(); i++) {
                Rectangle2D r;
                try {
                    r = textComp.modelToView2D(root.getElement(i).getStartOffset());
                } catch (BadLocationException ex) {
                    break;
                }
                // Stops at the first line that starts below the clip.
                if (r == null || r.getY() > clip.y + clip.height) break;
                String s = String.valueOf(i + 1);
                // The baseline is the bottom of the line's box minus the font descent, and x
                // right-aligns the number against the margin.
                int y = (int) (r.getY() + r.getHeight()) - fm.getDescent();
                g.drawString(s, w - fm.stringWidth(s), y);
            }
        } else {
            int lh = Math.max(1, fm.getHeight());
            // Example: line height 16, clip y 40 and clip height 100 give rows 2 to 9, drawn as
            // numbers 3 to 10.
            int start = clip.y / lh;
            int end = (clip.y + clip.height) / lh + 1;
            for (int i = start; i <= end; i++) {
                String s = String.valueOf(i + 1);
                g.drawString(s, w - fm.stringWidth(s), (i + 1) * lh - fm.getDescent());
            }
        }
    }
}
