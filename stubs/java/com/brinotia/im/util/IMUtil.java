// Stand-in for the Brinotia IM SDK (com.brinotia.im.util): the robot sender ids of a customer service.
package com.brinotia.im.util;

public class IMUtil {
    public static final String ROBOT_PREFIX = "robot_";

    /** The uid of the robot speaking for the customer service csId (the second id names the robot's seat). */
    public static String asRobot(String csId, String seat) {
        return ROBOT_PREFIX + csId + "_" + seat;
    }
}
