/*
 * Checks the shared flow navigator's back and forward history by reading its fields directly.
 * Flows remembered in turn can be walked back and forth, and a normal open drops the forward
 * history. The back stack holds at most fifty names with no duplicates. The flow reached by
 * navigating is the one pushed when the next flow is remembered.
 */
package com.dormelio.studio.tools;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** the back/forward history of opened flows. */
public class FlowNavigatorTest
{
    FlowNavigator nav = FlowNavigator.getInst();

    /**
     * The navigator is a single shared instance, so each test starts with emptied stacks and no
     * flow being edited.
     */
    @Before
    public void clean()
    {
        nav.backwardFlowNames.clear();
        nav.forwardFlowNames.clear();
        nav.editingFlowName = "";
    }

    @Test
    public void backAndForwardWalkTheOpenedFlows()
    {
        nav.rememberFlowName("a.F1");
        nav.rememberFlowName("a.F2");
        nav.rememberFlowName("a.F3");
        assertTrue(nav.canBackword());
        assertFalse(nav.canForword());
        assertEquals("a.F2", nav.backword("a.F3"));
        assertEquals("a.F1", nav.backword("a.F2"));
        assertFalse(nav.canBackword());
        assertEquals("a.F2", nav.forword("a.F1"));
        // opening a flow the normal way drops the forward history
        nav.rememberFlowName("a.F9");
        assertFalse(nav.canForword());
    }

    @Test
    public void historyKeepsEachNameOnceAndAtMostFifty()
    {
        for (int i = 0; i < 60; i++) {
            nav.rememberFlowName("f" + i);
        }
        // Sixty names exceed the cap of fifty. Remembering f10 again then puts f59, the flow open
        // before it, on top.
        nav.rememberFlowName("f10");
        assertEquals(50, nav.backwardFlowNames.size());
        assertEquals("f59", nav.backwardFlowNames.lastElement());
        nav.rememberFlowName("f59");
        assertEquals(1, nav.backwardFlowNames.stream().filter("f59"::equals).count());
    }

    @Test
    public void aFlowReachedByNavigatingIsTheOneRememberedNext()
    {
        nav.rememberFlowName("a.F1");
        nav.rememberFlowName("a.F2");
        nav.rememberFlowName("a.F3");
        assertEquals("a.F2", nav.backword("a.F3"));
        nav.rememberFlowName("a.F4");
        assertEquals("a.F2", nav.backwardFlowNames.peek());
    }
}
