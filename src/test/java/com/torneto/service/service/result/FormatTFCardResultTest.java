package com.torneto.service.service.result;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormatTFCardResultTest {

    @Test
    public void ownCodesAndBaseFallbacksAreDescribed() {
        FormatTFCardResult result = new FormatTFCardResult();
        assertEquals(-1, result.getResult());
        assertEquals("no response", result.getResultDescription());

        result.setResult(FormatTFCardResult.WAIT_NOTIFY_TIMEOUT);
        assertEquals("wait notify timeout", result.getResultDescription());

        result.setResult((byte) -2);
        assertEquals("illegal state", result.getResultDescription());

        result.setResult((byte) 9);
        assertEquals("undefine", result.getResultDescription());
    }
}
