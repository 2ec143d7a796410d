/*
 * Holds the studio's default settings in one shared instance, reached through getInst(). The
 * private constructor stops code outside the class from building another instance. Values come
 * from the field initializers and are read through getters or public fields, and only the step
 * interval has a setter. Every caller works on this same object, so a change made through a setter
 * or public field is seen everywhere.
 */
package com.dormelio.studio;

import java.awt.Font;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * 系统默认参数配置bean
 * 
 * 
 */
public class BStudioConfigBean implements Serializable {
    private static final long serialVersionUID = 20090527L;

    /**
     * Returns the single instance that the static field creates once, when the class is
     * initialized; repeated calls return the same object.
     */
    public static BStudioConfigBean getInst() {
        return inst;
    }

    /**
     * RMI服务器传递数据对象到客户端，是否启用压缩。
     * 
     */
    boolean zipRmiObjects = false;

    /**
     * 生成java代码注释的组织机构
     * 
     */
    String codeFactory_orgnization = "示例软件 http://www.studio-vendor.example";

    /**
     * 生成java代码文件的默认编码
     * 
     */
    String codeFactory_encoding = "UTF-8";

    /**
     * 生成java代码注释的作者
     * 
     */
    String codeFactory_author = "中间件事业部";

    /**
     * 自动运行时，两个步骤之间的调试间隔
     */
    private int dbg_StepInterval_onPlayFlow = 1200;

    /**
     * 启动后窗口的大小
     */
    String frameSize = "_FULL_";

    private static final BStudioConfigBean inst = new BStudioConfigBean();

    /**
     * 窗口的位置和大小
     */
    Rectangle frameRect = new Rectangle(1, 1, 1024, 768);

    final public static String fbXml_pa_recentEditFlow = "recentEditFlow";

    /**
     * Private, so getInst() is the only way for other classes to reach a configuration object.
     */
    private BStudioConfigBean() {
    }

    private static BStudioConfigBean cfg = null;

    /**
     * 默认编辑的模型名称
     * 
     */
    public String defaultEditingFlowName;

    /**
     * 默认编辑的模型的版本号
     * 
     */
    public int defaultEditingFlowVer;

    /**
     * 属性名称是否默认使用文本编辑
     * 
     */
    public boolean propertyNameTextMode;

    /**
     * 在模型画布上，是否缺省显示网格
     */
    public boolean gridEnable;

    /**
     * 双击属性的值字段时，是否自动弹出大窗口编辑模式
     */
    public boolean autoOpenLineCustDialog;

    /**
     * 是否使用TopComponent持久化机制
     */
    public boolean persistTopComponentEnable;

    /**
     * 自动清理历史时使用的保存序号增量
     */
    int detaSaveSerial_4_AutoClearHistory = 1;

    /**
     * 外部环境的编辑器
     */
    public String externalEditor;

    /**
     * 外部文件对比工具
     */
    public String externalCompareTool;

    /**
     * 样例文件加载的行数上限
     */
    public int sampleFileLinesToLoad = 100;

    /**
     * 系统缺省字体
     */
    public Font defFont;

    /**
     * Defaults to 1 unless changed within this package, since the field has package access and no
     * setter.
     */
    public int getDetaSaveSerial_4_AutoClearHistory() {
        return detaSaveSerial_4_AutoClearHistory;
    }

    public boolean isZipRmiObjects() {
        return zipRmiObjects;
    }

    public String getCodeFactory_orgnization() {
        return codeFactory_orgnization;
    }

    public String getCodeFactory_encoding() {
        return codeFactory_encoding;
    }

    public String getCodeFactory_author() {
        return codeFactory_author;
    }

    public int getDbg_StepInterval_onPlayFlow() {
        return dbg_StepInterval_onPlayFlow;
    }

    public void setDbg_StepInterval_onPlayFlow(int dbg_StepInterval_onPlayFlow) {
        this.dbg_StepInterval_onPlayFlow = dbg_StepInterval_onPlayFlow;
    }

    public String getFrameSize() {
        return frameSize;
    }

    /**
     * Returns the live field, not a copy.
     */
    public Rectangle getFrameRect() {
        return frameRect;
    }

}
