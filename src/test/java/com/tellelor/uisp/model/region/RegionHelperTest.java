package com.tellelor.uisp.model.region;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RegionHelperTest {
	@Test
	void mapsNumberToRegionByPrefixFromShippedConfig() throws Exception {
		RegionHelper helper = RegionHelper.getInstance();
		assertEquals("DaNang", helper.getRegionName("84236123456", "Unknown"));
		assertEquals("HaNoi", helper.getRegionName("0241234567", "Unknown"));
		assertEquals("Unknown", helper.getRegionName("84901234567", "Unknown"));
		assertEquals("Unknown", helper.getRegionName("84", "Unknown"));
	}
}
