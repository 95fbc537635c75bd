/*
 * Converts between milliseconds and text: humanTime renders milliseconds as day, hour, minute,
 * second and millisecond parts, and calcDuration parses a number followed by a one-letter unit
 * into milliseconds.
 */
package com.pelrovo.kafka.util;

public class TimeUtil {
	/**
	 * Peels off the largest nonzero unit and recurses on the remainder, so 90061001 gives
	 * 1天1小时1分钟1秒1毫秒, and an exact multiple such as 60000 still ends with 0毫秒.
	 */
	public static String humanTime(long date) {
		if (date/1000/60/60/24>0) {
			return date / 1000 / 60 / 60 / 24 + "天"
					+ humanTime( date % (24 * 3600 * 1000));
		} else if (date / 1000 / 60 / 60 > 0) {
			return date / 1000 / 60 / 60 + "小时"
					+ humanTime( date % (3600 * 1000));
		} else if (date / 1000 / 60 > 0) {
			return date / 1000 / 60 + "分钟"
					+ humanTime( date % (60 * 1000));
		} else if (date / 1000 > 0) {
			return date / 1000 + "秒"
					+ humanTime( date % 1000);
		} else {
			return date + "毫秒";
		}
	}

	public static Long calcDuration(String duration) {
		// Null, empty or one-character input yields 0, as does a non-numeric prefix below.
		if(duration==null|| "".equals(duration)||duration.length()<2){
			return 0L;
		}
		String numStr = duration.substring(0, duration.length() - 1);
		Long num = null;
		try{
			num =Long.valueOf(numStr);
		}catch(Exception e){
			return 0L;
		}
		String unit = duration.substring(duration.length() - 1);
		// Lowercase m is minutes and uppercase M a 30-day month, a year is 360 days, and an
		// unknown unit counts as seconds, so "2h" gives 7200000.
		switch (unit){
			case "S":
			case "s":
				return num*1000L;
			case "M":
				return num*30*24*60*60*1000;
			case "m":
				return num*60*1000;
			case "w":
			case "W":
				return num*24*60*60*1000*7;
			case "d":
			case "D":
				return num*24*60*60*1000;
			case "h":
			case "H":
				return num*60*60*1000;
			case "y":
			case "Y":
				return num*12*30*24*60*60*1000;
			default:
				return num*1000L;
		}
	}

	public static void main(String[] args){
		System.out.println(calcDuration("1y"));
		System.out.println(calcDuration("1M"));
		System.out.println(calcDuration("1w"));
		System.out.println(calcDuration("1d"));
		System.out.println(calcDuration("1h"));
		System.out.println(calcDuration("1m"));
		System.out.println(calcDuration("1s"));
	}
}
