package com.ixvirex.chuanyin.running;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ToolsCalcTest {

    @Test
    public void distanceIsAStrideOfHeightAndCaloriesFollowWeight() {
        // A stride of 0.45 * 180 cm: 10000 steps are 8100 m; 75.5 kg over 8.1 km, 1.036 kcal a kg-km.
        assertEquals(8100, Tools.calcDistance(10000, 180));
        assertEquals(633, Tools.calcCalories(8100, 75.5f));
    }
}
