/*
 * Checks the email and cell phone format checks with valid and invalid samples.
 */
package com.lge.refsvc.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValityUtilTest {

    @Test
    public void emailNeedsNameAtDomainDotTld() {
        assertTrue(ValityUtil.isEmail("tech.one@service.example"));
        // A domain without a dot-separated ending is refused, as is a space in the name.
        assertFalse(ValityUtil.isEmail("tech.one@service"));
        assertFalse(ValityUtil.isEmail("tech one@service.example"));
        assertFalse(ValityUtil.isEmail(""));
    }

    @Test
    public void cellPhoneNeedsDigitsInThreeGroups() {
        assertTrue(ValityUtil.isValidCellPhoneNumber("010-1234-5678"));
        assertTrue(ValityUtil.isValidCellPhoneNumber("01012345678"));
        // Too few digits, or letters in a group, are refused.
        assertFalse(ValityUtil.isValidCellPhoneNumber("12-34"));
        assertFalse(ValityUtil.isValidCellPhoneNumber("010-abcd-5678"));
    }
}
