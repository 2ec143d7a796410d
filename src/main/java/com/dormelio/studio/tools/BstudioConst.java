package com.dormelio.studio.tools;

/**
 * bcastudio常量类
 */
public class BstudioConst
{
    /**
     * 画布模式
     */
    public static enum CanvasMode
    {
        /** 设计器 */
        Design,
        /** 调试 */
        Debug,
    }
}
