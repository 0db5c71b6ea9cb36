/*
 * Checks two helpers under Robolectric. HexUtil turns bytes into hex text and single characters
 * into digit values. PropertiesStore saves a Properties set to a named file through the
 * application Context and loads it back.
 */
package net.lorravik.tools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void hexUtilConvertsBothWays() {
        // Each byte gives two lowercase digits with zero padding, so 0 becomes 00 and the negative
        // byte 0xAF still becomes af.
        assertEquals("00af7f", HexUtil.toHex(new byte[] {0, (byte) 0xAF, 0x7F}));
        assertEquals(11, HexUtil.hexValue('B'));
        assertEquals(-1, HexUtil.hexValue('g'));
    }

    @Test
    public void propertiesStoreSavesAndLoadsPrivateFile() {
        Context context = RuntimeEnvironment.getApplication();
        Properties properties = new Properties();
        properties.setProperty("version", "3");
        assertTrue(PropertiesStore.saveProperties(context, properties, "pack.properties"));
        assertEquals("3", PropertiesStore.loadProperties(context, "pack.properties").getProperty("version"));
        // A file that was never saved loads as an empty Properties, not null.
        assertTrue(PropertiesStore.loadProperties(context, "missing.properties").isEmpty());
    }
}
