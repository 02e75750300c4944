/*
 * Robolectric tests check the band-name filters that BHFilterManager loads at init. Each family's
 * name maps to a device type and to the name it advertises in DFU mode, and unknown names map to
 * nothing. A second test builds one filter target from JSON to check its matching rules directly.
 */
package com.zaltator.app.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaltator.protocol.scanner.BHFilterTargetItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BHFilterManagerTest {

    /**
     * The address is lower-case, while the expected DFU names end in upper-case A1B2.
     */
    private static final String MAC = "c0:11:22:33:a1:b2";
    private final BHFilterManager manager = BHFilterManager.getInstance();

    @Before
    public void setUp() {
        manager.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void eachFamilyHasItsTypeAndDfuNameUnknownNone() {
        String[][] cases = {
                {"OmniWatch S1", "S1", "OmniDfu_A1B2"},
                {"ZT Band Z2-0042", "Z2", "ZtDfu_A1B2"},
                {"WELTBILD FIT 2", "W1", "WbDfu_A1B2"},
                {"ABYX FIT SMART", "A1", "AbyxDfu_A1B2"}};
        // Names match by prefix, so a trailing serial such as -0042 still maps to Z2.
        for (String[] c : cases) {
            assertEquals(c[1], manager.getDeviceType(c[0]));
            // The DFU name is the prefix, an underscore and the last two address bytes with the
            // colon removed.
            assertEquals(c[2], manager.getDfuTargetName(c[0], MAC));
        }
        // With no address, only the bare prefix is returned.
        assertEquals("OmniDfu", manager.getDfuTargetName("OmniWatch S1", null));
        assertNull(manager.getDeviceType("Mi Band 4"));
        assertNull(manager.getDfuTargetName("Mi Band 4", MAC));
    }

    private static BHFilterTargetItem item() {
        return BHFilterTargetItem.fromJson("{\"target\":\"OmniWatch\",\"version\":3,\"searchFilter\":["
                + "{\"matching\":\"OmniWatch S1\",\"dfuMatching\":\"OmniDfu\",\"deviceType\":\"S1\"},"
                + "{\"matching\":\"OmniWatch S2\",\"dfuMatching\":\"Omni2Dfu\",\"deviceType\":\"S2\"}]}");
    }

    @Test
    public void targetItemMatching() {
        BHFilterTargetItem t = item();
        assertTrue(t.isMatched("OmniWatch S2 X"));
        // A DFU name is not taken as a normal name, because the two kinds are matched separately.
        assertFalse(t.isMatched("OmniDfu_A1B2"));
        assertTrue(t.isDfuMatched("Omni2Dfu_A1B2"));
        // The type and DFU prefix come from the entry that matches, which is the second one here.
        assertEquals("S2", t.getDeviceType("OmniWatch S2"));
        assertEquals("Omni2Dfu", t.findDfuMatching("OmniWatch S2"));
    }
}
