package com.dormelio.agent.timer.gui;

import javax.swing.JRadioButton;

/**
 * K is the value this button stands for; it stays null until setKey is called.
 */
public class BcaRadio<K> extends JRadioButton {
    private K key;

    public BcaRadio() {
        initComponents();
    }

    /**
     * @return the key
     */
    public K getKey() {
        return key;
    }

    /**
     * @param key the key to set
     */
    public void setKey(K key) {
        this.key = key;
    }

    private void initComponents() {
    }
}
