/*
 * Main studio window: a CardLayout panel of work views sits above a read-only status field, under
 * a menu bar with a system menu, a view menu and a help menu. The constructor only creates empty
 * panels and menus, and wfinit must be called afterwards to fill the cards and register the
 * canvas's extra menus. The view menu's radio items call showCard, which shows the chosen card and
 * swaps in any extra menus registered for it in dynMenus, removing those of the previous card.
 * Closing the window is routed through a confirmation prompt before the application is shut down.
 */
package com.dormelio.studio;

import com.dormelio.pub.tools.Nettool;
import com.dormelio.pub.tools.ProgressbarWindow;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.studio.act.tools.StudioConfigForm;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.menu.I_DynBcaMenuBar;
import com.dormelio.studio.menu.NCanvasMenuBar;
import com.dormelio.studio.meta.file.gui.MF_FileFormatPanel;
import com.dormelio.studio.templ.top.TResTopComponent;
import com.dormelio.studio.templ.top.TemplateWorkTopComponent;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.studio.top.NBlogForm;
import com.dormelio.studio.top.NCanvasForm;
import com.dormelio.studio.top.NDebugForm;
import com.dormelio.studio.top.NManagerForm;
import com.dormelio.studio.top.flow.FlowModel;
import com.dormelio.studio.top.help.AboutBcaDialog;
import com.dormelio.studio.top.mmc.dbg.BcaDbgTreeTopComponent;
import com.dormelio.studio.top.tools.state.BcaServerStateForm;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;

import org.openide.util.NbBundle;

public class NStudioFrame extends JFrame {

    final BStudioApp app;

    /**
     * initComponents sets EXIT_ON_CLOSE, so this call must come after it; otherwise closing would
     * end the program without the confirmation in processWindowEvent.
     */
    public NStudioFrame(BStudioApp app) {
        this.app = app;
        initComponents();
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    }

    /**
     * super runs first so registered window listeners still get the event; on WINDOW_CLOSING the
     * exit prompt runs, and if the user declines, DO_NOTHING_ON_CLOSE leaves the frame open.
     */
    @Override
    protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            miExitActionPerformed(null);
        }
    }

    private void initComponents() {
        buttonGroup1 = new ButtonGroup();
        cardPanel = new JPanel();
        flowCanvasPanel = new JPanel();
        managerPanel = new JPanel();
        debugPanel = new JPanel();
        templatePanel = new JPanel();
        blogPanel = new JPanel();
        toolsPanel = new JPanel();
        statusField = new JTextField();
        menuBar = new JMenuBar();
        menuFile = new JMenu();
        miServerStateManager = new JMenuItem();
        miConfigManager = new JMenuItem();
        miExit = new JMenuItem();
        menuWin = new JMenu();
        miFlowBuild = new JRadioButtonMenuItem();
        miDebug = new JRadioButtonMenuItem();
        miManager = new JRadioButtonMenuItem();
        miBlog = new JRadioButtonMenuItem();
        helpMenu = new JMenu();
        miHelpCenter = new JMenuItem();
        miAboutBCA = new JMenuItem();
        jMenuItem1 = new JMenuItem();

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // The names passed to add here are the keys used by showCard and dynMenus, so they must
        // match exactly; CardLayout shows the first added card, flowCanvasPanel, until another is
        // chosen.
        cardPanel.setLayout(new CardLayout());

        flowCanvasPanel.setLayout(new BorderLayout());
        cardPanel.add(flowCanvasPanel, "flowCanvasPanel");

        managerPanel.setLayout(new BorderLayout());
        cardPanel.add(managerPanel, "managerPanel");

        debugPanel.setLayout(new BorderLayout());
        cardPanel.add(debugPanel, "debugPanel");

        templatePanel.setLayout(new BorderLayout());
        cardPanel.add(templatePanel, "templatePanel");

        blogPanel.setLayout(new BorderLayout());
        cardPanel.add(blogPanel, "blogPanel");

        toolsPanel.setLayout(new BorderLayout());
        cardPanel.add(toolsPanel, "toolsPanel");

        getContentPane().add(cardPanel, BorderLayout.CENTER);

        statusField.setEditable(false);
        getContentPane().add(statusField, BorderLayout.SOUTH);

        menuFile.setText("\u7cfb\u7edf");
        // getBundle and getString throw MissingResourceException if the bundle or a key is
        // missing, which would stop the frame from being built.
        ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/dormelio/studio/Bundle");
        miServerStateManager.setText(bundle.getString("NStudioFrame.miServerStateManager.text")); // NOI18N
        miServerStateManager.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miServerStateManagerActionPerformed(evt);
            }
        });
        menuFile.add(miServerStateManager);

        miConfigManager.setText(bundle.getString("NStudioFrame.miConfigManager.text")); // NOI18N
        miConfigManager.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miConfigManagerActionPerformed(evt);
            }
        });
        menuFile.add(miConfigManager);

        miExit.setText("\u9000\u51fa");
        miExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miExitActionPerformed(evt);
            }
        });
        menuFile.add(miExit);

        menuBar.add(menuFile);

        menuWin.setText("\u5de5\u4f5c\u89c6\u56fe");

        // The group keeps the view items mutually exclusive; flow building starts selected because
        // its card is the one shown first.
        buttonGroup1.add(miFlowBuild);
        miFlowBuild.setSelected(true);
        miFlowBuild.setText("\u5efa\u6a21");
        miFlowBuild.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miFlowBuildActionPerformed(evt);
            }
        });
        menuWin.add(miFlowBuild);

        buttonGroup1.add(miDebug);
        miDebug.setText("\u8c03\u8bd5");
        miDebug.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miDebugActionPerformed(evt);
            }
        });
        menuWin.add(miDebug);

        buttonGroup1.add(miManager);
        miManager.setText("\u7ba1\u7406");
        miManager.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miManagerActionPerformed(evt);
            }
        });
        menuWin.add(miManager);

        buttonGroup1.add(miBlog);
        miBlog.setText("\u4e1a\u52a1\u65e5\u5fd7");
        miBlog.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miBLogActionPerformed(evt);
            }
        });
        menuWin.add(miBlog);

        // 模板库: the template card, filled in wfinit
        JRadioButtonMenuItem miTemplate = new JRadioButtonMenuItem("\u6a21\u677f");
        buttonGroup1.add(miTemplate);
        // Switches directly to the template card; no dynamic menus are registered under
        // "templatePanel", so showCard only removes the previous card's menus.
        miTemplate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showCard("templatePanel");
            }
        });
        menuWin.add(miTemplate);

        menuBar.add(menuWin);

        helpMenu.setText(bundle.getString("NStudioFrame.helpMenu.text")); // NOI18N

        miHelpCenter.setText(bundle.getString("NStudioFrame.miHelpCenter.text")); // NOI18N
        helpMenu.add(miHelpCenter);

        miAboutBCA.setText(bundle.getString("NStudioFrame.miAboutBCA.text")); // NOI18N
        miAboutBCA.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miAboutBCAActionPerformed(evt);
            }
        });
        helpMenu.add(miAboutBCA);

        // This label is looked up through NbBundle relative to this class, not through the bundle
        // used above.
        jMenuItem1.setText(NbBundle.getMessage(NStudioFrame.class, "NStudioFrame.jMenuItem1.text")); // NOI18N
        jMenuItem1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        helpMenu.add(jMenuItem1);

        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        // Packs to the preferred sizes of the still-empty cards; wfinit adds content later without
        // packing again.
        pack();
    }

    /**
     * evt is not used, so processWindowEvent can pass null; shutdown happens only when the dialog
     * returns true.
     */
    private void miExitActionPerformed(ActionEvent evt) {
        boolean b = Wftool.confirmDialog("退出提示", "真的要退出BCA-Studio？\n请注意保存好模型，以免丢失数据。");
        if (b)
            BStudioApp.getApp().shutdownApp();
    }

    private void miFlowBuildActionPerformed(ActionEvent evt) {
        showCard("flowCanvasPanel");
    }

    /**
     * Shows the debug card, then has the debug tree locate the active flow, passing null when
     * there is no active flow model.
     */
    private void miDebugActionPerformed(ActionEvent evt) {
        showCard("debugPanel");
        FlowModel fm = BstudioGlobal.getActiveFlowModel();
        BcaDbgTreeTopComponent.getDefault().locateToFlow(
                fm == null ? null : fm.getFlow());
    }

    private void miManagerActionPerformed(ActionEvent evt) {
        showCard("managerPanel");
    }

    private void miBLogActionPerformed(ActionEvent evt) {
        showCard("blogPanel");
    }

    private void miServerStateManagerActionPerformed(ActionEvent evt) {
        BcaServerStateForm form = new BcaServerStateForm();
        form.work();
    }

    private void miConfigManagerActionPerformed(ActionEvent evt) {
        StudioConfigForm cp = new StudioConfigForm();
        cp.work();
    }

    private void miAboutBCAActionPerformed(ActionEvent evt) {
        AboutBcaDialog dlg = new AboutBcaDialog(this, true);
        // Bounds come from app.getCenterBounds using the dialog's preferred size, then the dialog
        // is shown.
        dlg.setBounds(app.getCenterBounds(dlg.getPreferredSize()));
        dlg.setVisible(true);
    }

    private void jMenuItem1ActionPerformed(ActionEvent evt) {
        MF_FileFormatPanel p = new MF_FileFormatPanel();
        p.work();
    }

    public void setStatus(String s) {
        statusField.setText(s);
    }

    /**
     * The provider whose menus are currently inserted in menuBar, or null if the current card
     * contributed none; showCard uses it to know what to remove.
     */
    I_DynBcaMenuBar activeDMenuBar = null;

    /**
     * An unknown card name leaves CardLayout showing the current card, but the menus are still
     * cleared because no provider is found for that name. Removal calls getDynMenus again, so it
     * relies on that call returning the same JMenu objects that were added. New menus are inserted
     * from index 1, after the system menu and before the view menu. For example, going from
     * flowCanvasPanel to debugPanel removes every canvas menu, adds none, and sets activeDMenuBar
     * to null.
     */
    public void showCard(String cardName) {
        CardLayout l = (CardLayout) cardPanel.getLayout();
        l.show(cardPanel, cardName);

        if (activeDMenuBar != null)
            for (JMenu m : activeDMenuBar.getDynMenus())
                menuBar.remove(m);

        I_DynBcaMenuBar dmenuBar = dynMenus.get(cardName);

        if (dmenuBar != null) {
            int i = 1;
            for (JMenu m : dmenuBar.getDynMenus())
                menuBar.add(m, i++);
        }

        activeDMenuBar = dmenuBar;
    }

    /**
     * Maps a card name to the provider of its extra menus; only flowCanvasPanel gets one, in
     * wfinit.
     */
    final Map<String, I_DynBcaMenuBar> dynMenus = new HashMap<String, I_DynBcaMenuBar>();

    private JPanel blogPanel;
    private ButtonGroup buttonGroup1;
    private JPanel cardPanel;
    private JPanel debugPanel;
    private JPanel flowCanvasPanel;
    private JMenu helpMenu;
    private JMenuItem jMenuItem1;
    private JPanel managerPanel;
    private JMenuBar menuBar;
    private JMenu menuFile;
    private JMenu menuWin;
    private JMenuItem miAboutBCA;
    private JRadioButtonMenuItem miBlog;
    private JMenuItem miConfigManager;
    private JRadioButtonMenuItem miDebug;
    private JMenuItem miExit;
    private JRadioButtonMenuItem miFlowBuild;
    private JMenuItem miHelpCenter;
    private JRadioButtonMenuItem miManager;
    private JMenuItem miServerStateManager;
    private JTextField statusField;
    private JPanel templatePanel;
    private JPanel toolsPanel;

    /**
     * Must run once after construction, before the views are used; it advances the progress bar
     * twice, once after the canvas and once at the end, so the caller's bar should allow for those
     * two steps.
     */
    public void wfinit(ProgressbarWindow bar) {
        Nettool.initSocketFactory();
        flowCanvasPanel.add(NCanvasForm.getInst(), BorderLayout.CENTER);
        // The provider is registered before showCard so that showing the canvas card inserts its
        // menus straight away.
        dynMenus.put("flowCanvasPanel", new NCanvasMenuBar());
        showCard("flowCanvasPanel");
        bar.incValue();

        // 初始化调试窗口中的面板
        debugPanel.add(new NDebugForm().getRootWindow(), BorderLayout.CENTER);

        managerPanel.add(new NManagerForm().getRootWindow(), BorderLayout.CENTER);

        blogPanel.add(new NBlogForm().getRootWindow(), BorderLayout.CENTER);

        javax.swing.JSplitPane templateSplit = new javax.swing.JSplitPane(javax.swing.JSplitPane.HORIZONTAL_SPLIT,
                TResTopComponent.getDefault(), TemplateWorkTopComponent.getDefault());
        // Gives the resource tree on the left an initial width of 300 pixels, with the work area
        // taking the rest.
        templateSplit.setDividerLocation(300);
        templatePanel.add(templateSplit, BorderLayout.CENTER);
        TemplateWorkTopComponent.getDefault().showBasePanel();
        bar.incValue();
    }
}
