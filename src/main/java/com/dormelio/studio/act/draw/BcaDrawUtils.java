/*
 * Holds the current drawing tool mode in one shared instance that starts in Select; callers get
 * that instance through getDrawUtils and read or change the mode on it.
 */
package com.dormelio.studio.act.draw;

import com.dormelio.studio.tools.InitTool_bstudio;

import java.util.Observable;

public class BcaDrawUtils extends Observable {
    
    public static enum DrawState {
        Select,
        NodeLink,
        Label
    }
    
    private DrawState drawState = DrawState.Select;
    

    private static final BcaDrawUtils inst;

    static {
        // Created when the class loads, so validateInitialized runs on first use of this class.
        inst = new BcaDrawUtils();
    }

    public static BcaDrawUtils getDrawUtils() {
        return inst;
    }

    private BcaDrawUtils() {
        InitTool_bstudio.validateInitialized();
    }

    public void setDrawState(DrawState s) {
        drawState = s;
    }

    public DrawState getDrawState() {
        return drawState;
    }
}
