/*
 * Hosts a full-screen WebView page that opens only after an SDK login succeeds, and lets page
 * script start payments and report role data through a JavaScript bridge. onCreate builds the view
 * and the bridge, creates the SDK object, forwards onCreate to it and starts login. A successful
 * login reads the stored h5_url and passes it through MyHandler to openUrl on the main thread; a
 * failed login retries every three seconds. The static isShowPay flag allows one payment at a time
 * and is cleared by the payment callback, by openUrl and by onCreate, while each lifecycle
 * callback is forwarded to the SDK object when it exists.
 */
package cn.pridatra.fusion.paysdk.demo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.valnonix.paysdk.core.PandaSDK;
import cn.galsavo.core.common.OrderStatusCode;
import cn.galsavo.core.common.tool.SharedPreferUtil;
import cn.galsavo.core.handler.LoginHandler;
import cn.galsavo.core.handler.SubmitGameRoleDataHandler;
import cn.galsavo.core.handler.SubscribeHandler;
import cn.galsavo.core.handler.SwitchAccountHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class H5WebActivity extends Activity {
	private WebView browserView;
	private MyHandler mMyHandler;
	private final static int HANDLER_OPEN_URL = 1;
	/**
	 * Delay in milliseconds before a failed login is tried again.
	 */
	private final static int LOGIN_RETRY_DELAY = 3000;
	private PandaSDK sdk;
	/**
	 * Static, so it is shared by every instance of this activity; it is true while a payment
	 * started from the page is waiting for its result.
	 */
	private static boolean isShowPay;
	/**
	 * Shown in onCreate before any page loads; the web client shows and hides it around each later
	 * page load.
	 */
	private ProgressDialog progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.browserView = new WebView(this);
		RelativeLayout.LayoutParams browserLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		browserLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);// 居中
		browserLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		this.browserView.setLayoutParams(browserLayoutParams);
		RelativeLayout contentView = new RelativeLayout(this);
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(contentLayoutParams);
		contentView.addView(browserView);
		setContentView(contentView);
		// Shown at once, so the dialog covers the login time as well as the first page load.
		progressBar = ProgressDialog.show(H5WebActivity.this, "", "Loading...");
		WebSettings settings = this.browserView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		// LOAD_NO_CACHE makes each load go to the network instead of the WebView cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		this.browserView.setWebViewClient(new BrowserWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The super call hides the dialog in BrowserWebViewClient; dismiss then removes it
				// from the window.
				super.onPageFinished(view, url);
				if(progressBar != null){
					progressBar.dismiss();
				}
			}

		});
		this.browserView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				// Returning true consumes the long press, so the WebView's default long-press
				// handling such as text selection does not start.
				return true;
			}
		});

		// Registered as the page's JavaScript bridge; its annotated methods are called on a
		// WebView background thread, not the main thread.
		this.browserView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void doPay(String app_trade_no, String goods_name,
					String goods_info, int count, String sale_price_) {
				// Ignores a call while an earlier payment is still pending: two quick taps send
				// one CallPayItem, and the second returns here until onResult clears the flag.
				if (!isShowPay) {
					isShowPay = true;
					float sale_price = 0f;
					try {
						// The price arrives as text; if it is null or not a number the parse
						// throws and the price stays 0, while "6.00" gives 6.0f.
						sale_price = Float.parseFloat(sale_price_);
					} catch (Exception ex) {
					}
					Log.e("devlog_aa", "app_trade_no=" + app_trade_no
							+ " goods_name=" + goods_name + " goods_info="
							+ goods_info + " count=" + count + " sale_price="
							+ sale_price);
					sdk.CallPayItem(H5WebActivity.this, app_trade_no,
							goods_name, goods_info, count, sale_price,
							new SubscribeHandler() {
								@Override
								public void onResult(OrderStatusCode code,
										String errMsg, String outTradeNo) {
									// Any result, success or failure, clears the flag so the page
									// can start another payment.
									isShowPay = false;
								}
							});
				}
			}

			@JavascriptInterface
			public void updateRoleInfo(String app_no, String user_id,
					String extra1_, String extra2_, String extra3_,
					String zone_id, String zone_name, String role_id,
					String role_name, int role_level, String role_ctime_,
					String role_level_mtime_, int event_type) {
				Log.e("devlog_aa", "zone_id=" + zone_id + " zone_name="
						+ zone_name + " role_id=" + role_id + " role_level="
						+ role_level + " event_type=" + event_type);
				// Both times default to the current time in milliseconds; if the first parse
				// throws both keep that default, and if only the second throws role_ctime keeps
				// its parsed value.
				long role_ctime = System.currentTimeMillis();
				long role_level_mtime = System.currentTimeMillis();
				try {
					role_ctime = Long.parseLong(role_ctime_);
					role_level_mtime = Long.parseLong(role_level_mtime_);
				} catch (Exception ex) {
				}
				// The role level is turned into text because SubmitGameRoleData takes it as a
				// String.
				sdk.SubmitGameRoleData(zone_id, zone_name, role_id, role_name,
						String.valueOf(role_level), role_ctime,
						role_level_mtime, event_type,
						new SubmitGameRoleDataHandler() {
							@Override
							public void onResultSuccess() {

							}

							@Override
							public void onResultFail() {

							}
						});
			}

		}, "PandaPay");
		// Created on the main thread before login() runs, so the success path has a handler to
		// send to.
		mMyHandler = new MyHandler(this);
		sdk = new PandaSDK(this, new SwitchAccountHandler() {
			@Override
			public void logout() {

			}

			@Override
			public void switchAccount(String accountId) {

			}
		});
		// The SDK gets onCreate before login starts.
		sdk.onCreate(this);
		login();
		// Cleared here too because the static flag can still be true from an earlier instance that
		// left while a payment was pending.
		isShowPay = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false for the back key without calling super skips the Activity's default key
		// handling, so the key does not lead to onBackPressed by this path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Matches onKeyDown, so the release of the back key also skips the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void openUrl(String url) {
		// A new page load clears any pending-payment flag left from the previous page.
		isShowPay = false;
		Map<String, String> map = new HashMap<String, String>();
		// Each page load sends this fixed Referer header with the URL.
		map.put("Referer", "http://www.referer.example");
		this.browserView.loadUrl(url, map);
	}

    /**静默登录，失败时重试**/
	private void login() {
        // Both callback branches post their work to the main looper, so the URL read and the retry
        // run on the main thread whatever thread the SDK calls back on.
        sdk.CallLogin(this,new LoginHandler() {
            @Override
            public void onResultSuccess(final String resultDesc, final String userId) {
              new Handler(Looper.getMainLooper()).post(new Runnable() {
                  @Override
                  public void run() {
                      // The URL is stored under h5_url by the application class at startup; if it
                      // is missing or empty, no page is opened.
                      String url = SharedPreferUtil.read(H5WebActivity.this, "h5_url");
                      if (mMyHandler != null && !TextUtils.isEmpty(url)) {
                          Message m = mMyHandler.obtainMessage(HANDLER_OPEN_URL);
                          m.obj = url;
                          m.sendToTarget();
                      }
                  }
               });
            }
            @Override
            public void onResultFail(String resultDesc, String resultCode) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Ends the retry chain once the activity is finishing or destroyed, so a
                        // closed screen does not keep logging in.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        Toast.makeText(H5WebActivity.this, "logout fail:" + resultDesc, Toast.LENGTH_SHORT).show();
                        // Calls itself again; the loop ends only on a successful login or when the
                        // check above returns.
                        login();
                    }
                }, LOGIN_RETRY_DELAY);
            }
        });
	}

	/**
	 * Static, with a weak reference, so queued messages do not keep a finished activity alive;
	 * built without a Looper argument, it uses the looper of the thread that creates it, here the
	 * main thread.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<H5WebActivity> mH5WebActivity;

		private MyHandler(H5WebActivity activity) {
			mH5WebActivity = new WeakReference<H5WebActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			H5WebActivity a = mH5WebActivity.get();
			// A message is dropped if the activity has been collected or the code differs; obj is
			// the URL string set in login's success path.
			if (a != null && msg.what == HANDLER_OPEN_URL) {
				a.openUrl(msg.obj.toString());
			}
		}
	};

	private class BrowserWebViewClient extends WebViewClient {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// The default WebViewClient behaviour cancels the load on an SSL error, so such a page
			// does not open.
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("devlog", "url=" + url);
			// Returning false lets the WebView load each link itself instead of handing it to
			// another app.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(progressBar != null && progressBar.isShowing()){
				progressBar.hide();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Shows the dialog again for each new load, including links followed inside the page.
			if(progressBar != null && !progressBar.isShowing()){
				progressBar.show();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if(progressBar != null && progressBar.isShowing()){
				progressBar.hide();
			}
		}
	}

    /**
     * Each lifecycle callback below runs the Activity's own method first, then forwards the same
     * event to the SDK object if it was created.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(sdk != null) {
            sdk.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(sdk != null) {
            sdk.onDestroy(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(sdk != null) {
            sdk.onNewIntent(this, intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(sdk != null) {
            sdk.onPause(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(sdk != null) {
            sdk.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(sdk != null) {
            sdk.onResume(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(sdk != null) {
            sdk.onStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(sdk != null) {
            sdk.onStop(this);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity by default before the SDK is told of the back
        // press.
        super.onBackPressed();
        if(sdk != null) {
            sdk.onBackPressed(this);
        }
    }
}
