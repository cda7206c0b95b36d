/*
 * Tests the map screen as reached from favourites, asset details, trip and subtrip lists and event
 * lists. They check markers, organisation areas, trail polylines, map type, my location, the
 * follow timer and the emailing of a map snapshot. Each path opens MapViewActivity, and map()
 * fetches its GoogleMap from the SupportMapFragment. Markers are found by their title, the asset
 * or event id, and classified by their snippet, such as ASSET, DRIVER, START, END or EVENT. Tests
 * that use my location call deviceAt before opening any screen. One test draws the older MapView
 * overlays straight onto a counting Canvas. The follow tests detect the timer by its thread's
 * name.
 */
package com.brileza.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.brileza.mix.activities.MapViewActivity;
import com.garnolia.lib.mix.data.model.FleetEvent;
import com.garnolia.lib.mix.data.model.Position;
import com.garnolia.lib.mix.data.model.VehicleStatus;
import com.garnolia.lib.mix.ui.mapoverlays.RouteItemizedOverlay;
import com.garnolia.lib.mix.ui.mapoverlays.VehicleItemizedOverlay;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.maps.MapView;

public class MapTest extends AppTestCase {

	/** The map stand-in the map screen draws on. */
	private static GoogleMap map(Activity mapScreen) {
		// The class is asserted first, so a wrong screen fails here with a clear message rather
		// than at the cast.
		assertEquals(MapViewActivity.class, mapScreen.getClass());
		FragmentActivity host = (FragmentActivity) mapScreen;
		return ((SupportMapFragment) host.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** Taps a row's button, or the row itself for id 0, and returns the map it opens. */
	private static GoogleMap tapRow(Activity list, ListView rows, int row, int id) throws Exception {
		// A new row view is built with a null convertView, and its click listeners come from the
		// adapter.
		View view = rows.getAdapter().getView(row, null, rows);
		(id == 0 ? view : view.findViewById(id)).performClick();
		// Idling runs the click's posted work before next() reads the started activity.
		shadowOf(Looper.getMainLooper()).idle();
		return map(next(list));
	}

	/** The map's markers as "title snippet". */
	private static List<String> markers(GoogleMap map) {
		List<String> markers = new ArrayList<String>();
		for (Marker marker : map.getMarkers()) {
			// Entries read, for example, "V49 ASSET", which is the form the tests compare against.
			markers.add(marker.getTitle() + " " + marker.getSnippet());
		}
		return markers;
	}

	private static Marker marker(GoogleMap map, String title) {
		for (Marker marker : map.getMarkers()) {
			// Returns the first marker with that title, or null when there is none, so waitFor can
			// poll until it is drawn.
			if (title.equals(marker.getTitle())) {
				return marker;
			}
		}
		return null;
	}

	private static void assertAt(double latitude, double longitude, LatLng point) {
		// A tolerance of 1e-5 degrees is about 1.1 m of latitude, which absorbs the rounding from
		// parsing string coordinates.
		assertEquals(latitude, point.latitude, 1e-5);
		assertEquals(longitude, point.longitude, 1e-5);
	}

	/** Vehicle 48's details once its address and last event are in. */
	private static Activity vehicleDetails() throws Exception {
		// Waits for both the address and the event arrow, so later map, trip and event taps have
		// loaded data to use.
		Activity details = AssetDetailsTest.vehicleDetails("Cape Town Depot", "CA 123-456");
		waitFor(() -> AssetDetailsTest.row(details, R.id.LastPositionLayout, R.id.Location).startsWith("Main Road")
				&& AssetDetailsTest.arrow(details, R.id.LastEventLayout));
		return details;
	}

	/** Taps the view and returns the map screen it opens, once the asset's marker is drawn. */
	private static Activity mapOf(Activity from, int id, String assetId) throws Exception {
		click(from, id);
		Activity mapScreen = next(from);
		// The marker title is the asset id, for example "V48".
		waitFor(() -> marker(map(mapScreen), assetId) != null);
		return mapScreen;
	}

	/** The map screen that the view opens, as a controller that can pause and close it. */
	private static ActivityController<MapViewActivity> mapScreen(Activity from, View view) throws Exception {
		// Unlike mapOf, this builds the activity itself from the intent the tap started. The test
		// therefore holds the controller and can pause, resume or destroy the screen.
		view.performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(MapViewActivity.class, intent).setup();
	}

	/** Lets the app read the device's location and puts the device there. */
	private static void deviceAt(double latitude, double longitude) {
		// The fine-location permission is granted first, so the app is allowed to read the
		// simulated fix.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		// The time is set to now, so the fix reads as current rather than stale.
		here.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).simulateLocation(here);
	}

	/** Whether the map's follow timer, which refreshes the followed vehicle every 15 s, runs. */
	private static boolean followTimerRuns() {
		// Scans every live thread by name. A running thread with the timer's name is the only
		// signal used.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("MapViewActivity follow-refresh")) {
				return true;
			}
		}
		return false;
	}

	/** Taps the star of the list's row that shows the text. */
	private static void star(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (shows(row, text)) {
				row.findViewById(R.id.FavouriteImage).performClick();
				return;
			}
		}
		// fail throws, so the star is never silently missed.
		fail("no row shows " + text);
	}

	/** The older Maps screens' overlays draw no marker once cleared. */
	@Test
	public void olderMapOverlaysDrawNoMarkerOnceCleared() {
		// Position takes its coordinates as strings, and toGeoPoint converts them for the vehicle
		// overlay.
		Position position = new Position();
		position.setLatitude("-33.92");
		position.setLongitude("18.42");
		RouteItemizedOverlay route = new RouteItemizedOverlay(null, null);
		route.addOverlay(position, true);
		VehicleItemizedOverlay vehicles = new VehicleItemizedOverlay(null, null);
		vehicles.addOverlay(new VehicleStatus("48", "CA 123-456", "Toyota Hilux"), position.toGeoPoint(), 0, false);
		route.clear();
		vehicles.clear();

		// A one-element array lets the anonymous Canvas count draws. Each drawBitmap call counts
		// as one marker drawn.
		final int[] markers = {0};
		Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				markers[0]++;
			}
		};
		MapView mapView = new MapView(RuntimeEnvironment.getApplication(), "");
		route.draw(canvas, mapView, false);
		vehicles.draw(canvas, mapView, false);
		// Zero bitmap draws after clear means neither overlay keeps an item once it is cleared.
		assertEquals(0, markers[0]);
	}

	@Test
	public void mapButtonShowsTheFavourites() throws Exception {
		Activity main = logIn("cape", "tablemountain", "119");
		ListView list = siteList(main, "Cape Town Depot");
		// The site lists four vehicles. After switching to drivers, the same ListView shows three.
		waitFor(() -> list.getCount() == 4);
		star(list, "CA 234-567");
		click(main, R.id.MainTitleBarButtonDrivers);
		waitFor(() -> list.getCount() == 3);
		star(list, "John Smith");
		// Back returns to the favourites, which now hold one vehicle and one driver.
		main.onBackPressed();

		click(main, R.id.TabBarBtnMapView);
		GoogleMap map = map(next(main));
		// One marker per favourite. containsAll below ignores their order.
		waitFor(() -> map.getMarkers().size() == 2);
		assertTrue(markers(map).containsAll(Arrays.asList("V49 ASSET", "D5 DRIVER")));
		assertAt(-33.832, 18.648, marker(map, "V49").getPosition());
		assertAt(-33.917, 18.387, marker(map, "D5").getPosition());
	}

	@Test
	public void detailsShowTheVehicleAndItsDriverWithTheOrganisationsAreas() throws Exception {
		Activity details = vehicleDetails();
		Activity mapScreen = mapOf(details, R.id.TabBarBtnMapView, "V48");
		GoogleMap map = map(mapScreen);
		assertEquals("ASSET", marker(map, "V48").getSnippet());
		assertAt(-33.917, 18.387, marker(map, "V48").getPosition());
		assertEquals("Toyota Hilux (CA 123-456)", text(mapScreen, R.id.titleTextView));
		// Org 119's areas, each drawn once: a circle, a polygon and a rectangle, a polyline.
		waitFor(() -> map.getCircles().size() == 1);
		assertAt(-33.9249, 18.4241, map.getCircles().get(0).getCenter());
		// The delta of 0 demands a radius of exactly 400.
		assertEquals(400, map.getCircles().get(0).getRadius(), 0);
		assertEquals(2, map.getPolygons().size());
		// The second polygon has four corners.
		assertEquals(4, map.getPolygons().get(1).getPoints().size());
		assertEquals(1, map.getPolylines().size());
		assertAt(-33.7342, 18.9621, map.getPolylines().get(0).getPoints().get(3));

		// The details screen is still alive behind the map, so its associated row can be tapped.
		click(details, R.id.AssociatedAssetLayout);
		Activity driver = next(details);
		// Both arrows must show before a tap on the driver's rows can open anything.
		waitFor(() -> AssetDetailsTest.arrow(driver, R.id.LastPositionLayout) && AssetDetailsTest.arrow(driver, R.id.LastEventLayout));
		// The driver's last-position row opens a map with a DRIVER marker at the same point as the
		// vehicle.
		GoogleMap driverMap = map(mapOf(driver, R.id.LastPositionLayout, "D5"));
		assertEquals("DRIVER", marker(driverMap, "D5").getSnippet());
		assertAt(-33.917, 18.387, marker(driverMap, "D5").getPosition());
	}

	@Test
	public void tripButtonsShowItsRouteStartAndEndAndASubtripsRoute() throws Exception {
		// The location is set before any screen opens, so the my-location taps later have a fix.
		deviceAt(-33.95, 18.45);
		Activity details = vehicleDetails();
		click(details, R.id.LastTripLayout);
		Activity trips = next(details);
		ListView list = (ListView) trips.findViewById(R.id.VMListView);
		// Three trips are listed; row 2 is the long trip.
		waitFor(() -> list.getCount() == 3);

		// The long trip, from town to Stellenbosch and back: 663 positions in two pages, whose
		// boundary position comes in both.
		GoogleMap route = tapRow(trips, list, 2, R.id.tripDetails);
		// The waitFor checks two polylines, the first with 663 + 1 points, in line with the
		// two-page count described above.
		waitFor(() -> route.getPolylines().size() == 2 && route.getPolylines().get(0).getPoints().size() == 663 + 1);
		List<LatLng> trail = route.getPolylines().get(0).getPoints();
		// The START and END markers must sit exactly on the trail's first and last points.
		assertEquals(2, route.getMarkers().size());
		assertEquals("START", route.getMarkers().get(0).getSnippet());
		assertEquals(trail.get(0), route.getMarkers().get(0).getPosition());
		assertEquals("END", route.getMarkers().get(1).getSnippet());
		assertEquals(trail.get(trail.size() - 1), route.getMarkers().get(1).getPosition());

		// The start screen is kept as a controller so it can be closed part way through below.
		ActivityController<MapViewActivity> startScreen = mapScreen(trips, list.getAdapter().getView(2, null, list).findViewById(R.id.startPos));
		GoogleMap start = map(startScreen.get());
		waitFor(() -> start.getMarkers().size() == 1);
		assertEquals("START", start.getMarkers().get(0).getSnippet());
		assertEquals(trail.get(0), start.getMarkers().get(0).getPosition());
		// My location comes beside the start and goes again.
		click(startScreen.get(), R.id.TabBarBtnMyLocation);
		assertEquals(2, start.getMarkers().size());
		click(startScreen.get(), R.id.TabBarBtnMyLocation);
		assertEquals(1, start.getMarkers().size());
		// The screen closes before the work its last tap queued has run.
		startScreen.get().findViewById(R.id.TabBarBtnMyLocation).performClick();
		startScreen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// The end button opens a map with a single END marker at the trail's last point.
		GoogleMap end = tapRow(trips, list, 2, R.id.endPos);
		waitFor(() -> end.getMarkers().size() == 1);
		assertEquals("END", end.getMarkers().get(0).getSnippet());
		assertEquals(trail.get(trail.size() - 1), end.getMarkers().get(0).getPosition());

		// Its middle leg, Bellville to Stellenbosch: the part of the trail between the two.
		list.getAdapter().getView(2, null, list).findViewById(R.id.subTrips).performClick();
		Activity subtrips = next(trips);
		ListView legs = (ListView) subtrips.findViewById(R.id.VMListView);
		// Row 1 of the subtrips is the middle leg.
		GoogleMap leg = tapRow(subtrips, legs, 1, R.id.tripDetails);
		waitFor(() -> leg.getPolylines().size() == 2 && leg.getMarkers().size() == 2);
		List<LatLng> legTrail = leg.getPolylines().get(0).getPoints();
		assertAt(-33.9, 18.629, legTrail.get(0));
		assertAt(-33.9321, 18.8602, legTrail.get(legTrail.size() - 1));
		// With a 664-point trail, the leg must have between 3 and 331 points, which shows it is a
		// slice and not the whole trip.
		assertTrue(legTrail.size() > 2 && legTrail.size() < trail.size() / 2);
		assertEquals(legTrail.get(0), leg.getMarkers().get(0).getPosition());
		// Its start and end buttons mark the leg's own ends, not the whole trip's.
		GoogleMap legStart = tapRow(subtrips, legs, 1, R.id.startPos);
		waitFor(() -> legStart.getMarkers().size() == 1);
		assertAt(-33.9, 18.629, legStart.getMarkers().get(0).getPosition());
		GoogleMap legEnd = tapRow(subtrips, legs, 1, R.id.endPos);
		waitFor(() -> legEnd.getMarkers().size() == 1);
		assertAt(-33.9321, 18.8602, legEnd.getMarkers().get(0).getPosition());
	}

	@Test
	public void eventRowShowsTheEvent() throws Exception {
		deviceAt(-33.95, 18.45);
		Activity details = vehicleDetails();
		click(details, R.id.LastEventLayout);
		Activity events = next(details);
		ListView list = (ListView) events.findViewById(R.id.AEListView);
		waitFor(() -> list.getCount() == 9);
		// The row view's tag holds the FleetEvent it shows. Row 1 is an over-speeding event,
		// matching the order asserted in EventsTest.
		FleetEvent overSpeeding = (FleetEvent) list.getAdapter().getView(1, null, list).getTag();

		// The row itself is tapped; it has no separate map button.
		Activity eventScreen = mapScreen(events, list.getAdapter().getView(1, null, list)).get();
		GoogleMap map = map(eventScreen);
		waitFor(() -> map.getMarkers().size() == 1);
		Marker marker = map.getMarkers().get(0);
		// The marker title is the event id and its snippet is EVENT.
		assertEquals(overSpeeding.getEventId() + " EVENT", markers(map).get(0));
		assertEquals(Double.parseDouble(overSpeeding.getStartPosition().getLatitude()), marker.getPosition().latitude, 1e-5);
		assertEquals(Double.parseDouble(overSpeeding.getStartPosition().getLongitude()), marker.getPosition().longitude, 1e-5);

		// The map's click listener is called directly, just as a marker tap would call it. The
		// dialog's title is the event type.
		map.getOnMarkerClickListener().onMarkerClick(marker);
		assertEquals("Over speeding", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// My location joins the event, and the camera takes in both.
		click(eventScreen, R.id.TabBarBtnMyLocation);
		assertEquals(2, map.getMarkers().size());
		assertEquals(R.drawable.icon_mylocation, map.getMarkers().get(1).getIcon().getResourceId());
		// A zoom below 14 shows the camera widened to fit both markers.
		assertTrue(map.getCameraPosition().zoom < 14f);
	}

	@Test
	public void markerPopoverMapTypeMyLocationAndFollow() throws Exception {
		deviceAt(-33.95, 18.45);
		Activity mapScreen = mapOf(vehicleDetails(), R.id.TabBarBtnMapView, "V48");
		GoogleMap map = map(mapScreen);

		map.getOnMarkerClickListener().onMarkerClick(marker(map, "V48"));
		AlertDialog popover = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Toyota Hilux", shadowOf(popover).getTitle());
		// The popover's message fills in later with the address, so the test waits for it.
		waitFor(() -> shadowOf(popover).getMessage().toString().startsWith("Main Road, Sea Point"));

		// Each pair holds a button id and the map type it should set. The last pair leaves the map
		// on normal.
		for (int[] type : new int[][] { { R.id.MTButtonSatellite, GoogleMap.MAP_TYPE_SATELLITE }, { R.id.MTButtonHybrid, GoogleMap.MAP_TYPE_HYBRID },
				{ R.id.MTButtonStreet, GoogleMap.MAP_TYPE_NORMAL } }) {
			click(mapScreen, R.id.TabBarBtnMapType);
			ShadowDialog.getLatestDialog().findViewById(type[0]).performClick();
			assertEquals(type[1], map.getMapType());
		}

		// The count is taken first, so the tap must add exactly one marker.
		int markers = map.getMarkers().size();
		click(mapScreen, R.id.TabBarBtnMyLocation);
		assertEquals(markers + 1, map.getMarkers().size());
		Marker myLocation = map.getMarkers().get(0);
		assertEquals(R.drawable.icon_mylocation, myLocation.getIcon().getResourceId());
		assertAt(-33.95, 18.45, myLocation.getPosition());
		// The camera takes in both the vehicle and here; here has no popover.
		assertTrue(map.getCameraPosition().zoom < 14f);
		map.getOnMarkerClickListener().onMarkerClick(myLocation);
		// The latest dialog is still the vehicle's popover, so tapping my location opened none.
		assertEquals(popover, ShadowAlertDialog.getLatestAlertDialog());

		ImageView followIcon = (ImageView) mapScreen.findViewById(R.id.FollowBtnImageView);
		click(mapScreen, R.id.TabBarBtnFollow);
		assertEquals("Follow on", ShadowToast.getTextOfLatestToast());
		// The toast and the icon resource both show the follow state.
		assertEquals(R.drawable.icon_follow_blue, shadowOf(followIcon.getDrawable()).getCreatedFromResId());
		// The follow timer fetches the vehicle again after 15 s and redraws it.
		Marker followed = marker(map, "V48");
		// The timer runs on its own thread with a real delay, so the test really sleeps 15 s.
		Thread.sleep(15000);
		waitFor(() -> !map.getMarkers().contains(followed) && marker(map, "V48") != null);
		click(mapScreen, R.id.TabBarBtnFollow);
		assertEquals("Follow off", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.icon_follow, shadowOf(followIcon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void followStopsWhileTheMapIsAwayAndGoesOnOnItsReturn() throws Exception {
		Activity details = vehicleDetails();
		ActivityController<MapViewActivity> mapScreen = mapScreen(details, details.findViewById(R.id.TabBarBtnMapView));
		waitFor(() -> marker(map(mapScreen.get()), "V48") != null);
		click(mapScreen.get(), R.id.TabBarBtnFollow);
		assertTrue(followTimerRuns());
		mapScreen.pause();
		// The thread may take a moment to end after pause, hence the wait. After resume it is
		// running at once.
		waitFor(() -> !followTimerRuns());
		mapScreen.resume();
		assertTrue(followTimerRuns());
		// Turning follow off at the end stops the timer thread before the test finishes.
		click(mapScreen.get(), R.id.TabBarBtnFollow);
	}

	@Test
	public void popoverEmailSendsTheMapSnapshotAsAPng() throws Exception {
		// Registers a mail activity that accepts ACTION_SEND for image types, so a share of the
		// snapshot has a target.
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		IntentFilter sendsImages = new IntentFilter(Intent.ACTION_SEND);
		sendsImages.addCategory(Intent.CATEGORY_DEFAULT);
		sendsImages.addDataType("image/*");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, sendsImages);
		// What the media store keeps for the first image inserted.
		Uri firstImage = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
		ByteArrayOutputStream stored = new ByteArrayOutputStream();
		// Bytes written to that URI land in the stored stream, which the test decodes below.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(firstImage, stored);
		Activity mapScreen = mapOf(vehicleDetails(), R.id.TabBarBtnMapView, "V48");
		GoogleMap map = map(mapScreen);

		map.getOnMarkerClickListener().onMarkerClick(marker(map, "V48"));
		// The popover's positive button triggers the email.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(mapScreen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals("Toyota Hilux", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(firstImage, send.getParcelableExtra(Intent.EXTRA_STREAM));
		// The stored image is the map's picture, a PNG the size of the map.
		View mapView = ((FragmentActivity) mapScreen).getSupportFragmentManager().findFragmentById(R.id.map).getView();
		// decodeByteArray returns null if the bytes are not an image, so the size check below also
		// proves a readable picture was written.
		Bitmap snapshot = BitmapFactory.decodeByteArray(stored.toByteArray(), 0, stored.size());
		assertEquals(mapView.getWidth() + "x" + mapView.getHeight(), snapshot.getWidth() + "x" + snapshot.getHeight());
	}
}
