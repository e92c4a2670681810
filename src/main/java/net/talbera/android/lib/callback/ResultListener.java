/*
 * Reports whether an asynchronous request succeeded, failed or was cancelled, passing the
 * request's mask to each callback.
 */
package net.talbera.android.lib.callback;

/**
 * Receives the outcome of an asynchronous request; mask tells which request it was.
 */
public interface ResultListener {
	void onSuccess(int mask);

	void onFailure(int mask);

	void onCancel(int mask);
}
