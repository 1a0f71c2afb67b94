/*
 * Connects an ad's web view to device features and system intents, in both directions. JavaScript
 * calls arrive through the methods registered under the name "ORMMABridge"; most are turned into
 * numbered handler messages for the view, and some start activities directly. Device monitors
 * created per instance call back into the fire* methods, which push change events to the page as
 * injected JavaScript. The two scripts are read from the APK into static fields and injected by
 * initializeBridge. initializeView then sends the first size, network, orientation and feature
 * event. The stateChangeEnabled flag gates every state event.
 */
package com.fsn.cauly.blackdragoncore.webbridge;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;

import com.fsn.cauly.core.AdAttributes;
import com.fsn.cauly.core.PackageUtils;
import com.fsn.cauly.blackdragoncore.controls.BDMRAView;
import com.fsn.cauly.blackdragoncore.controls.BDMRAView.Dimension;
import com.fsn.cauly.blackdragoncore.controls.BDMRAView.ExpandProperties;
import com.fsn.cauly.blackdragoncore.controls.BDMRAView.PlayerProperties;
import com.fsn.cauly.blackdragoncore.controls.BridgeAction;
import com.fsn.cauly.blackdragoncore.controls.ViewState;
import com.fsn.cauly.blackdragoncore.devicemonitor.BDNetworkMonitor;
import com.fsn.cauly.blackdragoncore.devicemonitor.BDOrientationMonitor;
import com.fsn.cauly.blackdragoncore.devicemonitor.LocationMonitor;
import com.fsn.cauly.blackdragoncore.devicemonitor.NetworkListener;
import com.fsn.cauly.blackdragoncore.devicemonitor.OrientationListener;
import com.fsn.cauly.blackdragoncore.devicemonitor.SensorListener;
import com.fsn.cauly.blackdragoncore.devicemonitor.SensorMonitor;
import com.fsn.cauly.blackdragoncore.utils.LogLevel;
import com.fsn.cauly.blackdragoncore.utils.Logger;
import com.fsn.cauly.blackdragoncore.utils.ZipUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the three listener interfaces so that the network, orientation and sensor monitors
 * built in the constructor can report straight back to this instance's fire* methods.
 */
public class OrmmaBridge extends BridgeController implements NetworkListener, OrientationListener, SensorListener {

	/**
	 * Shared by all instances and set only when both scripts were read. While it stays false, each
	 * new bridge tries reading the APK again.
	 */
	private static boolean scriptsLoaded = false;

	/**
	 * Holds the raw script text read from the APK assets. A field stays null if its entry could
	 * not be read, and initializeBridge injects whatever is stored here.
	 */
	private static String bridgeScript = null;
	private static String ormmaScript = null;

	/**
	 * Starts true and is switched by activate or deactivate with "stateChange".
	 * fireStateChangeEvent drops events while it is false, including the confirm* events.
	 */
	private boolean stateChangeEnabled = true;

	/**
	 * Each bridge owns its own monitors, so stopAllMonitors and onVisibilityChanged affect only
	 * this view's listeners.
	 */
	private BDNetworkMonitor networkMonitor;
	private BDOrientationMonitor orientationMonitor;
	private SensorMonitor motionMonitor;
	private LocationMonitor locationMonitor;

	public OrmmaBridge(BDMRAView view, Context context) {
		super(view, context);

		networkMonitor = new BDNetworkMonitor(context, this);
		orientationMonitor = new BDOrientationMonitor(context, this);
		motionMonitor = new SensorMonitor(context, this);
		// Unlike the other three monitors, the location monitor gets no listener here. This class
		// only starts, stops, pauses and resumes it.
		locationMonitor = new LocationMonitor(context);

		if (!scriptsLoaded) {
			// Reads the scripts by opening the installed APK file as a zip archive and taking
			// entries under assets/js.
			String apkPath = PackageUtils.getApkPath(context);
			ZipFile apkFile = null;

			// If the archive cannot be opened, the stack trace is printed and apkFile stays null.
			// Loading is then skipped, and scriptsLoaded stays false.
			try {
				apkFile = new ZipFile(apkPath);
			} catch (Throwable th) {
				th.printStackTrace();
			}

			if (apkFile != null) {
				bridgeScript = ZipUtils.readEntryAsString(apkFile, "assets/js/ormma_bridge.js");
				ormmaScript = ZipUtils.readEntryAsString(apkFile, "assets/js/ormma.js");

				// If only one entry was read, that script is still stored, but the flag stays
				// false. The next constructor reads both again and overwrites the stored values.
				if ((bridgeScript != null) && (ormmaScript != null)) {
					scriptsLoaded = true;
				}

				// The archive is closed right after both reads. A failure to close is only printed
				// and does not undo the loaded scripts.
				try {
					apkFile.close();
				} catch (Throwable th) {
					th.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds an object-literal fragment with no surrounding braces, namely supports: [...].
	 * initializeView splices it into its fireChangeEvent argument. The list is fixed at twelve
	 * entries and does not reflect which monitors are running.
	 */
	private String getSupportedFeatures() {
		StringBuilder stringBuilder = new StringBuilder();

		// Append basic features
		stringBuilder.append("supports: [ 'level-1', 'level-2', 'screen', 'orientation', 'shake', 'tilt', 'heading', 'network', 'map', 'email'");

		// Append video and audio features
		stringBuilder.append(", 'video', 'audio' ]");

		return stringBuilder.toString();
	}

	/**
	 * Sends the script to the view as message 100 under the key "script" instead of injecting it
	 * directly. Error events, screen changes and the initial view event use this path.
	 */
	private void evaluateScript(String script) {
		// Message 100 asks the view to run the given script
		Message msg = view.handler.obtainMessage(100);
		Bundle data = new Bundle();
		data.putString("script", script);

		msg.setData(data);
		view.handler.sendMessage(msg);
	}

	// Device monitor callbacks
	public void fireShakeEvent() {
		view.injectJavaScript("window.ormmaview.fireShakeEvent();");
	}

	/**
	 * For example, degree 90 produces window.ormmaview.fireChangeEvent({ orientation: 90});.
	 */
	public void fireOrientationEvent(final int degree) {
		view.injectJavaScript("window.ormmaview.fireChangeEvent({ orientation: " + degree + "});");
	}

	/**
	 * The value is wrapped in single quotes, so the page receives it as a JavaScript string.
	 */
	public void fireNetworkEvent(final String isAvailable) {
		view.injectJavaScript("window.ormmaview.fireChangeEvent({ network: '" + isAvailable + "' });");
	}

	/**
	 * Reads indexes 0 to 2 as x, y and z, so the array must hold at least three values.
	 */
	public void fireTiltEvent(final float[] tiltVector) {
		view.injectJavaScript("window.ormmaview.fireChangeEvent({ tilt: { x: " + tiltVector[0] + ", y: " + tiltVector[1] + ", z: " + tiltVector[2] + " } });");
	}

	/**
	 * Feature names are matched ignoring case, and any name not listed here is ignored. Activating
	 * a monitor feature starts that monitor, whose callbacks then reach the fire* methods.
	 */
	@JavascriptInterface
	public void activate(final String feature) {
		Logger.log(LogLevel.DEBUG, "activate bridge called with event:" + feature);

		if (feature.equalsIgnoreCase("stateChange")) {
			stateChangeEnabled = true;
		} else if (feature.equalsIgnoreCase("networkChange")) {
			networkMonitor.start();
		} else if (feature.equalsIgnoreCase("orientationChange")) {
			orientationMonitor.start();
		} else if (feature.equalsIgnoreCase("headingChange")) {
			motionMonitor.startHeading();
		} else if (feature.equalsIgnoreCase("tiltChange")) {
			motionMonitor.startTilt();
		} else if (feature.equalsIgnoreCase("shake")) {
			motionMonitor.startShake();
		} else if (feature.equalsIgnoreCase("locationChange")) {
			// When the location monitor fails to start, the permission check picks the error sent
			// to the page. A missing permission gives noPermissionLocationService, and any other
			// failure gives unknownErrorLocationService.
			if (!locationMonitor.start()) {
				// check whether we have permission for this
				if (!locationMonitor.hasPermission()) {
					evaluateScript("ormmaview.fireErrorEvent('noPermissionLocationService', 'noPermissionLocationService');");
				} else {
					evaluateScript("ormmaview.fireErrorEvent('unknownErrorLocationService', 'unknownErrorLocationService');");
				}
			}
		} else if (feature.equalsIgnoreCase("loadingCompleted")) {
			// Sends the empty message 101 to the view's handler. The view is null-checked only on
			// this path.
			if (view != null) {
				view.handler.sendEmptyMessage(101);
			}
		}
	}

	public void fireHeadingEvent(final int degree) {
		view.injectJavaScript("window.ormmaview.fireChangeEvent({ heading: " + degree + "});");
	}

	@JavascriptInterface
	public void cancelRecognizer() {
	}

	@JavascriptInterface
	public void close() {
		Logger.log(LogLevel.DEBUG, "close bridge called");
		// Posts the empty message 104 to the view's handler and sends nothing to the page here.
		view.handler.sendEmptyMessage(104);
	}

	/**
	 * Maps the state the view left to the state reported to the page. EXPANDED becomes "default"
	 * and DEFAULT becomes "resized", and any other old state fires nothing. For example, closing
	 * from EXPANDED at 320x50 fires fireChangeEvent({ state: 'default', size: { width: 320,
	 * height: 50} }).
	 */
	public void confirmClose(final ViewState oldState) {
		Dimension currentDimension = view.getViewDimension();

		switch (oldState) {
			case EXPANDED:
				fireStateChangeEvent("default", "size: { width: " + currentDimension.width + ", height: " + currentDimension.height + "}");
				break;
			case DEFAULT:
				fireStateChangeEvent("resized", "size: { width: " + currentDimension.width + ", height: " + currentDimension.height + "}");
				break;
		}
	}

	public void confirmExpand() {
		Dimension currentDimension = view.getViewDimension();
		fireStateChangeEvent("expanded", "size: { width: " + currentDimension.width + ", height: " + currentDimension.height + "}");
	}

	public void confirmHide() {
		fireStateChangeEvent("hidden");
	}

	public void confirmResize() {
		Dimension currentDimension = view.getViewDimension();
		fireStateChangeEvent("resized", "size: { width: " + currentDimension.width + ", height: " + currentDimension.height + "}");
	}

	/**
	 * Sends the same size fields as initializeView but without network or supports. The DEFAULT
	 * dimension fills size and defaultPosition, EXPANDED fills maxSize, and FULLSCREEN fills
	 * screenSize.
	 */
	public void confirmScreenChange() {
		Dimension defaultDimension = view.getDimension(ViewState.EXPANDED);
		Dimension maxDimension = view.getDimension(ViewState.FULLSCREEN);
		Dimension screenDimension = view.getDimension(ViewState.DEFAULT);

		String script = "window.ormmaview.fireChangeEvent({  " + "size: { width: " + screenDimension.width + ", height: " + screenDimension.height + " } ," + " maxSize: { width: " + defaultDimension.width + ", height: " + defaultDimension.height + " } ," + " screenSize: { width: " + maxDimension.width + ", height: " + maxDimension.height + " } ," + " defaultPosition: { x:" + screenDimension.x + ", y: " + screenDimension.y + ", width: " + screenDimension.width + ", height: " + screenDimension.height + " }," + " orientation: " + orientationMonitor.getOrientation() + " });";

		evaluateScript(script);
	}

	public void confirmShow() {
		fireStateChangeEvent("default");
	}

	/**
	 * Mirrors activate for the same feature names. "locationChange" stops the monitor without
	 * reporting anything, and "loadingCompleted" has no counterpart here.
	 */
	@JavascriptInterface
	public void deactivate(final String feature) {
		Logger.log(LogLevel.DEBUG, "deactivate bridge called with event:" + feature);
		if (feature.equalsIgnoreCase("stateChange")) {
			stateChangeEnabled = false;
		} else if (feature.equalsIgnoreCase("networkChange")) {
			networkMonitor.stop();
		} else if (feature.equalsIgnoreCase("orientationChange")) {
			orientationMonitor.stop();
		} else if (feature.equalsIgnoreCase("headingChange")) {
			motionMonitor.stopHeading();
		} else if (feature.equalsIgnoreCase("tiltChange")) {
			motionMonitor.stopTilt();
		} else if (feature.equalsIgnoreCase("shake")) {
			motionMonitor.stopShake();
		} else if (feature.equalsIgnoreCase("locationChange")) {
			locationMonitor.stop();
		}
	}

	@JavascriptInterface
	public void expand(final String url) {
	}

	/**
	 * Parses both JSON strings with parseObject into a Dimension and an ExpandProperties object.
	 * It then sends message 106 with the keys dimension, url and properties. Any of the caught
	 * exceptions, such as one from malformed JSON, ends the call silently with no message sent.
	 */
	@JavascriptInterface
	public void expand(final String dimension, final String url, final String properties) {
		Logger.log(LogLevel.DEBUG, "expand bridge called with dimensions:" + dimension + " url:" + url + " properties:" + properties);
		try {
			Dimension targetDimension = (Dimension) parseObject(new JSONObject(dimension), Dimension.class);
			ExpandProperties expandProperties = (ExpandProperties) parseObject(new JSONObject(properties), ExpandProperties.class);
			Message msg = view.handler.obtainMessage(106);
			Bundle data = new Bundle();
			data.putParcelable("dimension", targetDimension);
			data.putString("url", url);
			data.putParcelable("properties", expandProperties);
			msg.setData(data);
			view.handler.sendMessage(msg);
		} catch (NumberFormatException e) {
		} catch (NullPointerException e) {
		} catch (IllegalAccessException e) {
		} catch (InstantiationException e) {
		} catch (JSONException e) {
		}
	}

	@JavascriptInterface
	public void fireErrorEvent(final String message, final String action) {
		// Both arguments are placed inside single-quoted JavaScript strings and sent through
		// message 100.
		evaluateScript("ormmaview.fireErrorEvent('" + message + "', '" + action + "');");
	}

	@JavascriptInterface
	public void fireStateChangeEvent(final String state) {
		fireStateChangeEvent(state, null);
	}

	/**
	 * The additional text is spliced raw after the state, so it must already be valid
	 * object-literal members such as size: { width: 320, height: 50}. A null state, or disabled
	 * state events, sends nothing.
	 */
	@JavascriptInterface
	public void fireStateChangeEvent(final String state, final String additional) {
		if (stateChangeEnabled && (state != null)) {
			if (additional != null) {
				view.injectJavaScript("window.ormmaview.fireChangeEvent({ state: '" + state + "', " + additional + " });");
			} else {
				view.injectJavaScript("window.ormmaview.fireChangeEvent({ state: '" + state + "' });");
			}
		}
	}

	@JavascriptInterface
	public void hide() {
		Logger.log(LogLevel.DEBUG, "hide bridge called");
		view.handler.sendEmptyMessage(103);
	}

	/**
	 * Registers this object under "ORMMABridge", then injects the bridge script followed by the
	 * ormma script. Both come from the static fields filled in the constructor.
	 */
	public void initializeBridge(final boolean isInterstitial) {
		view.addJavascriptInterface(this, "ORMMABridge");

		// Inject ORMMA bridge
		view.injectJavaScript(bridgeScript);

		// Inject ORMMA script
		view.injectJavaScript(ormmaScript);
	}

	/**
	 * Returns false without sending anything when validateDimensions rejects the DEFAULT and
	 * FULLSCREEN dimensions. Otherwise it sends network, the three sizes, the default position,
	 * orientation and the supports list, then returns true.
	 */
	public boolean initializeView(final AdAttributes params) {
		Dimension defaultDimension = view.getDimension(ViewState.EXPANDED);
		Dimension maxDimension = view.getDimension(ViewState.FULLSCREEN);
		Dimension screenDimension = view.getDimension(ViewState.DEFAULT);

		if (validateDimensions(screenDimension, maxDimension, params) == false) {
			return false;
		}

		String script = "window.ormmaview.fireChangeEvent({ " + "network: '" + networkMonitor.getNetwork() + "'," + " size: { width: " + screenDimension.width + ", height: " + screenDimension.height + " } ," + " maxSize: { width: " + defaultDimension.width + ", height: " + defaultDimension.height + " } ," + " screenSize: { width: " + maxDimension.width + ", height: " + maxDimension.height + " } ," + " defaultPosition: { x:" + screenDimension.x + ", y: " + screenDimension.y + ", width: " + screenDimension.width + ", height: " + screenDimension.height + " }," + " orientation: " + orientationMonitor.getOrientation() + "," + getSupportedFeatures() + " });";

		evaluateScript(script);

		return true;
	}

	@JavascriptInterface
	public void loadingCompleted() {
		// Schedules window.ormma.loadingCompleted on the page 5000 ms later, using setTimeout with
		// a string argument.
		view.injectJavaScript("setTimeout('window.ormma.loadingCompleted()', 5000);");
	}

	@JavascriptInterface
	public void open(final String url) {
	}

	@JavascriptInterface
	public void open(final String host, final boolean back, final boolean forward, final boolean refresh) {
		Logger.log(LogLevel.DEBUG, "open bridge called with url:" + host + " back:" + back + " forward:" + forward + " refresh:" + refresh);
		view.reportAction(BridgeAction.OPEN, host);

		if (URLUtil.isValidUrl(host) && URLUtil.isNetworkUrl(host)) {
			Pattern videoPattern = Pattern.compile("cauly_action_param=open_player");
			Matcher videoMatcher = videoPattern.matcher(host);

			if (videoMatcher.find() && (host.startsWith("http://") || host.startsWith("https://"))) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(host), "video/*");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				try {
					context.startActivity(intent);
				} catch (Throwable th) {

				}
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(host));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);

				try {
					context.startActivity(intent);
				} catch (Throwable th) {

				}
			}
		}
	}

	@JavascriptInterface
	public void openMap(final String poi, final boolean fullscreen) {
		Logger.log(LogLevel.DEBUG, "openMap bridge called with POI:" + poi + " fullscreen:" + fullscreen);
		// The POI is reported even when fullscreen is false. A false value does nothing else.
		view.reportAction(BridgeAction.OPEN_MAP, poi);

		if (fullscreen) {
			// Parses the POI as a URI for a view intent and starts it with the view's context
			// rather than the bridge's context field. A missing handler activity only prints a
			// trace.
			try {
				Intent poiIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(poi));
				poiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				view.getContext().startActivity(poiIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Follows the same parse-and-post pattern as expand, using message 107 with the keys url,
	 * dimension and properties. Parse failures drop the request silently.
	 */
	@JavascriptInterface
	public void playAudio(final String url, final String dimension, final String properties) {
		Logger.log(LogLevel.DEBUG, "playAudio bridge called with url:" + url + " position:" + dimension + " properties:" + properties);
		try {
			Dimension targetDimension = (Dimension) parseObject(new JSONObject(dimension), Dimension.class);
			PlayerProperties playerProperties = (PlayerProperties) parseObject(new JSONObject(properties), PlayerProperties.class);
			Message msg = view.handler.obtainMessage(107);
			Bundle data = new Bundle();
			data.putString("url", url);
			data.putParcelable("dimension", targetDimension);
			data.putParcelable("properties", playerProperties);
			msg.setData(data);
			view.handler.sendMessage(msg);
		} catch (NumberFormatException e) {
		} catch (NullPointerException e) {
		} catch (IllegalAccessException e) {
		} catch (InstantiationException e) {
		} catch (JSONException e) {
		}
	}

	@JavascriptInterface
	public void playVideo(final String url) {
	}

	/**
	 * Identical to playAudio except that it posts message 108.
	 */
	@JavascriptInterface
	public void playVideo(final String url, final String dimension, final String properties) {
		Logger.log(LogLevel.DEBUG, "playAudio bridge called with url:" + url + " position:" + dimension + " properties:" + properties);
		try {
			Dimension targetDimension = (Dimension) parseObject(new JSONObject(dimension), Dimension.class);
			PlayerProperties playerProperties = (PlayerProperties) parseObject(new JSONObject(properties), PlayerProperties.class);
			Message msg = view.handler.obtainMessage(108);
			Bundle data = new Bundle();
			data.putString("url", url);
			data.putParcelable("dimension", targetDimension);
			data.putParcelable("properties", playerProperties);
			msg.setData(data);
			view.handler.sendMessage(msg);
		} catch (NumberFormatException e) {
		} catch (NullPointerException e) {
		} catch (IllegalAccessException e) {
		} catch (InstantiationException e) {
		} catch (JSONException e) {
		}

	}

	@JavascriptInterface
	public void resize(final String dimension) {
	}

	/**
	 * Posts message 105 with the width and height as ints under the keys width and height. The
	 * values are not checked here.
	 */
	@JavascriptInterface
	public void resize(final int width, final int height) {
		Logger.log(LogLevel.DEBUG, "resize bridge called with width:" + width + " height:" + height);

		Message msg = view.handler.obtainMessage(105);
		Bundle data = new Bundle();
		data.putInt("width", width);
		data.putInt("height", height);
		msg.setData(data);
		view.handler.sendMessage(msg);

	}

	@JavascriptInterface
	public void setOrientationProperty(final String orientationProperties) {
	}

	@JavascriptInterface
	public void show() {
		Logger.log(LogLevel.DEBUG, "show bridge called");
		view.handler.sendEmptyMessage(102);
	}

	@JavascriptInterface
	public void showAlert(final String message) {
		// Only logs the message; no dialog is shown from this method.
		Logger.log(LogLevel.DEBUG, "showAlert bridge called with message:" + message);
	}

	@JavascriptInterface
	public void storePicture(final String url) {
	}

	/**
	 * Stops all four monitors whether or not they were activated. The sensor monitor's stopAll
	 * covers heading, tilt and shake together.
	 */
	public void stopAllMonitors() {
		networkMonitor.stop();
		orientationMonitor.stop();
		motionMonitor.stopAll();
		locationMonitor.stop();
	}

	/**
	 * Any visibility other than View.VISIBLE, such as INVISIBLE or GONE, pauses all four monitors.
	 * Returning to VISIBLE resumes them.
	 */
	public void onVisibilityChanged(final int visibility) {
		if (visibility == View.VISIBLE) {
			networkMonitor.resume();
			orientationMonitor.resume();
			motionMonitor.resume();
			locationMonitor.resume();
		} else {
			networkMonitor.pause();
			orientationMonitor.pause();
			motionMonitor.pause();
			locationMonitor.pause();
		}
	}

	public void onKeyboardChange(final boolean isShowing) {
		// The boolean is written unquoted, so the page gets keyboardState as true or false rather
		// than as a string.
		view.injectJavaScript("window.ormmaview.fireChangeEvent({ keyboardState: " + isShowing + " });");
	}
}
