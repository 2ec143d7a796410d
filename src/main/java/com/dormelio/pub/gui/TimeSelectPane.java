/*
 * Time-of-day field whose formatter enforces the ##:##:## mask and rejects impossible times.
 * createFormatter and commitQuietly are shared with DateSelectPane, which uses them with a year
 * prefix.
 */
package com.dormelio.pub.gui;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

/**
 * 一天中时刻的输入框, 格式 HH:mm:ss, 值为该格式的字符串.
 * 有效的输入即时提交; setText 置入的文本也提交为值, 所以 setText 与 setValue 置入的值都能由 getValue 取回.
 */
public class TimeSelectPane extends JFormattedTextField {

    private static final long serialVersionUID = 1L;
    public static final String TIME_FORMAT = "HH:mm:ss";

    public TimeSelectPane() {
        setFormatterFactory(new DefaultFormatterFactory(createFormatter("##:##:##", "", TIME_FORMAT)));
        // On focus loss a valid text is committed, and an invalid one reverts to the last value.
        setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        setColumns(8);
        setValue("00:00:00");
    }

    @Override
    public void setText(String t) {
        super.setText(t);
        commitQuietly(this);
    }

    static void commitQuietly(JFormattedTextField f) {
        try {
            f.commitEdit();
        } catch (ParseException ex) {
            // 无效文本: 保留上次有效值
        }
    }

    /** 掩码输入, 并把 prefix + 文本按日期格式严格校验(如 25:00:00 无效) */
    static MaskFormatter createFormatter(String mask, final String prefix, final String dateFormat) {
        try {
            MaskFormatter f = new MaskFormatter(mask) {
                private static final long serialVersionUID = 1L;

                @Override
                public Object stringToValue(String text) throws ParseException {
                    // Runs the mask check first. v keeps its separators, because the value
                    // contains literal characters.
                    Object v = super.stringToValue(text);
                    SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                    sdf.setLenient(false);
                    // Strict parsing throws for out-of-range fields, e.g. 12:61:00. The parsed
                    // date is discarded, and the string itself is the value.
                    sdf.parse(prefix + v);
                    return v;
                }
            };
            // Unfilled positions show 0 rather than a blank.
            f.setPlaceholderCharacter('0');
            f.setValueContainsLiteralCharacters(true);
            // Each keystroke that forms a valid value commits it at once.
            f.setCommitsOnValidEdit(true);
            return f;
        } catch (ParseException ex) {
            // Only a malformed mask can throw here, so it is reported as a bad argument.
            throw new IllegalArgumentException(mask, ex);
        }
    }
}
