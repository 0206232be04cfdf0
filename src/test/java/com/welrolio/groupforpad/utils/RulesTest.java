/*
 * Pins exact outputs with independent JUnit 4 checks: MD5 digests, which emails pass, countdown
 * and deadline text, channel ids cut from channel names, and when two DredgeCity objects are
 * equal.
 */
package com.welrolio.groupforpad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welrolio.groupforpad.entity.DredgeCity;

import java.util.TimeZone;

import org.junit.Test;

/** The rules of Validator, MD5, STIDUtil and city equality. */
public class RulesTest {

	@Test
	public void md5IsLowercaseHexOfUtf8() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.toMD5(""));
		assertEquals("f4746435f3bc8ea4a00711d15508a0d0", MD5.toMD5("团购"));
		// Api.checkSign on the stub server compares its own MD5 of goods_id followed by the other
		// value with this sign, so the two must change together.
		assertEquals("af67d73551c8558d829924262ae905f4", Validator.getSign("12", "13800000000"));
	}

	@Test
	public void emailCheck() {
		assertTrue(Validator.checkEmail("zhang.san+1@mail.example.com"));
		assertFalse(Validator.checkEmail("zhangsan@example"));
		assertFalse(Validator.checkEmail("zhangsan.example.com"));
		assertFalse(Validator.checkEmail("zhang san@example.com"));
		assertFalse(Validator.checkEmail("a@@example.com"));
	}

	@Test
	public void countdownAndDeadline() {
		assertEquals("00小时00分59秒", Validator.restTime("59"));
		assertEquals("23小时59分59秒", Validator.restTime("86399"));
		// 90061 s is 86400 + 3600 + 60 + 1, hence one day and 01 of each unit; under a day no day
		// part appears and the hours keep two digits.
		assertEquals("1天01小时01分01秒", Validator.restTime("90061"));
		TimeZone zone = TimeZone.getDefault();
		// timeFormat follows the JVM default zone: 1325376000 s is 2012-01-01 00:00 UTC, which is
		// 08:00 at UTC+8; the finally puts the old zone back for other tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			assertEquals("2012-01-01 08:00", Validator.timeFormat("1325376000"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void channelIdIsTheNamesTrailingNumber() {
		assertEquals("1001", STIDUtil.getChannelIdByChannelName("pad_1001"));
		assertEquals("0", STIDUtil.getChannelIdByChannelName("pad"));
		assertNull(STIDUtil.getChannelIdByChannelName(null));
	}

	@Test
	public void storedCurrentCityEqualsTheListedCity() {
		DredgeCity listed = city("2419", "北京");
		listed.setName_en("beijing");
		listed.setProvince("北京");
		listed.setHotCity("1");
		DredgeCity current = city("2419", "北京");
		// Equality and hashCode rest only on id and name_ch: the name_en, province and hotCity set
		// on listed do not matter.
		assertEquals(current, listed);
		assertEquals(current.hashCode(), listed.hashCode());
		assertNotEquals(current, city("2420", "北京"));
		assertNotEquals(current, city("2419", "上海"));
		assertNotEquals(current, null);
	}

	private static DredgeCity city(String id, String name) {
		DredgeCity city = new DredgeCity();
		city.setId(id);
		city.setName_ch(name);
		return city;
	}
}
