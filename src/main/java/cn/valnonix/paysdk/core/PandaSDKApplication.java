/*
 * On each process start, stores a start marker and the h5_url string resource in shared
 * preferences, where H5WebActivity reads the URL after login, then sets up the request singleton.
 */
package cn.valnonix.paysdk.core;

import cn.galsavo.core.common.tool.SharedPreferUtil;

import com.pgame.sdkall.sdk.activity.QYApplication;
import com.pgame.sdkall.sdk.activity.RequestInctence;

public class PandaSDKApplication extends QYApplication {
	@Override
	public void onCreate() {
		super.onCreate();
        SharedPreferUtil.write(this, "APPLICATION_KEY", "start");
        SharedPreferUtil.write(this, "h5_url", getString(R.string.h5_url));
		RequestInctence.getInstance().initApp(this);
	}
}
