/*
 * Stand-in for the date-time picker component com.sunking.swing.JDatePicker, an outside library
 * that cannot be had from a package registry. Written from its callers in this tree (schedule
 * panes, business-log query): a text field holding the date plus a button that opens a spinner
 * to pick it; only the members they use.
 */
package com.sunking.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

public class JDatePicker extends JPanel {

    private static final long serialVersionUID = 1L;

    /** Date only: yyyy-MM-dd. */
    public static final int STYLE_DATE = 0;
    /** Time only: HH:mm:ss. */
    public static final int STYLE_TIME = 1;
    /** Date and time: yyyy-MM-dd HH:mm:ss. */
    public static final int STYLE_DATETIME = 2;

    private final String pattern;
    private final JTextField field = new JTextField();
    private final JButton button = new JButton("...");

    public JDatePicker() {
        this(STYLE_DATETIME);
    }

    public JDatePicker(int style) {
        super(new BorderLayout());
        switch (style) {
        case STYLE_DATE:
            pattern = "yyyy-MM-dd";
            break;
        case STYLE_TIME:
            pattern = "HH:mm:ss";
            break;
        default:
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        field.setText(new SimpleDateFormat(pattern).format(new Date()));
        button.setMargin(new java.awt.Insets(0, 2, 0, 2));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPopup();
            }
        });
        add(field, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }

    private void showPopup() {
        Date d;
        try {
            d = getSelectedDate();
        } catch (ParseException ex) {
            d = new Date();
        }
        final JSpinner spinner = new JSpinner(new SpinnerDateModel(d, null, null, java.util.Calendar.MINUTE));
        spinner.setEditor(new JSpinner.DateEditor(spinner, pattern));
        final JPopupMenu popup = new JPopupMenu();
        JButton ok = new JButton("确定");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                field.setText(new SimpleDateFormat(pattern).format((Date) spinner.getValue()));
                popup.setVisible(false);
            }
        });
        JPanel p = new JPanel(new BorderLayout());
        p.add(spinner, BorderLayout.CENTER);
        p.add(ok, BorderLayout.EAST);
        popup.add(p);
        popup.show(this, 0, getHeight());
    }

    /** The date in the field; throws ParseException when the text cannot be read. */
    public Date getSelectedDate() throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setLenient(false);
        return f.parse(field.getText().trim());
    }

    /** Shows the date in the field; null clears it. */
    public void setSelectedDate(Date date) throws ParseException {
        field.setText(date == null ? "" : new SimpleDateFormat(pattern).format(date));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        field.setEnabled(enabled);
        button.setEnabled(enabled);
    }
}
