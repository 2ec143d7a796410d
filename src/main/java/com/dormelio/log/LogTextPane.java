/*
 * Singleton Swing text pane that mirrors the process's standard output and error streams. The
 * first call to getLogTextPane creates the pane and swaps System.out and System.err for
 * PrintStreams over TeeStream. Each TeeStream writes every byte to the original stream and buffers
 * it until a newline. It then hands the decoded line to appendText, which moves the insert onto
 * the event dispatch thread. doAppend inserts the text with a red or default style, trims the
 * oldest text past MAX_CHARS and scrolls to the end.
 */
package com.dormelio.log;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * 日志窗(单例): 接管 System.out / System.err, 原输出照常, 同时逐行显示在本窗格.
 * 错误输出以红色显示; 只保留最近 MAX_CHARS 个字符.
 */
public class LogTextPane extends JTextPane {

    private static final long serialVersionUID = 1L;
    private static final int MAX_CHARS = 200000;

    /**
     * Set once by getLogTextPane, and TeeStream.flushLine reads it without its own null check.
     */
    private static LogTextPane inst = null;

    private final SimpleAttributeSet outAttr = new SimpleAttributeSet();
    private final SimpleAttributeSet errAttr = new SimpleAttributeSet();

    /**
     * inst is assigned before the streams are replaced, so a line printed right after redirection
     * finds a pane to append to. Later calls return the same pane and do not wrap the streams
     * again. Autoflush is on for both new PrintStreams.
     */
    public static synchronized LogTextPane getLogTextPane() {
        if (inst == null) {
            inst = new LogTextPane();
            System.setOut(new PrintStream(new TeeStream(System.out, false), true));
            System.setErr(new PrintStream(new TeeStream(System.err, true), true));
        }
        return inst;
    }

    private LogTextPane() {
        setEditable(false);
        setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        // outAttr stays empty, so standard output uses the pane's default style and only error
        // text is coloured.
        StyleConstants.setForeground(errAttr, Color.RED);
        JPopupMenu pop = new JPopupMenu();
        // The popup's single action empties the whole pane, including both output and error text.
        pop.add(new AbstractAction("清除") {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                setText("");
            }
        });
        setComponentPopupMenu(pop);
    }

    /** 追加一段文本(任意线程可调用) */
    public void appendText(final String text, final boolean error) {
        // Swing documents must be changed on the event dispatch thread. Calls from other threads
        // are queued through invokeLater, which keeps the order in which they were queued.
        if (SwingUtilities.isEventDispatchThread()) {
            doAppend(text, error);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    doAppend(text, error);
                }
            });
        }
    }

    private void doAppend(String text, boolean error) {
        Document doc = getDocument();
        try {
            doc.insertString(doc.getLength(), text, error ? errAttr : outAttr);
            // Trims from the front after the insert. Example: with a limit of 200000, a document
            // that reaches 200050 characters loses its first 50 characters.
            int over = doc.getLength() - MAX_CHARS;
            if (over > 0) {
                doc.remove(0, over);
            }
        } catch (BadLocationException ex) {
            // 不可能: 位置取自文档本身
        }
        // Moving the caret to the end keeps the newest text in view.
        setCaretPosition(doc.getLength());
    }

    /** 写到原流, 并按行转给日志窗 */
    private static class TeeStream extends OutputStream {
        private final PrintStream orig;
        private final boolean error;
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();

        TeeStream(PrintStream orig, boolean error) {
            this.orig = orig;
            this.error = error;
        }

        /**
         * The original stream gets the byte first, so console output is unchanged. The pane only
         * receives complete lines.
         */
        @Override
        public synchronized void write(int b) {
            orig.write(b);
            line.write(b);
            if (b == '\n') {
                flushLine();
            }
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) {
            orig.write(b, off, len);
            // Scans the chunk byte by byte. A chunk with three newlines produces three appends,
            // and any trailing partial line waits in the buffer for the next newline.
            for (int i = off; i < off + len; i++) {
                line.write(b[i]);
                if (b[i] == '\n') {
                    flushLine();
                }
            }
        }

        @Override
        public synchronized void flush() {
            orig.flush();
        }

        private void flushLine() {
            // Decoding a whole line at once with the default charset keeps multi-byte characters
            // from being split across appends.
            String s = new String(line.toByteArray(), Charset.defaultCharset());
            line.reset();
            inst.appendText(s, error);
        }
    }
}
