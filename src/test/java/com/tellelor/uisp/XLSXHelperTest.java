/*
 * Checks two text helpers of the XLSXHelper singleton and the line its main method prints.
 */
package com.tellelor.uisp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class XLSXHelperTest {
	@Test
	void clearsVietnameseLettersAndCapitalizesWords() throws Exception {
		XLSXHelper helper = XLSXHelper.getInstance();
		// Diacritics are stripped, and Đ becomes a lowercase d.
		assertEquals("da Nang, Viet Nam", helper.clearHorn("Đà Nẵng, Việt Nam"));
		// Each word gets a capital first letter and the rest in lowercase, and the double space is
		// kept.
		assertEquals("Ho Chi  Minh City", helper.upperCaseFirstChar("hO cHI  mINH city"));
	}

	@Test
	void mainPrintsTheNameBeforeTheLastTwoParts() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			XLSXHelper.main(new String[0]);
		}
		finally {
			// Restoring System.out in finally keeps later output out of the buffer even if main
			// throws.
			System.setOut(out);
		}
		// trim drops the trailing line end before the comparison.
		assertEquals("bc_file_subs.sent_file_20160101.0", printed.toString().trim());
	}
}
