/*
 * Checks isUnstableURL on two hosts: a 192.168 address counts as unstable and the loopback address
 * does not.
 */
package fi.dalviria.pe.fast.ws.constants;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * URLs on the 192.168 private network count as unstable.
 */
public class WSHelperTest {

    @Test
    public void privateNetworkUrlIsUnstable() {
        assertTrue(WSHelper.isUnstableURL("http://192.168.1.20:8080/device"));
        assertFalse(WSHelper.isUnstableURL("http://127.0.0.1:8080/device"));
    }
}
