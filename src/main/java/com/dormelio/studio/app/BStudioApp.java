/*
 * Reads the configuration, checks the base-server connection, optionally runs a login dialog, and
 * then builds and shows the main frame on the event thread while a progress window stays open. The
 * constructor does all of this. If any step fails, it returns early and leaves the main frame
 * null, and main treats a null frame as a failed start. mainLoad is called separately, later, to
 * load the local containers. It can be repeated after a failure because each call re-runs every
 * check. shutdownApp saves the configuration before disposing the frame and exiting.
 */
package com.dormelio.studio.app;

import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.ProgressbarWindow;
import com.dormelio.pub.tools.Systool;
import com.dormelio.studio.BStudioConfig;
import com.dormelio.studio.BStudioConfigBean;
import com.dormelio.studio.NStudioFrame;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.templ.pub.I_StudioConfig;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Frame;
import java.awt.Rectangle;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXLoginPane;
import org.jdesktop.swingx.plaf.LoginPaneAddon;
import org.jdesktop.swingx.plaf.LookAndFeelAddons;
import org.jdesktop.swingx.plaf.UIManagerExt;

/**
 * BCA-Studio 应用: 读配置, 连接基础服务器, 登录, 建主窗口并装入各工作视图.
 */
public class BStudioApp extends AbstractStudioApp
{
    /**
     * One logger for the whole class, also returned by getLog for the shared base code.
     */
    static final Log log = LogFactory.getLog();

    /** Studio配置 */
    public final BStudioConfig cfg;

    /**
     * Created only after login succeeds, so it stays null when the constructor returns early.
     */
    private ProgressbarWindow bar;

    /**
     * Null until buildMainFrame runs on the event thread, and forced back to null if building
     * fails.
     */
    private NStudioFrame mainFrame;

    public static void main(String[] args)
    {
        Systool.initStartDir(true);
        BStudioApp app = new BStudioApp(args);
        // Every early return in the constructor leaves the main frame null, so a refused login, a
        // failed connection or a failed build all end the process with status 1.
        if (app.getMainFrame() == null) {
            System.exit(1);
        }
    }

    public BStudioApp(String[] args)
    {
        // Command-line configuration arguments are parsed before the shared configuration is
        // loaded, so they are in place when loadConfig runs.
        SGlobal.parseConfigArgs(args);
        PubConfig.getConfig().loadConfig();
        // Assigned before any early return, as a final field must be.
        cfg = new BStudioConfig();
        // 登录前须连上基础服务器
        if (!checkWfBaseConnection(true)) {
            return;
        }
        BStudioLoginService loginService = new BStudioLoginService(this);
        // When the auth check is off, no dialog is shown and the operating-system user name
        // becomes the login user id.
        if (loginService.isBcaAuthCheckEnable()) {
            // swingx takes the dialog's button texts from UIManager.getString, which since Java 9 misses its bundles
            LookAndFeelAddons.contribute(new LoginPaneAddon());
            for (String k : new String[] { "JXLoginPane.loginString", "JXLoginPane.cancelString" })
                UIManager.put(k, UIManagerExt.getString(k, Locale.getDefault()));
            // Any status other than SUCCEEDED, including a cancelled dialog, ends startup with no
            // main frame.
            if (JXLoginPane.showLoginDialog(null, loginService) != JXLoginPane.Status.SUCCEEDED) {
                return;
            }
        }
        else {
            setLoginUserId(System.getProperty("user.name"));
        }
        bar = new ProgressbarWindow("BCA-Studio 启动中...");
        bar.setMaximum(5);
        // 主窗口在事件线程中建立, 以免与界面更新同时改动组件树
        try {
            // invokeAndWait blocks this thread until the frame is built, so bar.close below never
            // runs while the build is still in progress.
            SwingUtilities.invokeAndWait(this::buildMainFrame);
        }
        catch (Exception e) {
            log.error("主窗口建立失败", e);
            // buildMainFrame may already have assigned the frame before it failed, so the field is
            // cleared so that main sees the start as failed.
            mainFrame = null;
        }
        bar.close();
    }

    private void buildMainFrame()
    {
        mainFrame = new NStudioFrame(this);
        mainFrame.wfinit(bar);
        BStudioConfigBean cb = getBStudioConfigBean();
        // In full-size mode, the frame gets centred bounds before it is maximised, so it has a
        // normal-state size to return to when restored.
        if ("_FULL_".equals(cb.getFrameSize())) {
            mainFrame.setBounds(getCenterBounds(Integer.MAX_VALUE, Integer.MAX_VALUE));
            mainFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
        }
        else {
            mainFrame.setBounds(new Rectangle(cb.getFrameRect()));
        }
        mainFrame.setVisible(true);
    }

    public static BStudioApp getApp()
    {
        // Throws ClassCastException if the running application is some other AbstractStudioApp.
        return (BStudioApp) AbstractStudioApp.getApp();
    }

    /**
     * 装入本地容器(主体与活动模板); 失败时 errInfo 给出原因, 下次调用再试.
     */
    public boolean mainLoad(StringBuffer errInfo)
    {
        // The checks run in a fixed order and stop at the first failure, and each failure adds a
        // reason to errInfo. With the short-circuit OR below, the deployment container is only
        // checked once the metadata container is ready.
        if (!checkWfBaseConnection(false)) {
            errInfo.append("基础服务器连接失败: ").append(getWfBaseClientApi().getUrl());
            return false;
        }
        Ret ret = getLocalResContainer().loadSubjectTemplatesFromWfBase();
        if (!ret.isRetSuccess()) {
            errInfo.append(ret.getInfoString());
            return false;
        }
        // 元数据容器与部署容器
        if (!checkLocalMetaContainerReady() || !checkLocalContainer()) {
            errInfo.append("元数据或部署容器装入失败");
            return false;
        }
        // 引擎客户端(主窗口标题显示其地址), 用到时才连接
        if (bweClientApi == null)
            bweClientApi = new BweClientApi();
        // The engine client is created once and reused on later calls; creating it does not
        // connect yet.
        return true;
    }

    public void shutdownApp()
    {
        log.info("BCA-Studio 退出");
        // The configuration is written before the frame is disposed, and the frame is only
        // disposed when startup got that far.
        cfg.writeFile();
        if (mainFrame != null) {
            mainFrame.dispose();
        }
        System.exit(0);
    }

    public ProgressbarWindow getBar()
    {
        return bar;
    }

    @Override
    public NStudioFrame getMainFrame()
    {
        return mainFrame;
    }

    @Override
    public String getAppName()
    {
        return "BCA-Studio";
    }

    @Override
    public Log getLog()
    {
        return log;
    }

    /** 引擎客户端, 未连接过时为 null */
    public BweClientApi getBweClientApi()
    {
        // Set by mainLoad, so this returns null until mainLoad has succeeded at least once.
        return bweClientApi;
    }

    @Override
    public WfFlowBuildRt getWorkingWfFlowBuild()
    {
        return BstudioGlobal.getActiveWfFlowBuild();
    }

    public BStudioConfig getBStudioConfig()
    {
        return cfg;
    }

    public BStudioConfigBean getBStudioConfigBean()
    {
        return cfg.getCfgBean();
    }

    @Override
    public I_StudioConfig getStudioConfig()
    {
        return cfg;
    }
}
