package com.renlatec.common.mypermissions.core.utils;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A work queue served by worker threads: items added with addItem are handed to executeAction on
 * one of the threads that createThreads started, in the order they were added. An exception from
 * executeAction goes to onExecutionError and the thread goes on with the next item.
 */
public abstract class Queue<Item> {

	private final LinkedBlockingQueue<Item> mItems = new LinkedBlockingQueue<>();

	protected abstract void executeAction(Item item) throws Exception;

	protected abstract void onExecutionError(Item item, Exception e);

	public void addItem(Item item) {
		mItems.add(item);
	}

	public void createThreads(String name, int count) {
		createThreads(name, count, 0);
	}

	/**
	 * Starts {@code count} daemon threads named after {@code name}; a stack size of 0 uses the
	 * platform default.
	 */
	public void createThreads(String name, int count, long stackSize) {
		for (int i = 0; i < count; i++) {
			Thread thread = new Thread(null, new Runnable() {
				@Override
				public void run() {
					serve();
				}
			}, name + " - " + i, stackSize);
			thread.setDaemon(true);
			thread.start();
		}
	}

	private void serve() {
		while (true) {
			Item item;
			try {
				item = mItems.take();
			} catch (InterruptedException e) {
				return;
			}
			try {
				executeAction(item);
			} catch (Exception e) {
				onExecutionError(item, e);
			}
		}
	}
}
