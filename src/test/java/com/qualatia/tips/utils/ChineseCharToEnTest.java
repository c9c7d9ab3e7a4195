/*
 * Checks that single first letters come back upper case, even for Latin input such as lhasa, and
 * that getAllFirstLetter joins one letter per character, giving HZ for 杭州.
 */
package com.qualatia.tips.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChineseCharToEnTest {

	@Test
	public void namesGiveTheUpperCaseLettersOfTheIndexBar() {
		ChineseCharToEn toEn = new ChineseCharToEn();
		assertEquals("B", toEn.getFirstLetter("北京"));
		assertEquals("X", toEn.getFirstLetter("西安"));
		assertEquals("Z", toEn.getFirstLetter("郑州"));
		assertEquals("L", toEn.getFirstLetter("lhasa"));
		assertEquals("HZ", toEn.getAllFirstLetter("杭州"));
	}
}
