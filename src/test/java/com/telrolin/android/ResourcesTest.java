/*
 * Checks under Robolectric that each resource constant in R outside R.styleable is either absent
 * from the compiled resource table or pinned at the id the table gives its own name, and that
 * launching the app shows the Login screen with its e-mail, password and login-button views shown.
 */
package com.telrolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The compiled resource table against the ids R.java pins, and the launcher's first screen. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void rConstantsMatchCompiledTable() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		Set<String> wrong = new TreeSet<>();
		int shipped = 0;
		for (Class<?> type : R.class.getClasses()) {
			if (type == R.styleable.class)
				continue;
			for (Field f : type.getFields()) {
				// R.java also names resources of the SDK the app no longer ships: those resolve to nothing.
				String name = "com.telrolin.android:" + type.getSimpleName() + "/" + f.getName(), at = null;
				// A zero from getIdentifier means the table has no such name, so want stays null
				// and the pinned id must then resolve to nothing too.
				String want = res.getIdentifier(name, null, null) != 0 ? name : null;
				try {
					at = res.getResourceName(f.getInt(null));
				} catch (Resources.NotFoundException e) {
				}
				shipped += want == null ? 0 : 1;
				if (!Objects.equals(want, at))
					wrong.add(name + " pinned at " + Integer.toHexString(f.getInt(null)) + " holds " + at);
			}
		}
		// Fails when no constant matched the table, so the check cannot pass on an empty run.
		assertTrue(shipped > 0);
		assertEquals(Collections.emptySet(), wrong);
	}

	@Test
	public void launcherOpensLoginForm() {
		Activity screen = AppHost.launch();
		assertEquals(Login.class, screen.getClass());
		for (int id : new int[] {R.id.email, R.id.password, R.id.loginbutton})
			assertTrue(screen.findViewById(id).isShown());
	}
}
