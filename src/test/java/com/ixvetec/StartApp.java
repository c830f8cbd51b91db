package com.ixvetec;

import android.graphics.Bitmap;
import android.view.View;

import com.ixvetec.activity.LauncherActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (README): starts the stub forum server, launches the app's launcher screen,
 * prints the server's URL and key and what the screen shows, and writes target/launcher.png.
 * Run by name only; surefire's test pattern does not pick it up.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

	@Test
	public void start() throws Exception {
		System.out.println("Stub forum server: " + server.getBaseUrl() + "  API key: " + server.getApiKey());
		LauncherActivity launcher = launch(LauncherActivity.class, null);
		View screen = launcher.getWindow().getDecorView();
		System.out.println("Launcher screen:\n" + screenText(launcher));
		// The decor view is measured and laid out at exactly the bitmap's 480x800 size, so the
		// drawing fills the picture whatever size the window had.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(bitmap));
		// This path is relative to the working directory. FileOutputStream throws if the target
		// folder does not exist.
		File png = new File("target/launcher.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen picture: " + png.getAbsolutePath());
	}
}
