package com.dormelio.pub.gui;

import com.dormelio.api.pub.Ret;

/**
 * TextEditPanel 的回调: 应用(返回成功时关闭编辑窗), 取消, 改选外部编辑器.
 */
public interface I_TextEditor {

    Ret applyPerfermed(String text);

    void cancelPerfermed();

    void editorReSelected(String newEditor);
}
