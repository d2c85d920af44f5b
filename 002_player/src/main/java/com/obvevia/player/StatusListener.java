/*
 * Declares callbacks for setting an enabled state and for passing a message.
 */
package com.obvevia.player;

public interface StatusListener {

	void setEnabled(final boolean enabled);

	void setMessage(final String msg);
}
