/*
 * Shared constants; -1 marks an invalid id or index, as in TabManager's starting tab position.
 */
package norvilia.android.tsou.tuils;

public class Constants {
    public static final int PAGECOUNT = 6;
	public static final int SIZE = 12;
	public static final int INVAILD_ID = -1;
	public static final int INVAILD_INDEX = -1;
	public static final String USER_NAME_PRE = "UserInfo";
}
