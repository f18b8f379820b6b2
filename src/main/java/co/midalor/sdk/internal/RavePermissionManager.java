package co.midalor.sdk.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveUniversalActivity;

import java.util.HashMap;

/**
 * Static permission helpers. When permissionHandler is set, every entry point delegates to it and
 * the built-in dialog and proxy activity are bypassed.
 */
public class RavePermissionManager {

	/**
	 * Implement this interface and set an instance to
	 * RavePermissionManager#permissionHandler if you want to handle
	 * permissions manually
	 */
	public interface PermissionHandler {
		boolean shouldShowRequestPermissionRationale(Activity activity, String permission);

		boolean checkPermission(Context activity, String permission);

		void requestPermission(Activity activity, String permission, PermissionRequestCallback callback);

		void requestPermission(Activity activity, String permission, String rationaleString, PermissionRequestCallback callback);
	}

	/**
	 * Source of request codes that key callbackMap. The counter only ever increases.
	 */
	private static int reqCode = 0;
	private static HashMap<Integer, PermissionRequestCallback> callbackMap = new HashMap<Integer, PermissionRequestCallback>();

	/**
	 * An instance of manager which is used for handling permission requests
	 * internally in MidaLor SDK
	 */
	public static PermissionHandler permissionHandler;

	/**
	 * Determines whether if an explanation should be shown for a permission
	 * 
	 * @param activity
	 * @param permission
	 *            The permission, i.e. RaveAndroidPermission.ACCESS_FINE_LOCATION
	 * @return true if the permission is rejected before
	 */
	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		if (permissionHandler != null) {
			return permissionHandler.shouldShowRequestPermissionRationale(activity, permission);
		}
		return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
	}

	/**
	 * Checks if a permission is already granted
	 * 
	 * @param context
	 * @param permission
	 *            The permission, i.e. RaveAndroidPermission.ACCESS_FINE_LOCATION
	 * @return true if the permission is already granted
	 */
	public static boolean checkPermission(Context context, String permission) {
		if (permissionHandler != null) {
			return permissionHandler.checkPermission(context, permission);
		}
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Request for a permission, with an explanation dialog that will be shown
	 * before requesting for permission
	 * 
	 * @param activity
	 * @param permission
	 *            The permission, i.e. RaveAndroidPermission.ACCESS_FINE_LOCATION
	 * @param rationalString
	 *            shared sdk localization string for explanation
	 * @param callback
	 */
	public static void requestPermission(final Activity activity, final String permission, String rationalString, final PermissionRequestCallback callback) {
		if (permissionHandler != null) {
			permissionHandler.requestPermission(activity, permission, rationalString, callback);
		} else {
			// The rationale dialog appears only when a rationale string is given and the rationale
			// check returns true. Otherwise the request goes straight to the proxy.
			if (rationalString != null && shouldShowRequestPermissionRationale(activity, permission)) {
				CharSequence message = RaveAssetsContext.getInstance().getString(activity, rationalString);
				CharSequence okString = RaveAssetsContext.getInstance().getString(activity, "Ok");
				CharSequence cancelString = RaveAssetsContext.getInstance().getString(activity, "Cancel");
				new AlertDialog.Builder(activity).setMessage(message)
						.setPositiveButton(okString, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								requestPermission(activity, permission, callback);
							}
						}).setNegativeButton(cancelString, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (callback != null) {
									// Cancel reports a denial for the single permission without
									// asking the system.
									callback.onRequestCompleted(new String[] { permission }, new int[] { PackageManager.PERMISSION_DENIED });
								}
							}
						}).create().show();
			} else {
				requestPermission(activity, permission, callback);
			}
		}
	}

	/**
	 * Request for permission without explanation dialog
	 * 
	 * @param activity
	 * @param permission
	 *            The permission, i.e. RaveAndroidPermission.ACCESS_FINE_LOCATION
	 * @param callback
	 */
	public static void requestPermission(final Activity activity, final String permission, final PermissionRequestCallback callback) {
		if (permissionHandler != null) {
			permissionHandler.requestPermission(activity, permission, callback);
		} else {
			{
				// Codes are capped to 0..255. The counter's low byte is used, so codes cycle through
				// the whole range before any is reused.
				int rc = reqCode++ & 0xff;
				// The callback is stored before the activity starts, so the result can find it. A
				// null callback is stored too, and the result handler skips it.
				callbackMap.put(rc, callback);
				// The request is proxied through RaveUniversalActivity. Its result must reach
				// onRequestPermissionsResult with the same code carried in the RequestCode extra.
				Intent i = new Intent(activity, RaveUniversalActivity.class);
				i.putExtra("co.midalor.sdk.RaveUniversalActivity.IsProxy", true);
				i.putExtra("co.midalor.sdk.RaveUniversalActivity.ProxiedPermissionRequest", permission);
				i.putExtra("co.midalor.sdk.RaveUniversalActivity.RequestCode", rc);
				activity.startActivity(i);
			}
		}
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Removing the entry makes each callback fire at most once. Results with unknown codes are
		// dropped.
		PermissionRequestCallback callback = callbackMap.remove(requestCode);
		if (callback != null) {
			callback.onRequestCompleted(permissions, grantResults);
		}
	}

	/**
	 * Callback for permission request
	 */
	public interface PermissionRequestCallback {
		void onRequestCompleted(String[] permissions, int[] grantResults);
	}
}
