/*
 * Contract for the window or dialog that holds a work pane: it supplies the app and closes itself
 * when asked.
 */
package com.dormelio.pub.gui;

import com.dormelio.templ.pub.AbstractStudioApp;

/**
 * 承载工作面板的容器(对话框或窗口): 面板经它取得应用, 并请它关闭自己.
 */
public interface I_WfPaneContainer {

    AbstractStudioApp getWinApp();

    void close();
}
