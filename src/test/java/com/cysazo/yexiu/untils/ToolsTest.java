/*
 * Checks that Tools.getRSAPwd turns a password into a non-empty text that is the same on each call
 * and differs for another password.
 */
package com.cysazo.yexiu.untils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	@Test
	public void rsaPasswordIsOneTextForOnePassword() {
		String first = Tools.getRSAPwd("secret1");
		assertEquals(first, Tools.getRSAPwd("secret1"));
		assertNotEquals(first, Tools.getRSAPwd("secret2"));
		assertNotEquals("", first);
	}
}
