package com.zensania.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalriro.data.AddressManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Checks the address table through AddressManager on the test application's database: a new
 * database holds the one default row, and saved rows come back after it in the order they were
 * saved.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressManagerTest {

	@Test
	public void newDatabaseHoldsTheDefaultAddress() {
		AddressManager manager = new AddressManager(RuntimeEnvironment.getApplication());
		assertTrue(manager.isExist());
		List<Map<String, String>> addresses = manager.getAddresses();
		assertEquals(1, addresses.size());
		assertEquals("app.host-one.example", addresses.get(0).get("app_address"));
		assertEquals("pay.host-one.example", addresses.get(0).get("pay_address"));
	}

	@Test
	public void savedAddressesAreListedInOrder() {
		AddressManager manager = new AddressManager(RuntimeEnvironment.getApplication());
		// saveAddress returns 2 and then 3, the places after the default row 1.
		assertEquals(2, manager.saveAddress("two", "app.two", "pay.two"));
		assertEquals(3, manager.saveAddress("three", "app.three", null));
		List<Map<String, String>> addresses = manager.getAddresses();
		assertEquals(3, addresses.size());
		assertEquals("two", addresses.get(1).get("name"));
		assertEquals("pay.two", addresses.get(1).get("pay_address"));
		assertEquals("three", addresses.get(2).get("name"));
		// A null pay address is read back as the app address, "app.three".
		assertEquals("app.three", addresses.get(2).get("pay_address"));
	}
}
