/*
 * Two callbacks: one when the user confirms, one when they dismiss.
 */
package com.elvato.flytv.listener;

public interface ActionListener {
	public abstract void onConfirm();
	
	public abstract void onDismiss();
}
