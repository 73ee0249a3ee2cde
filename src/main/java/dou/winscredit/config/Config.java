/*
 * Holds one shared string constant, the path segment /wall/.
 */
package dou.winscredit.config;

public class Config {

	public static final String IMG_CACHE_PATH = "/wall/";
}
