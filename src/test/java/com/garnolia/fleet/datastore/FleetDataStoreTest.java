/*
 * Tests FleetDataStore, the data store FleetUI holds, whose calls answer later through observers.
 * A DataManagerObserver turns each callback into a text line on a blocking queue, and report waits
 * up to ten seconds for the next line. So a test starts a call and then asserts what came back.
 * Each test first observes LOGIN and registers further events itself. host points the shared
 * AppConfig at another server for failure cases.
 */
package com.garnolia.fleet.datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import com.brileza.mix.AppTestCase;
import com.cyletix.data.DataHandler;
import com.garnolia.fleet.FleetUI;
import com.garnolia.fleet.config.FleetConfig;
import com.garnolia.fleet.data.model.FleetVehicleMovement;
import com.garnolia.fleet.miscellaneous.FleetPreferences;
import com.garnolia.lib.config.AppConfig;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.data.model.DriverStatus;
import com.garnolia.lib.mix.data.model.VehicleMovement;
import com.garnolia.lib.mix.data.model.VehicleStatus;
import com.garnolia.lib.mix.datastore.DataManagerObserver;
import com.garnolia.lib.mix.datastore.EventId;
import com.garnolia.lib.mix.miscellaneous.MixPreferences;
import com.garnolia.lib.mix.miscellaneous.Strings;
import com.sun.net.httpserver.HttpServer;

public class FleetDataStoreTest extends AppTestCase {

	FleetDataStore store;
	/**
	 * A blocking queue lets report wait for callbacks that arrive after the call that caused them.
	 */
	final BlockingQueue<String> reports = new LinkedBlockingQueue<String>();
	final DataManagerObserver observer = new DataManagerObserver() {
		public void dataManagerResultsAvailable(int event, DataHandler data) {
			// Success is queued as "<event> ok", failure as "<event> <error>", e.g. the LOGIN id
			// followed by the connection-failed code.
			reports.add(event + " ok");
		}

		public void dataManagerError(int event, String error) {
			reports.add(event + " " + error);
		}
	};

	@Before
	public void observeLogin() {
		store = FleetUI.getInstance().getDataStore();
		// Only LOGIN is observed here; other events need their own registration in the test.
		store.registerObserver(observer, EventId.LOGIN);
	}

	/** The next report of an observed event ("<event> ok" or "<event> <error>"), or a toast. */
	String report() throws InterruptedException {
		// poll gives null after ten seconds with nothing queued, which fails with "nothing
		// reported" instead of hanging.
		String report = reports.poll(10, TimeUnit.SECONDS);
		assertNotNull("nothing reported", report);
		return report;
	}

	/**
	 * Waits for the LOGIN success report, so the login has finished before the caller goes on.
	 */
	void signIn(String user, String password) throws InterruptedException {
		store.login(user, password);
		assertEquals(EventId.LOGIN + " ok", report());
	}

	/**
	 * Changes the host on the shared AppConfig instance, cast to FleetConfig; it stays changed for
	 * the rest of the test.
	 */
	static void host(String host) {
		((FleetConfig) AppConfig.getInstance()).setWebserviceHostName(host);
	}

	/**
	 * Sets the organisation id and returns the same asset, so it can be built and tagged in one
	 * expression.
	 */
	static <T extends AssetStatus> T of(String orgId, T asset) {
		asset.setOrgId(orgId);
		return asset;
	}

	@Test
	public void failedLoginIsToldByItsCause() throws Exception {
		// Appending a path the server does not serve gives a non-OK HTTP status.
		host(FleetPreferences.loadHostServer() + "/none");
		store.login("cape", "tablemountain");
		assertEquals(EventId.LOGIN + " " + Strings.ERRORCODE_HTTP_NON_OK_RESPONSE, report());

		int closedPort;
		// Port 0 takes a free port, and closing the socket leaves nothing listening there, so the
		// next login cannot connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		host("localhost:" + closedPort);
		store.login("cape", "tablemountain");
		assertEquals(EventId.LOGIN + " " + Strings.ERRORCODE_CONNECTION_FAILED, report());
	}

	@Test
	public void searchBeforeAnOrganisationIsChosenIsToldInAToast() throws Exception {
		// Toast messages go to the same queue, so report returns them too.
		store.registerToastObserver(reports::add);
		// With no organisation selected, the search is refused with a toast naming the missing id.
		store.fetchSearchResults("toyota", null);
		assertEquals("Web Service Error: Missing Organisation ID", report());
	}

	@Test
	public void notFoundOrUnreadableAnswerEmptiesTheList() throws Exception {
		store.setSelectedOrganisationId("119", false);
		store.registerObserver(observer, EventId.ASSET_SEARCH_COMPLETE);
		// A loopback server on a free port answers every path with status 200 and a truncated JSON
		// array that cannot be parsed.
		HttpServer unreadable = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		unreadable.createContext("/", exchange -> {
			byte[] body = "[{\"VehicleId\":\"48\"},".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		unreadable.start();
		host(FleetPreferences.loadHostServer() + "/none");
		try {
			// Four fetches run in turn: vehicles, drivers and a search against the unserved path,
			// then vehicles against the unreadable server.
			for (Runnable fetch : new Runnable[] {store::fetchVehiclesForSite, store::fetchDriversForSite,
					() -> store.fetchSearchResults("toyota", null),
					() -> { host("localhost:" + unreadable.getAddress().getPort()); store.fetchVehiclesForSite(); }}) {
				// Each fetch starts from a one-item search list, so an empty list afterwards shows
				// that the fetch emptied it.
				store.setSearchList(Arrays.asList(new AssetStatus("V48", "CA 123-456", "Toyota Hilux")));
				// Clearing drops any leftover report, so report reads this fetch's own.
				reports.clear();
				fetch.run();
				// Even a failed or unreadable answer reports ASSET_SEARCH_COMPLETE as ok.
				assertEquals(EventId.ASSET_SEARCH_COMPLETE + " ok", report());
				assertEquals(0, store.getSearchList().size());
			}
		} finally {
			// stop(0) shuts the local server down at once, also when an assertion failed.
			unreadable.stop(0);
		}
	}

	@Test
	public void favouritesShowOnlyTheChosenOrganisationsWithVehiclesFirst() {
		VehicleStatus ranger = of("119", new VehicleStatus("50", "CA 345-678", "Ford Ranger"));
		VehicleStatus hilux = of("119", new VehicleStatus("48", "CA 123-456", "Toyota Hilux"));
		DriverStatus john = of("119", new DriverStatus("5", "John Smith", "EMP005"));
		VehicleStatus volvo = of("126", new VehicleStatus("60", "GP 12 AB", "Volvo FH16 Truck"));
		// Added as driver, Hilux, Volvo, Ranger; organisation 119's favourites come back as
		// Ranger, Hilux, then John, vehicles first, and 126's as the Volvo alone.
		for (AssetStatus asset : new AssetStatus[] {john, hilux, volvo, ranger}) {
			store.addToFavourites(store.updateAssetCache(asset));
		}

		store.setSelectedOrganisationId("119", false);
		assertEquals(Arrays.asList(ranger, hilux, john), store.getFavouriteList());
		store.setSelectedOrganisationId("126", false);
		assertEquals(Arrays.asList(volvo), store.getFavouriteList());
	}

	@Test
	public void answerWithoutSomeDetailsKeepsTheCachedOnes() {
		VehicleStatus refreshed = new VehicleStatus("49", "CA 234-567", "Isuzu NPR 400 Truck");
		refreshed.setAssociatedAssetId("D6");
		refreshed.setAssociatedName("Thandi Nkosi");
		refreshed.setDetailsLoaded(true);
		// The first answer caches the vehicle with its driver and with details marked loaded.
		store.updateAssetCache(refreshed);

		// A second answer for the same id without those details updates the same cached object:
		// the new description is taken, the driver and loaded flag are kept.
		AssetStatus cached = store.updateAssetCache(new VehicleStatus("49", "CA 234-567", "Isuzu NPR 400 Box Truck"));
		assertSame(refreshed, cached);
		assertEquals("Isuzu NPR 400 Box Truck", cached.getDescription());
		assertEquals("D6", cached.getAssociatedAssetId());
		assertEquals("Thandi Nkosi", cached.getAssociatedName());
		assertTrue(cached.isDetailsLoaded());
	}

	@Test
	public void favouritesAreKeptForEachCustomer() throws Exception {
		signIn("cape", "tablemountain");
		store.setSelectedOrganisationId("119", true);
		// The vehicle is cached with id "48" and read back below as "V48".
		store.toggleAssetFavouriteStatus(store.updateAssetCache(of("119", new VehicleStatus("48", "CA 123-456", "Toyota Hilux"))));

		signIn("demo", "demo123");
		// Favourites follow the signed-in customer: none for demo, and cape's Hilux is back when
		// cape signs in again.
		assertEquals(0, store.getFavouriteList().size());

		signIn("cape", "tablemountain");
		assertEquals("V48", store.getFavouriteList().get(0).getId());
	}

	@Test
	public void intervalSetInCodeIsTheTimersAndIsSaved() {
		store.setAutoRefreshTimeInterval(300);
		// Stopping the timer at once keeps it from running on after the test; the interval must
		// still read 300 and be saved in preferences.
		store.stopAutoRefreshTimer();
		assertEquals(300, store.getAutoRefreshTimeInterval());
		assertEquals(300, MixPreferences.loadAutoRefreshTimeInterval());
	}

	@Test
	public void driversTripsAreFetchedAsTheDriversWithTheirVehicle() throws Exception {
		signIn("cape", "tablemountain");
		store.setSelectedOrganisationId("119", false);
		// The driver is cached as "5" and its trips are fetched as "D5", the same prefix seen for
		// vehicles in "V48".
		store.updateAssetCache(of("119", new DriverStatus("5", "John Smith", "EMP005")));
		store.registerObserver(observer, EventId.VEHICLE_MOVEMENTS);
		store.fetchAssetTrips("D5");
		assertEquals(EventId.VEHICLE_MOVEMENTS + " ok", report());

		List<VehicleMovement> trips = store.getAssetById("D5").getMovements();
		assertEquals(3, trips.size());
		// Every trip carries the driver's id as its asset and names vehicle V48 as its associated
		// asset.
		for (VehicleMovement trip : trips) {
			assertEquals("D5", trip.getAssetId());
			assertEquals("V48", ((FleetVehicleMovement) trip).getAssociatedAssetId());
		}
	}
}
