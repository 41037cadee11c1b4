/*
 * Runs as a JUnit test but asserts nothing. It prepares AppHost, prints the backend URL, starts
 * the launcher activity through AppHost.launch, prints the window's visible view tree and saves a
 * PNG of it to target/launch.png. NATIVE graphics mode makes Robolectric draw real pixels, so the
 * saved bitmap holds the rendered screen.
 */
package com.telrolin.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (not a test): `mvn -q test -Dtest=LaunchApp`. Starts the backend replacement,
 * launches the app's launcher activity as the device would, prints the screen's visible views and
 * writes target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		AppHost.prepare();
		System.out.println("backend: " + AppHost.backend.url());
		Activity screen = AppHost.launch();
		View root = screen.getWindow().getDecorView();
		System.out.println("screen: " + screen.getClass().getName());
		print(root, "  ");
		// The bitmap is sized from the decor view, so the window must already be laid out;
		// Bitmap.createBitmap throws on a zero width or height.
		Bitmap png = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(png));
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			// PNG is lossless, so the quality argument of 100 does not change the output.
			png.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/launch.png");
	}

	/**
	 * Prints a view and its subtree, one line each, indented by depth. A view that is not VISIBLE
	 * is skipped together with its subtree. Ids that are not positive print as empty, because
	 * getResourceEntryName cannot resolve NO_ID.
	 */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + " " + id + text);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
