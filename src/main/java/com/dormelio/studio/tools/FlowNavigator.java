/*
 * Keeps back and forward history of edited flow names for browser-style navigation, using two
 * stacks plus editingFlowName for the flow now open. rememberFlowName records a newly opened flow
 * and empties the forward history. backword and forword move the present name onto the opposite
 * stack and pop the target. After each change, the attached I_NavigateForm, if any, has its
 * buttons and tips refreshed. Example: while editing A, rememberFlowName(B) gives back [A];
 * backword(B) then gives forward [B] and returns A.
 */
package com.dormelio.studio.tools;

import com.dormelio.studio.top.I_NavigateForm;

import java.util.Stack;

/**
 * 流程 前进后退
 * 
 */
public class FlowNavigator
{
    final Stack<String> backwardFlowNames = new Stack<String>();
    final Stack<String> forwardFlowNames = new Stack<String>();

    private static FlowNavigator inst;

    // 单例&私有
    public static FlowNavigator getInst()
    {
        if (inst == null) {
            inst = new FlowNavigator();
        }
        return inst;
    }

    private FlowNavigator()
    {
    }

    public boolean canBackword()
    {
        return !backwardFlowNames.isEmpty();
    }

    public boolean canForword()
    {
        return !forwardFlowNames.isEmpty();
    }

    /**
     * 返回上一个流程名称
     * 
     * @param presentFlowName
     *          当前流程名称
     */
    public String backword(String presentFlowName)
    {
        try {
            if (!(presentFlowName == null || presentFlowName.length() == 0)) {
                forwardFlowNames.remove(presentFlowName);
                forwardFlowNames.push(presentFlowName);
            }
            // pop throws EmptyStackException when there is no back history, and by then the
            // present name has already been pushed onto forward, so callers check canBackword
            // first.
            return editingFlowName = backwardFlowNames.pop();
        }
        finally {
            refreshButtonEnableState();
        }
    }

    /**
     * 返回下一个流程名称
     * 
     * @param presentFlowName
     *          当前流程名称
     */
    public String forword(String presentFlowName)
    {
        try {
            if (!(presentFlowName == null || presentFlowName.length() == 0)) {
                backwardFlowNames.remove(presentFlowName);
                backwardFlowNames.push(presentFlowName);
            }
            return editingFlowName = forwardFlowNames.pop();
        }
        finally {
            refreshButtonEnableState();
        }
    }

    public void clearForward()
    {
        forwardFlowNames.clear();
        refreshButtonEnableState();
    }

    String editingFlowName = "";// 当前编辑流程的名称

    I_NavigateForm navigateForm;

    /**
     * 记录流程名称
     * 
     * @param flowName
     *          流程名称
     */
    public void rememberFlowName(String flowName)
    {
        try {
            // 只要有新内容，就清空 forward....
            forwardFlowNames.clear();
            if (flowName == null) {
                flowName = "";
            }
            // The finally block still runs on these early returns, so editingFlowName is updated
            // and the buttons refreshed. With an empty current name, nothing is pushed.
            if (editingFlowName.equals(flowName)) { // 此时是没有意义的... 但在一个可变的编辑器中，有意义。
                return;
            }
            if (editingFlowName.equals("")) {
                return;
            }

            // 入并且清理
            backwardFlowNames.remove(editingFlowName);
            backwardFlowNames.push(editingFlowName);
            // don't let the collection get too big
            if (backwardFlowNames.size() > 50) {
                // Index 0 is the bottom of the Stack, so the oldest entry is dropped; 51 entries
                // go back to 50.
                backwardFlowNames.remove(0);
            }
        }
        finally {
            editingFlowName = flowName;
            refreshButtonEnableState();
        }
    }

    public void setNavigateForm(I_NavigateForm navigateForm)
    {
        this.navigateForm = navigateForm;
    }

    private void refreshButtonEnableState()
    {
        if (navigateForm != null) {
            navigateForm.setBackwordEnable(!backwardFlowNames.isEmpty());
            navigateForm.setForwardEnable(!forwardFlowNames.isEmpty());
            // lastElement is the stack top, so each tip shows the name the next pop would return.
            navigateForm.setBackwordTip(backwardFlowNames.isEmpty() ? "" : backwardFlowNames.lastElement());
            navigateForm.setForwordTip(forwardFlowNames.isEmpty() ? "" : forwardFlowNames.lastElement());
            navigateForm.updateToolbarUI();
        }
    }

}
