/*
 * Shows an about dialog with a splash image above four text labels. Clicking the image or either
 * of the two web-address labels opens a page in the system browser through openUrl, and moving the
 * pointer over them switches the cursor to a hand. The constructor builds everything in
 * initComponents, which ends in pack, so the dialog's size comes from the preferred sizes of the
 * image and the labels. The last label is plain text with no listeners.
 */
package com.dormelio.studio.top.help;

import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.LayoutStyle;

public class AboutBcaDialog extends JDialog {

    /**
     * Instance logger that openUrl uses to record URI parse failures and browser-launch failures.
     */
    final Log log = LogFactory.getLog();
    /**
     * The modal flag goes straight to JDialog, and the title is set after initComponents, which
     * sets none itself.
     */
    public AboutBcaDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setTitle("关于BCA....");
    }

    private void initComponents() {

        imgLabel = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();

        // Closing the window disposes the dialog and releases its native resources instead of only
        // hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // The image is a classpath resource in this package, so the gif has to be packaged
        // alongside the classes.
        imgLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dormelio/studio/top/help/splash.gif"))); // NOI18N
        // A click on the image opens the same address that a click on jLabel3 opens.
        imgLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                imgLabelMouseClicked(evt);
            }
        });
        imgLabel.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                imgLabelMouseMoved(evt);
            }
        });

        jLabel2.setText("BCA-业务变化适应器");

        jLabel3.setText("http://www.vendor.example");
        jLabel3.setToolTipText("进入BCA论坛");
        jLabel3.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jLabel3MouseClicked(evt);
            }
        });
        jLabel3.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                jLabel3MouseMoved(evt);
            }
        });

        // This label's click target is written separately in jLabel8MouseClicked, so the shown
        // text and the opened address have to be kept in step by hand.
        jLabel8.setText("BCA论坛:http://forum.example");
        jLabel8.setToolTipText("进入BCA论坛");
        jLabel8.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jLabel8MouseClicked(evt);
            }
        });
        jLabel8.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                jLabel8MouseMoved(evt);
            }
        });

        jLabel1.setText("BCA互动空间（QQ群）: 1000000");

        // Horizontally the image sits flush left with no container gap, while the four labels form
        // an indented column. jLabel2 carries a fixed 178-pixel trailing gap, which widens that
        // column's preferred width by 178 pixels beyond the label text.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(imgLabel)
                .addGap(0, 0, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(178, 178, 178))
                    .addComponent(jLabel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertically the items stack in the order image, jLabel2, jLabel3, jLabel8, jLabel1. Only
        // 2 pixels separate the two address labels, and the bottom gap is at least 31 pixels and
        // can grow.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(imgLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel3)
                .addGap(2, 2, 2)
                .addComponent(jLabel8)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel1)
                .addContainerGap(31, Short.MAX_VALUE))
        );

        // pack sizes the dialog to the layout's preferred size, so it has to run after both layout
        // groups are set.
        pack();
    }

    private void jLabel3MouseClicked(MouseEvent evt) {
        openUrl("http://www.vendor.example");
    }

    /**
     * The hand cursor is set again on every move and never reset, but a component's cursor only
     * shows while the pointer is over that component.
     */
    private void jLabel3MouseMoved(MouseEvent evt) {
        jLabel3.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
    }

    private void imgLabelMouseClicked(MouseEvent evt) {
        openUrl("http://www.vendor.example");
    }

    private void imgLabelMouseMoved(MouseEvent evt) {
        imgLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
    }

    private void jLabel8MouseClicked(MouseEvent evt) {
        openUrl("http://forum.example");
    }

    private void jLabel8MouseMoved(MouseEvent evt) {
        jLabel8.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
    }

    /**
     * Parses the text into a URI and passes it to the platform desktop's browse method. A syntax
     * failure and a launch failure are each logged with Toolfunc's call location and the exception
     * message, and neither one is shown to the user.
     */
    private void openUrl(String urlInfo) {
        // 跳转网址
        URI uri = null;
        try {
            uri = new URI(urlInfo);
        } catch (URISyntaxException ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }
        try {
            Desktop desktop = Desktop.getDesktop();
            desktop.browse(uri);
        } catch (IOException ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel imgLabel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel8;
    // End of variables declaration//GEN-END:variables
}
