/*
 * Lets a navigation form have its back and forward toolbar controls refreshed, labeled and
 * enabled.
 */
package com.dormelio.studio.top;

public interface I_NavigateForm {
      public void  updateToolbarUI();
      
      public void  setBackwordTip(String tip);
      public void  setForwordTip(String tip);
      public void  setBackwordEnable(boolean isEnabled);
      public void  setForwardEnable(boolean isEnabled);
}
