/*
 * Declares how a screen receives info, log and trace text, appended or replaced.
 */
package com.obvevia.player;

public interface PlayerForm {
    public void addInfo(String txt);
    public void setInfo(String txt);
    public void addLog(String msg);
    public void setLog(String txt);
    public void addLog(String log,Exception e);
    public void addTrace(String txt);
}
