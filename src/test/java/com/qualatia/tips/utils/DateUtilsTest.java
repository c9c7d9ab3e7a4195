/*
 * Checks that getDateToString reads seconds and formats them in the default zone. The zone is set
 * to Shanghai for the call and restored in finally so later tests keep theirs.
 */
package com.qualatia.tips.utils;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;

public class DateUtilsTest {

	@Test
	public void timesAreSecondsFormattedInTheLocalZone() {
		TimeZone zone = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
			assertEquals("2024.01.01", DateUtils.getDateToString(1704038400L));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
