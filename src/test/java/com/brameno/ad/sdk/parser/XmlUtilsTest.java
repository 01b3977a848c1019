package com.brameno.ad.sdk.parser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The ad's duration as the VAST parser reads it from its Duration tag. */
public class XmlUtilsTest {

    @Test
    public void durationIsReadAsHoursMinutesSecondsAndZeroWhenAnyPartIsNotANumber() {
        assertEquals(90000, XmlUtils.parseDurationMillis("00:01:30"));
        assertEquals(0, XmlUtils.parseDurationMillis("00:01:3O"));
    }
}
