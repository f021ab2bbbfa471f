package com.syvinor.shake.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.syvinor.shake.internal.domain.models.Permission;
import com.syvinor.shake.ui.permissions.RequestPermissionActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The map records request state per permission name for this process only. Its values are
 * "PERMISSION_REQUESTED" or "PERMISSION_REQUESTED_ANSWERED".
 */
public abstract class PermissionUtils {

  private static final Map<String, String> grantedPermissions = new HashMap<>();

  /**
   * Returns only tracked permissions from the manifest, each with its grant state. On any failure,
   * including a manifest with no permissions, which gives a null array, it returns whatever was
   * collected so far, possibly an empty list.
   */
  public static ArrayList<Permission> getRequestedPermissions(Context context) {
    ArrayList<Permission> requestedPermissions = new ArrayList<>();

    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
          context.getApplicationInfo().packageName,
          PackageManager.GET_PERMISSIONS);

      // The two arrays are parallel, so index i in the flags array belongs to permission i.
      for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
        String permission = packageInfo.requestedPermissions[i];

        if (isTrackedPermission(permission)) {
          Permission p = new Permission(permission);
          p.setGranted(
              (packageInfo.requestedPermissionsFlags[i]
                  & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0);
          requestedPermissions.add(p);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return requestedPermissions;
  }

  /**
   * Tracked permissions are those that need a runtime grant; anything else is ignored.
   */
  private static boolean isTrackedPermission(String permission) {
    switch (permission) {
      case Manifest.permission.CALL_PHONE:
      case Manifest.permission.ANSWER_PHONE_CALLS:
      case Manifest.permission.BODY_SENSORS:
      case Manifest.permission.CAMERA:
      case Manifest.permission.PROCESS_OUTGOING_CALLS:
      case Manifest.permission.RECEIVE_MMS:
      case Manifest.permission.RECEIVE_SMS:
      case Manifest.permission.RECEIVE_WAP_PUSH:
      case Manifest.permission.RECORD_AUDIO:
      case Manifest.permission.SEND_SMS:
      case Manifest.permission.USE_SIP:
      case Manifest.permission.ACCESS_FINE_LOCATION:
      case Manifest.permission.ACCESS_COARSE_LOCATION:
      case Manifest.permission.GET_ACCOUNTS:
      case Manifest.permission.READ_CALL_LOG:
      case Manifest.permission.READ_CALENDAR:
      case Manifest.permission.READ_CONTACTS:
      case Manifest.permission.READ_EXTERNAL_STORAGE:
      case Manifest.permission.READ_PHONE_NUMBERS:
      case Manifest.permission.READ_PHONE_STATE:
      case Manifest.permission.READ_SMS:
      case Manifest.permission.WRITE_CALL_LOG:
      case Manifest.permission.WRITE_CALENDAR:
      case Manifest.permission.WRITE_CONTACTS:
      case Manifest.permission.WRITE_EXTERNAL_STORAGE:
      case Manifest.permission.ADD_VOICEMAIL:
        return true;
      default:
        return false;
    }
  }

  /**
   * Reads true only after the state was set to answered; a request that is merely pending reads
   * false.
   */
  public static boolean isPermissionAnswered(String permissionName) {
    if (grantedPermissions.containsKey(permissionName)) {
      return "PERMISSION_REQUESTED_ANSWERED".equals(
          grantedPermissions.get(permissionName));
    }
    return false;
  }

  public static boolean isPermissionRequested(String permissionName) {
    return grantedPermissions.containsKey(permissionName);
  }

  /**
   * Keeps the last dot-separated segment, for example "android.permission.READ_SMS" becomes "read
   * sms". Locale.ENGLISH keeps lowercasing stable across device locales.
   */
  public static String toReadableName(String permissionName) {
    String[] parts = permissionName.split("\\.");
    return parts[parts.length - 1].replace("_", " ").toLowerCase(Locale.ENGLISH);
  }

  /** A permission's readable name, as toReadableName makes it. */
  public static String mapToPrettifiedName(String permissionName) {
    return toReadableName(permissionName);
  }

  /** The permissions the app requests, as getRequestedPermissions lists them. */
  public static ArrayList<Permission> getDangerousPermissions(Context context) {
    return getRequestedPermissions(context);
  }

  /**
   * Requires ShakeGlobals.setApplication to have run first, otherwise context is null.
   */
  public static boolean hasPermission(String permissionName) {
    Context context = ShakeGlobals.getApplication();
    return context.checkCallingOrSelfPermission(permissionName)
        == PackageManager.PERMISSION_GRANTED;
  }

  public static void putPermissionState(String permission, String state) {
    grantedPermissions.put(permission, state);
  }

  /**
   * The request is recorded even when the permission is already held, and then no activity is
   * started.
   */
  public static void requestPermission(Context context, String permission) {
    putPermissionState(permission, "PERMISSION_REQUESTED");
    if (!hasPermission(permission)) {
      context.startActivity(RequestPermissionActivity.createIntent(context, permission));
    }
  }
}
