package cn.soltetro.stereo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StereoRulesTest {

    @Test
    public void daySetsMatchTheBitsOfTheWeekdays() {
        // Arrays run Monday to Sunday, 1 marking a day on. Each named day set must equal the bits
        // these give.
        assertEquals(StereoConstants.EVERYDAY, StereoUtils.weekdaysToBits(new int[] {1, 1, 1, 1, 1, 1, 1}));
        assertEquals(StereoConstants.WORKDAY, StereoUtils.weekdaysToBits(new int[] {1, 1, 1, 1, 1, 0, 0}));
        assertEquals(StereoConstants.WEEKEND, StereoUtils.weekdaysToBits(new int[] {0, 0, 0, 0, 0, 1, 1}));
        assertEquals(StereoConstants.WORKDAY_SAT, StereoUtils.weekdaysToBits(new int[] {1, 1, 1, 1, 1, 1, 0}));
        assertEquals(StereoConstants.WORKDAY_SUN, StereoUtils.weekdaysToBits(new int[] {1, 1, 1, 1, 1, 0, 1}));
    }
}
