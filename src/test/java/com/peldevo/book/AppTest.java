package com.peldevo.book;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void startCreatesTheSingletonsAndLoadsSettings() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		assertNotNull(XgBookDatabase.getInstance());
		assertNotNull(XgBookAppManager.instance().BookWrapperList);
		assertNotNull(XgBookAppManager.instance().getApplicationContext());
		// The reader theme is a drawable id; 0 would break saving the settings on the shelf.
		assertNotEquals(0, SettingInfo.contentTheme);
	}
}
