/*
 * Fixes TimeUtil's rendering of milliseconds as units from days down to milliseconds, and its
 * parsing of durations whose last character is the unit.
 */
package com.pelrovo.kafka.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeUtilTest {

	@Test
	public void humanTimeComposesEveryUnit() {
		// 90061001 is 86400000 + 3600000 + 60000 + 1000 + 1, one of each unit.
		assertEquals("1天1小时1分钟1秒1毫秒", TimeUtil.humanTime(90061001L));
	}

	@Test
	public void calcDurationReadsTheLastCharacterAsUnit() {
		// A year counts as 360 days and M as 30 days, while lower-case m means minutes.
		assertEquals(Long.valueOf(2L * 360 * 24 * 3600 * 1000), TimeUtil.calcDuration("2Y"));
		assertEquals(Long.valueOf(30L * 24 * 3600 * 1000), TimeUtil.calcDuration("1M"));
		assertEquals(Long.valueOf(60000L), TimeUtil.calcDuration("1m"));
		assertEquals(Long.valueOf(7L * 24 * 3600 * 1000), TimeUtil.calcDuration("1W"));
		assertEquals(Long.valueOf(3L * 24 * 3600 * 1000), TimeUtil.calcDuration("3d"));
		assertEquals(Long.valueOf(3600000L), TimeUtil.calcDuration("1H"));
		assertEquals(Long.valueOf(5000L), TimeUtil.calcDuration("5S"));
		// An unknown unit counts as seconds.
		assertEquals(Long.valueOf(7000L), TimeUtil.calcDuration("7x"));
	}

	@Test
	public void calcDurationIsZeroWithoutNumberAndUnit() {
		for (String duration : new String[]{null, "", "5", "xd"}) {
			assertEquals(Long.valueOf(0L), TimeUtil.calcDuration(duration));
		}
	}
}
