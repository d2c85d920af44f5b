/*
 * Stand-in for MicroEmulator's org.microemu.app.util.MIDletTimerTask, placed before the MicroEmulator jar
 * on the class path: MicroEmulator loads each MIDlet class with java.util.TimerTask rewritten to this
 * class. MicroEmulator's own works on the task list of its own MIDletTimer, which the stand-in MIDletTimer
 * replaces with java.util.Timer, so this one is a plain java.util.TimerTask.
 */
package org.microemu.app.util;

public abstract class MIDletTimerTask extends java.util.TimerTask {
}
