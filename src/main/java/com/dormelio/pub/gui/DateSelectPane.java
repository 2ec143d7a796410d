/*
 * Input field for a month and day. The MM-dd text is checked strictly after prefixing the year
 * 2000, a leap year, so 02-29 passes and 02-30 fails. setText commits the text, so getValue
 * returns it.
 */
package com.dormelio.pub.gui;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;

/**
 * 一年中日期的输入框, 格式 MM-dd, 值为该格式的字符串(如 "05-01"); 按闰年校验, 02-29 有效.
 */
public class DateSelectPane extends JFormattedTextField {

    private static final long serialVersionUID = 1L;
    public static final String DATE_FORMAT = "MM-dd";

    public DateSelectPane() {
        setFormatterFactory(new DefaultFormatterFactory(TimeSelectPane.createFormatter("##-##", "2000-", "yyyy-MM-dd")));
        setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        setColumns(5);
        setValue("01-01");
    }

    @Override
    public void setText(String t) {
        super.setText(t);
        TimeSelectPane.commitQuietly(this);
    }
}
