/*
 * Checks how ApiModel reads the status and checksum from a parsed JSON response: the first entry
 * of the Root System array supplies both, a body with no Root leaves them at their defaults, and a
 * Status that is not numeric makes the constructor throw.
 */
package com.norvitix.snap.lib.network.models.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiModelTest {

    @Test
    public void legacyStatusAndChecksumComeFromFirstSystemEntry() throws Exception {
        // There are two System entries, and only the first one's Status 401 and Check "abc" are
        // expected; the second entry's 200 must be ignored.
        ApiModel model = new ApiModel(new JSONObject(
                "{\"Root\":{\"System\":[{\"Status\":\"401\",\"Check\":\"abc\"},{\"Status\":\"200\"}],\"Data\":[]}}"));
        assertEquals(401, model.apiStatus);
        assertEquals("abc", model.apiChecksum);
    }

    @Test
    public void missingEnvelopeGivesZeroAndNull() throws Exception {
        // With no Root object at all, apiStatus stays 0 and apiChecksum stays null.
        ApiModel model = new ApiModel(new JSONObject("{\"success\":true}"));
        assertEquals(0, model.apiStatus);
        assertNull(model.apiChecksum);
    }

    @Test(expected = NumberFormatException.class)
    public void nonNumericStatusThrows() throws Exception {
        // The constructor parses Status as an integer, so "OK" throws a NumberFormatException
        // rather than falling back to a default.
        new ApiModel(new JSONObject("{\"Root\":{\"System\":[{\"Status\":\"OK\"}]}}"));
    }
}
