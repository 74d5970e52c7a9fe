/*
 * Lets threads block until others signal them, keeping pending signals in counter so a wakeup sent
 * before anyone waits is not lost. Every method synchronizes on the instance, whose monitor also
 * serves wait and notify.
 */
package com.syrovia.common;

public class WaitEvent {
	/**
	 * Holds pending wakeups; a negative start value from the constructor is replaced by 1 on the
	 * next wakeup.
	 */
	protected int counter;

	public WaitEvent() {
	}

	public WaitEvent(int counter) {
		this.counter = counter;
	}

	/**
	 * 等待事件唤醒，调用此函数的地方如果counter值为0，则阻塞等待，知道有其它线程调用了wakeup。如果counter值大于0，则直接返回true并将counter减1。因此当其它线程调用wakeup函数的次数大于0的时候，wait函数的调用不会阻塞线程。
	 * 
	 * @return true-有其它线程调用了wakeup函数； false-得到其它线程的通知中途被打断
	 */
	public synchronized boolean waitUntil() {
		try {
			// The counter is checked again after waking because another thread may have taken the
			// signal first; an interrupt is printed and gives false.
			if (counter <= 0) super.wait();
			if (counter > 0) {
				counter--;
				return true;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 等待事件唤醒，调用此函数的地方如果counter值为0，则等待超时或者其它线程调用了wakeup函数（提前结束等待）。 如果counter值大于0，则直接返回true并将counter减1。因此当其它线程调用wakeup函数的次数大于0的时候，wait函数的调用不会阻塞线程。
	 * 
	 * @param timeoutMillis 超时的毫秒数
	 * @return true-有其它线程调用了wakeup函数； false-超时未等到
	 */
	public synchronized boolean waitUntil(long timeoutMillis) {
		try {
			if (counter <= 0) super.wait(timeoutMillis);
			if (counter > 0) {
				counter--;
				return true;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 唤醒一个阻塞等待的线程调用waitUntil函数的线程。如果当前没有线程调用waitUntil函数进行线程阻塞，则调用此函数会将counter值增1。在 下一次有线程调用waitUntil函数的时候，则无需阻塞等待直接返回并将counter值减1。
	 */
	public synchronized void wakeupOne() {
		// Only a step up from zero or below notifies; further calls only add to counter.
		if (counter > 0) counter++;
		else {
			counter = 1;
			super.notify();
		}
	}

	/**
	 * 唤醒所有阻塞等待的线程调用waitUntil函数的线程。如果当前没有线程调用waitUntil函数进行线程阻塞，则调用此函数会将counter值增1。在 下一次有线程调用waitUntil函数的时候，则无需阻塞等待直接返回并将counter值减1。
	 */
	public synchronized void wakeupAll() {
		if (counter > 0) counter++;
		else {
			counter = 1;
			super.notifyAll();
		}
	}

	/**
	 * 唤醒一个阻塞等待的线程调用waitUntil函数的线程。如果当前没有线程调用waitUntil函数进行线程阻塞，则调用此函数会将counter值增1。在 下一次有线程调用waitUntil函数的时候，则无需阻塞等待直接返回并将counter值减1。如果已经有事件被唤醒，则忽略此次调用。
	 */
	public synchronized void wakeupOneIf() {
		if (counter <= 0) {
			counter = 1;
			super.notify();
		}
	}

	/**
	 * 唤醒所有阻塞等待的线程调用waitUntil函数的线程。如果当前没有线程调用waitUntil函数进行线程阻塞，则调用此函数会将counter值增1。在 下一次有线程调用waitUntil函数的时候，则无需阻塞等待直接返回并将counter值减1。已经有事件被唤醒，则忽略此次调用。
	 */
	public synchronized void wakeupAllIf() {
		if (counter <= 0) {
			counter = 1;
			super.notifyAll();
		}
	}

	/**
	 * 重置WaitEvent。如果有线程已经阻塞则唤醒所有线程使其强制退出阻塞。
	 */
	public synchronized void reset() {
		// Waiters woken here find counter at 0 and return false.
		if (counter <= 0) {
			super.notifyAll();
		}

		counter = 0;
	}
}
