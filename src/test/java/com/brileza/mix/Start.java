/*
 * Gives a runnable entry point and the launcher helper that the other tests start each scenario
 * with. main starts the FleetServer on port 8080 and runs Launch through JUnit, so Robolectric
 * sets up the app. It prints any failure traces and exits with the outcome. Launch starts the
 * launcher, prints the visible text tree, draws the screen with any showing dialog on top, and
 * writes the picture as a PNG.
 */
package com.brileza.mix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import fleetserver.FleetServer;

/**
 * Starts the app as a user would: the fleet server stand-in on localhost:8080, then the
 * manifest's launcher, with the Application the manifest names, under Robolectric. Prints what
 * the screen shows and saves a picture of it in target/start.png.
 */
public class Start {

	public static void main(String[] args) throws Exception {
		FleetServer server = FleetServer.start(8080);
		Result result = JUnitCore.runClasses(Launch.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		server.stop();
		// The server is stopped first; the exit code is 0 only when Launch passed, 1 otherwise.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Launch {

		@Test
		public void launch() throws Exception {
			Activity activity = launcher();
			View screen = activity.getWindow().getDecorView();
			System.out.println("== " + activity.getClass().getSimpleName());
			print(screen);
			// The bitmap takes the decor view's laid-out size; a zero width or height makes
			// createBitmap throw.
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(picture);
			screen.draw(canvas);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				View window = dialog.getWindow().getDecorView();
				System.out.println("== dialog");
				print(window);
				// Centres the dialog with integer division: a 480 by 800 screen and a 400 by 300
				// dialog give an offset of 40, 250.
				canvas.translate((screen.getWidth() - window.getWidth()) / 2, (screen.getHeight() - window.getHeight()) / 2);
				window.draw(canvas);
			}
			// FileOutputStream does not create the target directory; it must already exist.
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== saved target/start.png");
		}
	}

	/** Starts the launcher activity that the manifest names, as the system would. */
	public static Activity launcher() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launch intent's component names the class, which is loaded by name and checked to be
		// an Activity.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs create, start, post-create, resume and visible, so the returned activity is
		// on screen.
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		// Idling runs work posted during startup, such as dialogs shown from it, before the caller
		// looks.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static void print(View view) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Text wins; an empty TextView shows its hint in parentheses; with neither, nothing is
			// printed.
			String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() != null ? "(" + text.getHint() + ")" : null;
			if (shown != null) {
				System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
			}
		}
		// A list prints each adapter item's toString, including rows not laid out, and its
		// children are not walked.
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getCount(); i++) {
				System.out.println("  - " + list.getItemAtPosition(i));
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
