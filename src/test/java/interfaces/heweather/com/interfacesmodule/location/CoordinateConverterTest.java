/*
 * Checks that CoordinateConverter.convert shifts a fix in China by small offsets, checked within
 * 0.0003 degrees, and returns a fix outside China unchanged.
 */
package interfaces.heweather.com.interfacesmodule.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CoordinateConverterTest {
    @Test
    public void shiftsFixesInChinaAndLeavesOthers() {
        // Beijing moves some 500 m east and 150 m north, longitude first.
        double[] beijing = CoordinateConverter.convert(116.397, 39.909);
        assertEquals(116.397 + 0.0062, beijing[0], 0.0003);
        assertEquals(39.909 + 0.0014, beijing[1], 0.0003);
        assertArrayEquals(new double[]{2.35, 48.86}, CoordinateConverter.convert(2.35, 48.86), 0);
    }
}
