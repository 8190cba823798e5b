/*
 * Stand-in for the Scoreloop SDK (a game score server with sign-in, not to be had here):
 * the callback that hands on the outcome of an asynchronous call.
 */
package com.scoreloop.client.android.core.model;

public interface Continuation<T> {
	void withValue(T value, Exception error);
}
