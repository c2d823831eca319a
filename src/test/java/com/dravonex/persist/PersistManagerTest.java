/*
 * Stores entities through PersistManager in a database opened in the Robolectric application, then
 * reads them back with the manager's find methods and checks the fields. The message queue and the
 * dead-letter queue are exercised in the same setup. Before and after every test,
 * TestDatabase.reset drops the shared manager. The @Before method then calls getInstance and
 * initPersistManager, which bind a fresh database to that test's context.
 */
package com.dravonex.persist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.dravonex.communication.MessageQueue;
import com.dravonex.dataEntities.Account;
import com.dravonex.dataEntities.AlbumInfo;
import com.dravonex.dataEntities.Message;
import com.dravonex.dataEntities.PictureInfo;
import com.dravonex.dataEntities.WhatTag;
import com.dravonex.dataEntities.WhereTag;
import com.dravonex.dataEntities.WhoTag;
import com.dravonex.facebook.data.FacebookAlbum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersistManagerTest {

	/**
	 * The process-wide manager, fetched again for each test after the reset, so every test works
	 * on its own database.
	 */
	private PersistManager pm;

	@Before
	public void open() {
		// Reset has to come before getInstance, or getInstance would return the previous test's
		// manager, still pointed at an earlier test's data folder.
		TestDatabase.reset();
		pm = PersistManager.getInstance();
		pm.initPersistManager(RuntimeEnvironment.getApplication(), "Pecan.db");
	}

	@After
	public void close() {
		// Closing again after the test keeps an open database handle from carrying into the next
		// test.
		TestDatabase.reset();
	}

	@Test
	public void storesAndReadsBackAlbumPictureTagsAndQueuedMessage() {
		// The last two arguments are floats, and the second is read back through get_long with a
		// zero delta, so 2.5 must come back exactly.
		AlbumInfo album = new AlbumInfo("Holiday", null, "Holiday", null, 1.5f, 2.5f);
		pm.persist(album);
		AlbumInfo storedAlbum = (AlbumInfo) pm.findLastPersistable(AlbumInfo.class);
		assertEquals("Holiday", storedAlbum.get_name());
		assertEquals(2.5f, storedAlbum.get_long(), 0f);

		PictureInfo picture = new PictureInfo();
		picture.set_pictPath("/sdcard/Holiday/p1.jpg");
		// The album's id exists only once the row is stored, which is why the album is read back
		// before the picture is linked to it.
		picture.set_albumID(storedAlbum.get_id());
		picture.set_sent(true);
		pm.persist(picture);
		// Finds the picture by a selection on its path with one bound argument, and leaves the
		// remaining query options null.
		PictureInfo storedPicture = (PictureInfo) pm.findPersistable(PictureInfo.class, "PICT_PATH=?",
				new String[] { "/sdcard/Holiday/p1.jpg" }, null, null, null, null);
		assertEquals(storedAlbum.get_id(), storedPicture.get_albumID());
		// The stored flag must come back as Boolean.TRUE, not merely as a non-null value.
		assertEquals(Boolean.TRUE, storedPicture.get_sent());

		WhatTag what = new WhatTag();
		what.set_what("birthday");
		pm.persist(what);
		WhereTag where = new WhereTag();
		where.set_firstLine("Main street 1");
		pm.persist(where);
		WhoTag who = new WhoTag();
		who.set_displayName("Ann");
		pm.persist(who);
		assertEquals("birthday", ((WhatTag) pm.findLastPersistable(WhatTag.class)).get_what());
		assertEquals("Main street 1", ((WhereTag) pm.findLastPersistable(WhereTag.class)).get_firstLine());
		assertEquals("Ann", ((WhoTag) pm.findLastPersistable(WhoTag.class)).get_displayName());

		// Type 101 with text in handler#operation form and raw bytes as data; the head message
		// must carry both unchanged.
		MessageQueue.getQueue().addMessage(101, "TagHandler#createWhatTag", "{}".getBytes());
		Message head = MessageQueue.getQueue().peek();
		assertEquals("TagHandler#createWhatTag", head.getText());
		assertArrayEquals("{}".getBytes(), head.get_data());
	}

	@Test
	public void accountKeepsItsPassword() {
		Account account = new Account();
		account.set_password("secret");
		account.set_userId("u1");
		pm.persist(account);
		// The password set on the account must read back exactly as it was set.
		assertEquals("secret", ((Account) pm.findLastPersistable(Account.class)).get_password());
	}

	@Test
	public void fileMessagesAreQueuedAndDeadLettersKeepMessagesWithoutErrorText() throws Exception {
		MessageQueue queue = MessageQueue.getQueue();
		File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p1.jpg");
		// The file is created first, because the message posted next carries the file's path as
		// its text.
		assertTrue(picture.createNewFile());
		MessageQueue.postFileMessage(picture.getPath());
		assertEquals(1, queue.size());
		assertEquals(picture.getPath(), queue.peek().getText());

		queue.remove();
		queue.addJsonMessage("TagHandler#createWhatTag", "{}");
		// A null error text still moves the message: the main queue drops from 1 to 0 and the
		// dead-letter queue holds 1.
		queue.moveToDlq(queue.peek(), null);
		assertEquals(0, queue.size());
		assertEquals(1, queue.DLQsize());
	}

	@Test
	public void rowsWithATextKeyAreFoundUpdatedAndDeleted() {
		FacebookAlbum album = new FacebookAlbum();
		album.setId("fb-a1");
		album.setName("Trip");
		pm.persist(album);
		album.setName("Trip 2011");
		// Update and delete locate the row by the entity's string id. After the delete,
		// findPersistable with that key returns null.
		pm.updatePersistable(album);
		assertEquals("Trip 2011", ((FacebookAlbum) pm.findPersistable(FacebookAlbum.class, "fb-a1")).getName());
		pm.deletePersistable(album);
		assertNull(pm.findPersistable(FacebookAlbum.class, "fb-a1"));
	}

	@Test
	public void cleanDbWipesAndCreateDbRecreates() {
		pm.persist(new AlbumInfo("Old"));
		// cleanDB wipes the stored album and createDB rebuilds the tables. retrieveAll may then
		// return null or an empty list, so both are accepted.
		pm.cleanDB();
		pm.createDB();
		List albums = pm.retrieveAll(AlbumInfo.class);
		assertTrue(albums == null || albums.isEmpty());
		pm.persist(new AlbumInfo("New"));
		assertEquals("New", ((AlbumInfo) pm.findLastPersistable(AlbumInfo.class)).get_name());
		// An album built from a name alone has no main picture, and it reads back as null.
		assertNull(((AlbumInfo) pm.findLastPersistable(AlbumInfo.class)).get_mainPicture());
	}
}
