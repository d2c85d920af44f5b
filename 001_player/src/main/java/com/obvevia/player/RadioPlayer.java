/*
 * Common type for both player variants: run one on a thread, stop it with a reason.
 */
package com.obvevia.player;

public interface RadioPlayer extends Runnable
{
	public void killPlayers(String reason);
}
