/*
 * An empty base class, with no fields and only a no-argument constructor.
 */
package net.talbera.android.psdx.app.engine.core;

/**
 * Common base of the shared engine state holders.
 */
public class BaseState {
	public BaseState() {
	}
}
