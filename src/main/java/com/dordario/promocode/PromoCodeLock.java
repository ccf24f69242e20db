package com.dordario.promocode;

/**
 * Marks one kind of promo code request as running, so that a second call of the same kind is
 * dropped until the first one ends. Locked on the caller's thread and unlocked on the main thread
 * (PromoCodeProvider), so the flag is volatile.
 */
public class PromoCodeLock {

	private volatile boolean locked = false;

	public boolean isLocked() {
		return locked;
	}

	public void lock() {
		locked = true;
	}

	public void unlock() {
		locked = false;
	}
}
