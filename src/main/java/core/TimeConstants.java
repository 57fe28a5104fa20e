package core;

/**
* <p>Constants for time unit conversions.</p>
*/
public class TimeConstants {
	/**
	* Number of minutes per hour and of seconds per minute.
	*/
	public static final int MINUTES_SECONDS_PER_HOUR_MINUTE = 60;
	
	public static final int MILLIS_PER_SECOND = 1000;
	
	/**
	 * 60 * 1000 = 60,000 ms.
	 */
	public static final int MILLIS_PER_MINUTE = MINUTES_SECONDS_PER_HOUR_MINUTE * MILLIS_PER_SECOND;
	
	/**
	 * 60 * 60,000 = 3,600,000 ms.
	 */
	public static final int MILLIS_PER_HOUR = MINUTES_SECONDS_PER_HOUR_MINUTE * MILLIS_PER_MINUTE;
}
