package com.github.velmeren.util.component;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Start/stop life cycle: running from start until stop. start and stop take no common lock, since
 * a doStart may block until another thread's stop ends it.
 */
public abstract class AbstractLifeCycle {

	private final AtomicBoolean running = new AtomicBoolean(false);

	protected abstract void doStart() throws Exception;

	protected abstract void doStop() throws Exception;

	public void start() throws Exception {
		if (!running.compareAndSet(false, true)) {
			return;
		}
		try {
			doStart();
		} catch (Throwable e) {
			running.set(false);
			throw e;
		}
	}

	public void stop() throws Exception {
		if (running.compareAndSet(true, false)) {
			doStop();
		}
	}

	public boolean isRunning() {
		return running.get();
	}
}
