package com.elmeren.tm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view driven by a tick on the UI thread: while not halted, updatePhysics() runs every update
 * period and the view is redrawn after it. The tick state is static, like the game state, and
 * drives the view created last.
 */
public abstract class CustomView extends View {

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static long updatePeriod = 1000;
	private static boolean halted = true;
	private static CustomView current;
	private boolean initialized = false;

	private static final Runnable tick = new Runnable() {
		public void run() {
			if (halted) return;
			current.updatePhysics();
			current.invalidate();
			handler.postDelayed(this, updatePeriod);
		}
	};

	public CustomView(Context context) {
		super(context);
		current = this;
	}

	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		current = this;
	}

	public static void setUpdatePeriod(long period) {
		updatePeriod = period;
	}

	public static void halt() {
		halted = true;
		handler.removeCallbacks(tick);
	}

	public static void resume() {
		halted = false;
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, updatePeriod);
	}

	public void invalidateMe() {
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The ticks start first, so that initialize() can halt them again (a restored game waits paused).
		if (!initialized && w > 0 && h > 0) {
			initialized = true;
			resume();
			initialize();
		}
	}

	public abstract void initialize();

	protected abstract void updatePhysics();
}
