package com.peldevo.book.core.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Locale;

public class CommonUtilsTest {

	@Test
	public void percentHasTwoDecimalsWithDotAndCopesWithUnknownTotal() {
		Locale saved = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("33.33", CommonUtils.getPercent(1, 3));
			assertEquals("100.00", CommonUtils.getPercent(5, 5));
			// The shelf parses the saved percent with Float.valueOf.
			assertEquals(66.67f, Float.valueOf(CommonUtils.getPercent(2, 3)), 0.001f);
			assertEquals("0.00", CommonUtils.getPercent(0, 0));
			assertEquals("0.00", CommonUtils.getPercent(512, -1));
		} finally {
			Locale.setDefault(saved);
		}
	}

	@Test
	public void jsonStringIsEmptyForMissingOrNullKey() throws Exception {
		JSONObject json = new JSONObject("{\"id\":\"7\",\"sectionid\":null}");
		assertEquals("7", CommonUtils.getJsonString(json, "id"));
		assertEquals("", CommonUtils.getJsonString(json, "sectionid"));
		assertEquals("", CommonUtils.getJsonString(json, "avatar"));
	}
}
