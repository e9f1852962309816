/*
 * Checks DBService's channel, config and subscription queries against the bundled database, which
 * is copied in before every test. The @Before step fixes an order. The tables are created first,
 * so dbversion is still unset and reads null. Then DataBaseHelper.createDataBase replaces the
 * database, and the version entry becomes readable.
 */
package com.sellalio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.sellalio.dto.ChannelDataDto;
import com.sellalio.dto.DataTypeDto;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBServiceTest {
	private DBService dbservice;

	/** As LoadingActivity does on a first start: the app database exists, then the bundled one replaces it. */
	@Before
	public void putBundledDatabaseInPlace() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		dbservice = new DBService(context);
		dbservice.creckCreateTable();
		assertNull(dbservice.getConfigItem("dbversion"));
		new DataBaseHelper(context).createDataBase();
		assertEquals("1.2", dbservice.getConfigItem("dbversion"));
	}

	@Test
	public void listsTheChannelsOfACategory() {
		// Category 1 must give at least one channel, and each channel must be found again by its
		// own section id.
		List<ChannelDataDto> news = dbservice.getChannelListItemList("1");
		assertTrue(news.size() > 0);
		for (ChannelDataDto channel : news) {
			assertEquals(channel.getSectionId(), dbservice.getChannelItem(channel.getSectionId()).getSectionId());
		}
		assertEquals("国内", news.get(0).getName());
		// An unknown category gives an empty list, not null.
		assertEquals(0, dbservice.getChannelListItemList("99").size());
	}

	@Test
	public void writesReadsAndChangesAConfigItem() {
		dbservice.addConfigItem("showPic", "1");
		assertEquals("1", dbservice.getConfigItem("showPic"));
		dbservice.modifyConfigItem("showPic", "0");
		assertEquals("0", dbservice.getConfigItem("showPic"));
		// A second addConfigItem on a key that already exists must leave its value as the one read
		// back, 1 here after the change to 0.
		dbservice.addConfigItem("showPic", "1");
		assertEquals("1", dbservice.getConfigItem("showPic"));
	}

	@Test
	public void subscribesListsAndUnsubscribesChannels() {
		dbservice.insertMapItem("55", "1", "pic55", "国际", "", 2);
		dbservice.insertMapItem("30", "0", "pic30", "国内", "", 1);
		// Section 30 was inserted second but must come back first.
		List<DataTypeDto> mine = dbservice.selectMapItem();
		assertEquals(2, mine.size());
		assertEquals("30", mine.get(0).getSectionid());
		assertEquals("国内", mine.get(0).getName());
		assertEquals("55", mine.get(1).getSectionid());
		assertTrue(dbservice.hasMapItem("55"));
		dbservice.removeMapItem("30");
		mine = dbservice.selectMapItem();
		assertEquals(1, mine.size());
		assertEquals("55", mine.get(0).getSectionid());
	}
}
