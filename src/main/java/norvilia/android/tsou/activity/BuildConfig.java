package norvilia.android.tsou.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
