package mag.com.net.auto_btheadset;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
