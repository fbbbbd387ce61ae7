/*
 * Record of one cached bitmap: its md5, use time and file path.
 */
package norvilia.android.tsou.datacache;

public class CacheFIleInfo {
	public String md5;
	public int   usedTime;
	public String path; 
}
