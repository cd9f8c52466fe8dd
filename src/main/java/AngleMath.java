/**
 * Fixed-point trigonometry in which angles are ints with 25736 units per full turn and sine values
 * are scaled by 4096. sin folds any angle into one turn and splits it into whole degrees and
 * tenths. It then reads or interpolates the quarter-wave sineTable through interpolateSine,
 * mirroring and negating for the other three quadrants, and cos shifts the angle by a quarter
 * turn. angleBetween works the other way, turning a vector into whole degrees by binary-searching
 * tanThresholds.
 */
public final class AngleMath
{
    // Scaled tangent (x4096) for each whole degree, searched by angleBetween
    private static final int[] tanThresholds = {
        0, 71, 143, 214, 286, 358, 430, 502, 575, 648, 722, 796,
        870, 945, 1021, 1097, 1174, 1252, 1330, 1410, 1490, 1572, 1654, 1738,
        1823, 1909, 1997, 2087, 2177, 2270, 2364, 2461, 2559, 2659, 2762, 2868,
        2975, 3086, 3200, 3316, 3436, 3560, 3688, 3819, 3955, 4095, 4241, 4392,
        4549, 4711, 4881, 5058, 5242, 5435, 5637, 5849, 6072, 6307, 6554, 6816,
        7094, 7389, 7703, 8038, 8398, 8783, 9199, 9649, 10137, 10670, 11253, 11895,
        12606, 13397, 14284, 15286, 16428, 17741, 19270, 21072, 23229, 25861, 29144, 33359,
        38970, 46817, 58575, 78156, 117294, 234659
    };

    // Sine (x4096) for each whole degree from 0 to 90
    private static final short[] sineTable = {
        0, 71, 142, 214, 285, 357, 428, 499, 570, 641, 711, 781,
        851, 921, 990, 1060, 1128, 1197, 1265, 1333, 1400, 1468, 1534, 1600,
        1665, 1730, 1795, 1859, 1922, 1985, 2048, 2109, 2170, 2230, 2290, 2349,
        2407, 2464, 2521, 2577, 2632, 2686, 2740, 2793, 2845, 2896, 2946, 2995,
        3043, 3091, 3137, 3183, 3227, 3271, 3313, 3355, 3395, 3434, 3473, 3510,
        3547, 3582, 3616, 3649, 3681, 3712, 3741, 3770, 3797, 3823, 3849, 3872,
        3895, 3917, 3937, 3956, 3974, 3991, 4006, 4020, 4033, 4045, 4056, 4065,
        4073, 4080, 4086, 4090, 4093, 4095, 4096
    };

    // Converts degrees to fixed-point units where 12868 is half a turn
    public static int toUnits(int angle)
    {
        // For example 90 degrees gives 90 * 12868 / 180 = 6434, the quarter turn that cos adds;
        // multiplying first keeps precision, but inputs beyond about 166,000 degrees overflow int.
        return angle * 12868 / 180;
    }

    public static int sin(int angle)
    {
        int tenths = 0;
        // Negative angles are raised by whole turns until non-negative, so -6434 becomes 19302,
        // which is 270 degrees.
        for (; angle < 0; angle += 25736) {}
        // Only angles above one turn are reduced; exactly 25736 is kept, reads as 360 degrees, and
        // the last branch folds it to 0.
        if (angle > 25736)
        {
            angle %= 25736;
        }

        // whole degrees, then the tenths of a degree for interpolation
        int degrees = angle * 10 / 714;
        // Exact quarter-turn multiples skip the tenths because dividing by 714 instead of about
        // 714.9 overshoots: at 6434, 643400 / 714 = 901 would give a tenth of 1 past 90 degrees.
        if (angle != 0 && angle != 6434 && angle != 12868 && angle != 19302 && angle != 25736)
        {
            tenths = angle * 100 / 714 - degrees * 10;
        }

        // Degree 90 with tenths 0 returns the full 4096.
        if (degrees <= 90)
        {
            return interpolateSine(degrees, tenths);
        }
        // Mirrored quadrants mirror the tenths too: 179.5 degrees reads 0.5.
        if (degrees <= 180)
        {
            // For 135.3 degrees, 1800 - 1353 = 447 gives index 44 and blend 7.
            return interpolateSine((1800 - degrees * 10 - tenths) / 10, (1800 - degrees * 10 - tenths) % 10);
        }
        if (degrees <= 270)
        {
            // The third quadrant repeats the first, shifted by 180 degrees and negated, with the
            // same tenths.
            return -interpolateSine(degrees - 180, tenths);
        }
        // At exactly 360 degrees the mirrored value is 0, so sin returns 0.
        return -interpolateSine((3600 - degrees * 10 - tenths) / 10, (3600 - degrees * 10 - tenths) % 10);
    }

    public static int cos(int angle)
    {
        // Sine read a quarter turn (6434 units) ahead.
        return sin(angle + 6434);
    }

    /**
     * Linear blend between neighbouring whole-degree entries, with blend in tenths; the step is
     * divided by 10 before multiplying, so index 0 and blend 5 give 71 / 10 * 5 = 35. Index 90 has
     * no next entry, so it returns the table value.
     */
    private static int interpolateSine(int index, int blend)
    {
        if (blend > 0 && blend < 10 && index < 90)
        {
            return sineTable[index] + (sineTable[index + 1] - sineTable[index]) / 10 * blend;
        }
        return sineTable[index];
    }

    /**
     * The vector runs from (x1, y1) to (x2, y2), and degrees count toward positive y. Axis-aligned
     * and exact diagonal vectors are answered directly; a zero vector takes the dx == 0 path and
     * returns 270.
     */
    public static int angleBetween(int x1, int y1, int x2, int y2)
    {
        int dx = x2 - x1;
        int dy = y2 - y1;

        if (dx == 0)
        {
            int result;
            if (dy > 0)
            {
                result = 90;
            }
            else
            {
                result = 270;
            }
            return result;
        }

        if (dy == 0)
        {
            int result;
            if (dx > 0)
            {
                result = 0;
            }
            else
            {
                result = 180;
            }
            return result;
        }

        if (Math.abs(dx) == Math.abs(dy))
        {
            int result;
            if (dx > 0)
            {
                if (dy > 0)
                {
                    result = 45;
                }
                else
                {
                    result = 315;
                }
            }
            else if (dy > 0)
            {
                result = 135;
            }
            else
            {
                result = 225;
            }
            return result;
        }

        // Slope |dy| / |dx| in the same 4096 scale as tanThresholds; the shift overflows int once
        // |dy| reaches 524288.
        int ratio = (Math.abs(dy) << 12) / Math.abs(dx);
        int low = 0;
        int high = tanThresholds.length - 1;
        int mid = (high + low) / 2;

        // The search keeps tanThresholds[low] <= ratio and stops when mid meets low, so low ends
        // in the threshold interval holding the ratio, capped at 88. For dx 4 and dy 1 the ratio
        // is 1024, which lies between 1021 at index 14 and 1097 at index 15, giving 14.
        while (low < mid)
        {
            if (ratio < tanThresholds[mid])
            {
                high = mid;
                mid = (low + high) / 2;
            }
            else
            {
                low = mid;
                mid = (mid + high) / 2;
            }
        }

        int angle = low;
        int quadrant;
        // The signs of dx and dy place the first-quadrant angle; for dx -4 and dy -1 the result is
        // 14 + 180 = 194.
        if (dx > 0)
        {
            if (dy > 0)
            {
                quadrant = angle;
            }
            else
            {
                quadrant = 360 - angle;
            }
        }
        else if (dy > 0)
        {
            quadrant = 180 - angle;
        }
        else
        {
            quadrant = angle + 180;
        }

        return quadrant;
    }
}
