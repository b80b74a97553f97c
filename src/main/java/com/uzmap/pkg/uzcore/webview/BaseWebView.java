/*
 * Abstract WebView base that guards platform calls and adds key navigation and touch coordination
 * for subclasses. After markDestroyed, the load, navigation, cache and timer overrides return
 * without calling WebView, and most of them also swallow any exception WebView throws. pause and
 * resume share the paused flag, so onPause and onResume run at most once per transition. With
 * CoreConfig.keyNavigationEnabled set, key downs are consumed and recorded in keyPressed, and the
 * matching key up goes to the subclass's handleKeyUp. Downloads, focus changes and key
 * interception are likewise delegated to abstract methods.
 */
package com.uzmap.pkg.uzcore.webview;

import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.uzmap.pkg.uzcore.CoreConfig;

import java.util.Map;

public abstract class BaseWebView extends WebView {
	/**
	 * API 21 and above get an explicit UTF-8 charset in the MIME type used by loadHtml; older
	 * versions get the bare type.
	 */
	public static final String HTML_MIME_TYPE = Build.VERSION.SDK_INT >= 21 ? "text/html; charset=UTF-8" : "text/html";

	/**
	 * 创建一个webview
	 * 
	 * @param context
	 * @param destroyOnDetach 为true且SDK版本不高于22时使用软件绘制层
	 */
	public BaseWebView(Context context, boolean destroyOnDetach) {
		super(context);
		init(context, destroyOnDetach);
	}

	/**
	 * Set only by markDestroyed and never cleared, so a destroyed view stays inert.
	 */
	private boolean destroyed = false;
	private boolean paused = false;

	private final void init(Context ctx, boolean destroyOnDetach) {
		setVerticalScrollbarOverlay(true);
		setHorizontalScrollbarOverlay(true);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		setBackgroundColor(com.deepe.core.ui.Colors.DEFAULT_BACKGROUND);
		initFocusListener(destroyOnDetach);

		// Downloads are routed through the factory to the subclass's onDownloadStart, whose
		// boolean result is returned to the factory's handler.
		setDownloadListener(DownloadListenerFactory.create(ctx, new DownloadListenerFactory.DownloadHandler() {
			@Override
			public boolean onDownload(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				return onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
			}
		}));

		setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// interceptKey receives 1000 and its result is ignored; only interceptLongClick
				// decides whether the long press is consumed.
				interceptKey(1000);
				return isInterceptLongClick();
			}

		});
	}

	private void initFocusListener(boolean destroyOnDetach) {
		// The focus listener is installed only when key navigation is enabled, and it forwards to
		// the abstract onFocusChanged.
		if (CoreConfig.keyNavigationEnabled) {
			setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					onFocusChanged(v, hasFocus);
				}

			});
		}
		if (Build.VERSION.SDK_INT <= 22) {
			if (destroyOnDetach) {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}
	}

	/**
	 * 是否已销毁
	 */
	public final boolean isDestroyed() {
		return destroyed;
	}

	/**
	 * 获取创建以来的耗时（秒）
	 */
	protected int getElapsedSeconds() {
		// Counts from startTime, set when the instance is initialized, truncating: 2,999 ms gives
		// 2.
		return (int) ((SystemClock.uptimeMillis() - startTime) / 1000);
	}

	/**
	 * 暂停WebView
	 */
	public void pause() {
		// The paused flag turns repeated pause calls into no-ops, so WebView.onPause runs once
		// until resume clears it. Before API 11 nothing happens.
		if (paused || isDestroyed() || Build.VERSION.SDK_INT < 11)
			return;
		paused = true;
		super.onPause();
	}

	/**
	 * 恢复WebView
	 */
	public void resume() {
		if (!paused || isDestroyed() || Build.VERSION.SDK_INT < 11)
			return;
		paused = false;
		super.onResume();
	}

	/**
	 * 是否插获长按事件
	 */
	public boolean isInterceptLongClick() {
		return interceptLongClick;
	}

	/**
	 * 标记为已销毁，之后WebView将不响应任何方法
	 */
	public final void markDestroyed() {
		destroyed = true;
	}

	public void executeScript(String script, ValueCallback resultCallback) {
		// Only a null context stops the call; the script and callback are wrapped in a ScriptTask
		// and handed to TaskExecutor.
		if (getContext() == null) {
			return;
		}
		ScriptTask task = new ScriptTask(script, this);
		task.setCallback(resultCallback);
		com.deepe.core.TaskExecutor.execute(task);
	}

	public final void loadHtml(String baseUrl, String data, String historyUrl) {
		if (isDestroyed()) {
			return;
		}
		try {
			// Exceptions from WebView are dropped, so a failed load gives the caller no signal.
			super.loadDataWithBaseURL(baseUrl, data, HTML_MIME_TYPE, "UTF-8", historyUrl);
		} catch (Exception e) {
		}
	}

	protected abstract boolean onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength);

	protected abstract void onFocusChanged(View v, boolean hasFocus);

	protected abstract boolean interceptKey(int keyCode);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void clearCache(boolean includeDiskFiles) {
		if (isDestroyed())
			return;
		try {
			super.clearCache(includeDiskFiles);
		} catch (Exception e) {
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (CoreConfig.keyNavigationEnabled) {
			int action = event.getAction();
			int keyCode = event.getKeyCode();
			if (action == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						|| keyCode == KeyEvent.KEYCODE_MENU) {
					// BACK and MENU go to the WebView's own handling, down and up alike.
					return super.onKeyDown(keyCode, event);
				}
				// Any other key down is consumed without reaching WebView, and only recorded so
				// the matching up can be handled.
				keyPressed = true;
				return true;
			} else if (action == KeyEvent.ACTION_UP) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						|| keyCode == KeyEvent.KEYCODE_MENU) {
					return super.onKeyUp(keyCode, event);
				}
				boolean handled = false;
				if (keyPressed) {
					// ENTER is treated as DPAD_CENTER, so subclasses see one select key. If
					// handleKeyUp declines, the translated code goes to WebView.
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
					}
					handled = handleKeyUp(keyCode);
				}
				// Cleared on every up, so only an up that follows a consumed down reaches
				// handleKeyUp.
				keyPressed = false;
				if (handled) {
					return true;
				}
				return super.onKeyUp(keyCode, event);
			}
			// Other actions, such as ACTION_MULTIPLE, take the platform path.
			return super.dispatchKeyEvent(event);
		}
		// Without key navigation, events go to the focused child view when there is one, else to
		// WebView's own dispatch.
		View v = getFocusedChild();
		if (v != null) {
			return v.dispatchKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}

	protected abstract boolean handleKeyUp(int keyCode);

	/**
	 * 获取父视图指定边的位置
	 */
	public final int getEdgePosition(int edge) {
		// Edges are the parent's coordinates within its own parent, or this view's when detached.
		// Any edge other than the four Gravity values gives 0.
		View root = (View) getParent();
		if (root == null) {
			root = this;
		}
		int position = 0;
		if (edge == Gravity.TOP) {
			position = root.getTop();
		} else if (edge == Gravity.LEFT) {
			position = root.getLeft();
		} else if (edge == Gravity.BOTTOM) {
			position = root.getBottom();
		} else if (edge == Gravity.RIGHT) {
			position = root.getRight();
		}
		return position;
	}

	/**
	 * 是否拦截长按事件
	 * 
	 * @param interceptLongClick
	 */
	public void setInterceptLongClick(boolean interceptLongClick) {
		this.interceptLongClick = interceptLongClick;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getOriginalUrl() {
		String originUrl = super.getOriginalUrl();
		// Callers get an empty string instead of null whenever WebView reports no original URL.
		return originUrl == null ? "" : originUrl;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void goBack() {
		if (isDestroyed()) {
			return;
		}
		super.goBack();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void goForward() {
		if (isDestroyed()) {
			return;
		}
		super.goForward();
	}

	/**
	 * Archiving is disabled: nothing is written, and the callback variant never invokes its
	 * callback.
	 */
	@Override
	public final void saveWebArchive(String filename) {
		// none
	}

	@Override
	public final void saveWebArchive(String basename, boolean autoname, ValueCallback<String> callback) {
		// none
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void stopLoading() {
		if (isDestroyed()) {
			return;
		}
		super.stopLoading();
	}

	protected final void requestParentDisallowIntercept(boolean disallow) {
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	private InputConnectionWrapper inputConnectionWrapper;
	private boolean interceptLongClick = false;
	private long startTime = SystemClock.uptimeMillis();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void loadData(String data, String mimeType, String encoding) {
		if (isDestroyed()) {
			return;
		}
		try {
			super.loadData(data, mimeType, encoding);
		} catch (Exception e) {
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void loadUrl(String url) {
		if (isDestroyed()) {
			return;
		}
		try {
			super.loadUrl(url);
		} catch (Exception e) {
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		if (isDestroyed()) {
			return;
		}
		try {
			super.loadUrl(url, additionalHttpHeaders);
		} catch (Exception e) {
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		int sdkVersion = Build.VERSION.SDK_INT;
		InputConnection conn = super.onCreateInputConnection(outAttrs);
		/* 低于21时返回包装后的InputConnection */
		if (sdkVersion >= 21) {
			return conn;
		}
		// Below API 21 one wrapper is created on first use and retargeted at each new connection.
		if (inputConnectionWrapper == null) {
			inputConnectionWrapper = new InputConnectionWrapper(conn);
		} else {
			inputConnectionWrapper.setTarget(conn);
		}
		return inputConnectionWrapper;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch asks the parent not to intercept, so gestures stay with the WebView until
		// onOverScrolled releases them.
		requestParentDisallowIntercept(true);
		return super.onInterceptTouchEvent(ev);
	}

	private boolean keyPressed = false;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With key navigation on, dispatchKeyEvent above calls WebView's key handlers directly, so
		// this override acts only when reached by another route.
		if (!CoreConfig.keyNavigationEnabled) {
			return super.onKeyDown(keyCode, event);
		}
		// BACK reaches WebView only when interceptKey declines it. Otherwise it is consumed like
		// any navigation key and marks keyPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK && !interceptKey(KeyEvent.KEYCODE_BACK)) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return super.onKeyDown(keyCode, event);
		}
		keyPressed = true;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (!CoreConfig.keyNavigationEnabled) {
			return super.onKeyUp(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && !interceptKey(KeyEvent.KEYCODE_BACK)) {
			return super.onKeyUp(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return super.onKeyUp(keyCode, event);
		}
		boolean ret = false;
		if (keyPressed) {
			ret = handleKeyUp(keyCode);
		}
		keyPressed = false;
		if (ret) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// Hitting a scroll limit hands touch interception back to the parent, so the parent can
		// take over the gesture.
		if (clampedX || clampedY) {
			requestParentDisallowIntercept(false);
		}
	}

	/**
	 * 不还原状态，仅输出日志
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (com.deepe.log.Logger.enabled) {
			com.deepe.log.Logger.print("Webview onRestoreInstanceState: " + state);
		}
	}

	/**
	 * 不保存状态，仅输出日志
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		if (com.deepe.log.Logger.enabled) {
			com.deepe.log.Logger.print("Webview onSaveInstanceState.");
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void pauseTimers() {
		// Timers are shared by all WebViews in the process; after markDestroyed this one no longer
		// pauses or resumes them.
		if (isDestroyed())
			return;
		try {
			super.pauseTimers();
		} catch (Exception e) {
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void resumeTimers() {
		if (isDestroyed()) {
			return;
		}
		try {
			super.resumeTimers();
		} catch (Exception e) {
		}
	}
}
