/*
 * Shows script text in a styled pane where, after edit, only the middle span between a read-only
 * prefix and suffix can change, while simpleEdit makes the whole text editable. fill rebuilds the
 * document and records the prefix and suffix lengths. The document filter checks each user edit
 * against those lengths, and the internalChange flag lets the pane's own rewrites through. Both
 * lengths stay fixed while the user types, so the editable span grows and shrinks between them.
 */
package com.dormelio.pub.gui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTextPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * 脚本编辑区. 两种模式:
 * 简单模式(simpleEdit/setText): 全部文本可编辑;
 * 全局模式(edit(pre, main, post)): 前后生成的代码只读(灰底), 只有中间的方法体可编辑.
 * getText()/getMainText() 都只返回可编辑部分, getWholeText() 返回全部文本.
 */
public class BcaScriptEditPane extends JTextPane {

    private static final long serialVersionUID = 1L;

    /**
     * False only after edit(...); setText and simpleEdit set it back to true.
     */
    private boolean simpleEditMode = true;
    /**
     * Character counts of the read-only prefix and suffix. Both are 0 in simple mode, which leaves
     * the whole document editable. The suffix is found as document length minus postLen.
     */
    private int preLen = 0;
    private int postLen = 0;
    /** 程序内部改写文档时为 true, 过滤器放行 */
    private boolean internalChange = false;

    /**
     * Plain style for editable text. The filter gives every user insert this style, so text typed
     * next to the gray prefix does not take on its look.
     */
    private final SimpleAttributeSet mainAttr = new SimpleAttributeSet();
    private final SimpleAttributeSet fixedAttr = new SimpleAttributeSet();

    public BcaScriptEditPane() {
        setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
        StyleConstants.setForeground(fixedAttr, Color.GRAY);
        StyleConstants.setBackground(fixedAttr, new Color(238, 238, 238));
        ((AbstractDocument) getDocument()).setDocumentFilter(new MainPartFilter());
    }

    public boolean isSimpleEditMode() {
        return simpleEditMode;
    }

    /** 简单模式编辑全部文本 */
    public void simpleEdit(String text) {
        fill("", text, "");
        simpleEditMode = true;
    }

    /** 全局模式: 只有 main 可编辑 */
    public void edit(String pre, String main, String post) {
        fill(pre, main, post);
        simpleEditMode = false;
        // Moves the caret to the first editable position, because fill has just put it at 0,
        // inside the prefix.
        setCaretPosition(preLen);
    }

    /** 置文本并回到简单模式 */
    @Override
    public void setText(String text) {
        simpleEdit(text);
    }

    @Override
    public String getText() {
        return getMainText();
    }

    public String getMainText() {
        try {
            int len = getDocument().getLength();
            // Example: 120 characters with preLen 40 and postLen 20 give the text from offset 40,
            // 60 characters long. Math.max keeps the length from going negative.
            return getDocument().getText(preLen, Math.max(0, len - preLen - postLen));
        } catch (BadLocationException ex) {
            return "";
        }
    }

    public String getWholeText() {
        try {
            return getDocument().getText(0, getDocument().getLength());
        } catch (BadLocationException ex) {
            return "";
        }
    }

    /** 替换可编辑部分, 前后只读部分不变 */
    public void setMainText(String text) {
        StyledDocument doc = getStyledDocument();
        // Lets the filter pass the pane's own removal and insert. The flag is reset in finally, so
        // user edits are filtered again even if the document throws.
        internalChange = true;
        try {
            int len = doc.getLength();
            doc.remove(preLen, len - preLen - postLen);
            doc.insertString(preLen, text == null ? "" : text, mainAttr);
        } catch (BadLocationException ex) {
            throw new IllegalStateException(ex);
        } finally {
            internalChange = false;
        }
    }

    private void fill(String pre, String main, String post) {
        pre = pre == null ? "" : pre;
        main = main == null ? "" : main;
        post = post == null ? "" : post;
        StyledDocument doc = getStyledDocument();
        internalChange = true;
        try {
            doc.remove(0, doc.getLength());
            doc.insertString(0, pre, fixedAttr);
            doc.insertString(doc.getLength(), main, mainAttr);
            doc.insertString(doc.getLength(), post, fixedAttr);
        } catch (BadLocationException ex) {
            throw new IllegalStateException(ex);
        } finally {
            internalChange = false;
        }
        // The lengths are stored after the inserts; the filter does not read them while
        // internalChange is true.
        preLen = pre.length();
        postLen = post.length();
        setCaretPosition(0);
    }

    /** 只放行落在可编辑部分内的改动 */
    private class MainPartFilter extends DocumentFilter {

        private boolean allowed(FilterBypass fb, int offset, int length) {
            if (internalChange) return true;
            // The check uses the live document length, so mainEnd moves as the middle span
            // changes. Example: length 100, preLen 30 and postLen 10 give mainEnd 90. An insert at
            // 90 is allowed, while typing at 91 or deleting 88..92 beeps.
            int mainEnd = fb.getDocument().getLength() - postLen;
            return offset >= preLen && offset + length <= mainEnd;
        }

        @Override
        public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
                throws BadLocationException {
            if (allowed(fb, offset, 0)) {
                // The pane's own inserts keep the style passed by fill or setMainText; user
                // inserts are forced to mainAttr.
                fb.insertString(offset, string, internalChange ? attr : mainAttr);
            } else {
                getToolkit().beep();
            }
        }

        @Override
        public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
            if (allowed(fb, offset, length)) {
                fb.remove(offset, length);
            } else {
                getToolkit().beep();
            }
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
                throws BadLocationException {
            if (allowed(fb, offset, length)) {
                fb.replace(offset, length, text, internalChange ? attrs : mainAttr);
            } else {
                getToolkit().beep();
            }
        }
    }
}
