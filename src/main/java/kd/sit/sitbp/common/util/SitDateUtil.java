/*
 * Date helpers of the module.
 */
package kd.sit.sitbp.common.util;

import java.util.Date;

public class SitDateUtil {

    /**
     * Whether two ranges share at least one day, ends included; a null end date leaves its range
     * open.
     */
    public static boolean isDateRangeOverlap(Date start1, Date end1, Date start2, Date end2) {
        return (end2 == null || !start1.after(end2)) && (end1 == null || !start2.after(end1));
    }
}
