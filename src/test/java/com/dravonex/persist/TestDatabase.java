package com.dravonex.persist;

/**
 * Test support: the app keeps one PersistManager for the process, while Robolectric gives every test
 * a new application and data folder. reset() closes and forgets the shared manager, so the next
 * initPersistManager opens a fresh database in the current test's context.
 */
public final class TestDatabase {

	private TestDatabase() {
	}

	public static void reset() {
		PersistManager pm = PersistManager._pm;
		if (pm != null && pm._cr != null) {
			pm._cr.close();
		}
		PersistManager._pm = null;
	}
}
