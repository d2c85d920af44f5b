package com.obvevia.player;

import javax.microedition.lcdui.Form;

/**
 * A Form that carries a StationInfo and an action byte, with constants for delete, edit and new.
 */
public class RadioInfoForm extends Form {
    public static final byte FOR_DELETE=1;
    public static final byte FOR_EDIT=2;
    public static final byte FOR_NEW=3;
    StationInfo stationInfo;
    byte action;
    public RadioInfoForm(String label) {
        super(label);
    }
}
