/*
 * Round-trips assets through FleetDbAdapter, which stores favourites under a customer key. Every
 * test opens a writable adapter on the Robolectric application first and closes it afterwards.
 * truck builds a starred vehicle with a driver and last position, so each saved field can be
 * checked on reading back. The tests cover inserting vehicles and drivers, and updating or
 * deleting under one key without touching another. They also cover an update whose speed is null.
 */
package com.garnolia.fleet.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.data.model.DriverStatus;
import com.garnolia.lib.mix.data.model.Geolocation;
import com.garnolia.lib.mix.data.model.Position;
import com.garnolia.lib.mix.data.model.VehicleStatus;

@RunWith(RobolectricTestRunner.class)
public class FleetDbAdapterTest {

	/**
	 * The two keys differ only in their first token; rows saved under one must not be read,
	 * updated or deleted under the other.
	 */
	static final String CAPE = "7002 localhost:8080 119";
	static final String DEMO = "7001 localhost:8080 119";

	FleetDbAdapter db;

	@Before
	public void open() {
		// openToWrite gives an adapter ready for writing, kept in db for the test's steps.
		db = new FleetDbAdapter(RuntimeEnvironment.getApplication()).openToWrite();
	}

	@After
	public void close() {
		// Closing after each test releases the database before the next test opens it.
		db.close();
	}

	/** A starred truck with its driver and last position, as a favourites refresh leaves it. */
	static VehicleStatus truck(String driver, String speed, String address) {
		// Date, heading and coordinates are the same for every truck, so a test sees which fields
		// an update changed.
		Position position = new Position();
		position.setDateTime(new Date(1553758353000L));
		position.setSpeed(speed);
		position.setHeading("90");
		position.setLatitude("-33.9");
		position.setLongitude("18.4");
		position.setGeolocation(new Geolocation(address));
		VehicleStatus truck = new VehicleStatus("V49", "CA 234-567", "Isuzu NPR 400 Truck", false);
		truck.setOrgId("119");
		// The icon is checked after reading back, so it must be stored with the row.
		truck.setIconName(AssetStatus.IconName.MOTORBIKE);
		truck.setAssociatedAssetId("D6");
		truck.setAssociatedName(driver);
		truck.setFavourite(true);
		truck.setPosition(position);
		return truck;
	}

	@Test
	public void favouriteReadsBackAsItWasSaved() {
		// The vehicle goes in before the driver, and the list read back keeps that order: index 0
		// is the truck, index 1 the driver.
		db.insertAssetForCustomer(CAPE, truck("Thandi Nkosi", "45", "Main Road, Sea Point"));
		db.insertAssetForCustomer(CAPE, new DriverStatus("D8", "Pieter van Wyk", "EMP008", false));

		List<AssetStatus> saved = db.selectAllAssetsForCustomer(CAPE);
		VehicleStatus truck = (VehicleStatus) saved.get(0);
		assertEquals("V49", truck.getId());
		assertEquals("CA 234-567", truck.getName());
		assertEquals("Isuzu NPR 400 Truck", truck.getDescription());
		assertEquals("D6", truck.getAssociatedAssetId());
		assertEquals("Thandi Nkosi", truck.getAssociatedName());
		assertEquals("119", truck.getOrgId());
		assertEquals(AssetStatus.IconName.MOTORBIKE, truck.getIconName());
		assertTrue(truck.isFavourite());
		Position position = truck.getPosition();
		// The position's date survives to the millisecond.
		assertEquals(1553758353000L, position.getDateTime().getTime());
		assertEquals("45", position.getSpeed());
		assertEquals("90", position.getHeading());
		assertEquals("-33.9", position.getLatitude());
		assertEquals("18.4", position.getLongitude());
		// The geolocation comes back as an object whose toString is the saved address.
		assertEquals("Main Road, Sea Point", position.getGeolocation().toString());

		DriverStatus driver = (DriverStatus) saved.get(1);
		assertEquals("D8", driver.getId());
		assertEquals("Pieter van Wyk", driver.getName());
		assertEquals(2, saved.size());
	}

	@Test
	public void updateAndDeleteReachOnlyThatCustomersFavourite() {
		db.insertAssetForCustomer(CAPE, truck("Thandi Nkosi", "45", "Main Road, Sea Point"));
		db.insertAssetForCustomer(DEMO, truck("Thandi Nkosi", "45", "Main Road, Sea Point"));

		// The update changes driver, speed and address under CAPE only; DEMO's copy of V49 is then
		// deleted by id.
		db.updateAssetForCustomer(CAPE, truck("Sarah Jacobs", "0", "Dorp Street, Stellenbosch"));
		db.deleteAssetForCustomer(DEMO, "V49");

		List<AssetStatus> cape = db.selectAllAssetsForCustomer(CAPE);
		VehicleStatus truck = (VehicleStatus) cape.get(0);
		assertEquals("Sarah Jacobs", truck.getAssociatedName());
		// Organisation, icon and the unchanged latitude show the update kept the fields it was
		// given the same.
		assertEquals("119", truck.getOrgId());
		assertEquals(AssetStatus.IconName.MOTORBIKE, truck.getIconName());
		assertEquals("0", truck.getPosition().getSpeed());
		assertEquals("-33.9", truck.getPosition().getLatitude());
		assertEquals("Dorp Street, Stellenbosch", truck.getPosition().getGeolocation().toString());
		assertEquals(1, cape.size());
		assertEquals(0, db.selectAllAssetsForCustomer(DEMO).size());
	}

	@Test
	public void updateWithAPositionThatLacksSpeedStillSaves() {
		db.insertAssetForCustomer(CAPE, truck("Thandi Nkosi", "45", "Main Road, Sea Point"));

		// A null speed must not stop the update; it reads back as an empty string, not null.
		db.updateAssetForCustomer(CAPE, truck("Sarah Jacobs", null, "Dorp Street, Stellenbosch"));

		VehicleStatus truck = (VehicleStatus) db.selectAllAssetsForCustomer(CAPE).get(0);
		assertEquals("Sarah Jacobs", truck.getAssociatedName());
		assertEquals("", truck.getPosition().getSpeed());
	}
}
