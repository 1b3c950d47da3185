package com.bramero.spstools;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Implement the logic to help Unity restart the game.
 */
public class Restart {
	/**
	 * One shared instance; the GameObject name comes from the first getInstance call only.
	 */
	private static Restart _instance;
	private Class<?> _unityPlayerClass;
	private Field _unityPlayerActivityField;
	private Method _unitySendMessageMethod;
	public Activity _activity;

	private String gameObject;

	private static final String TAG = "restart";

	/**
	 * Returns null until getInstance has created the instance; it never creates one.
	 */
	public static Restart getInstanceInActivity() {
		return _instance;
	}

	/**
	 * Later calls return the existing instance and ignore their gameObject argument.
	 */
	public static Restart getInstance(String gameObject) {
		if (_instance == null) {
			_instance = new Restart(gameObject);
		}
		return _instance;
	}

	private Restart(String gameObject) {
		Log.i(TAG, "Restart   gameObject: " + gameObject);

		this.gameObject = gameObject;

		try {
			_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");

			// used to get the Unity app's current Activity
			_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");

			// used to send messages back to the Unity app
			_unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", new Class<?>[] { String.class, // the target GameObject
					String.class, // the target GameObject's function to invoke
					String.class // the message
			});

		} catch (ClassNotFoundException exceptCls) {
			Log.i(TAG, "could not find UnityPlayer class: " + exceptCls.getMessage());
		} catch (NoSuchFieldException exceptField) {
			Log.i(TAG, "could not find currentActivity field: " + exceptField.getMessage());
		} catch (NoSuchMethodException exceptMethod) {
			Log.i(TAG, "could not find UnityPlayer class: " + exceptMethod.getMessage());
		} catch (Exception e) {
			Log.i(TAG, "unkown exception occurred locating getActivity(): " + e.getMessage());
		}

		// Reads and caches the current Activity as soon as the reflection lookups are done.
		getActivity();
	}

	public Activity getActivity() {
		// get the Unity app's current Activity
		if (_activity == null) {
			try {
				// currentActivity is a static field, so the object passed to get is ignored.
				Object activityObject = _unityPlayerActivityField.get(_unityPlayerClass);
				// Cached once non-null; a later change to UnityPlayer.currentActivity is not
				// picked up.
				_activity = (Activity) activityObject;
			} catch (IllegalArgumentException e1) {
				Log.i(TAG, "error getting currentActivity: " + e1.getMessage());
			} catch (IllegalAccessException e2) {
				Log.i(TAG, "error getting currentActivity: " + e2.getMessage());
			}
		}
		return _activity;
	}

	public void UnitySendMessage(String method, String message) {
		// If the lookup failed in the constructor, the message is only logged.
		if (_unitySendMessageMethod != null) {
			try {
				// call UnityPlayer.UnitySendMessage using reflection
				_unitySendMessageMethod.invoke(null, new Object[] { gameObject, // the target GameObject
						method, // the target GameObject's function to invoke
						message // the message
						});
			} catch (IllegalArgumentException e1) {
				Log.i(TAG, "could not find UnitySendMessage method: " + e1.getMessage());
			} catch (IllegalAccessException e2) {
				Log.i(TAG, "could not find UnitySendMessage method: " + e2.getMessage());
			} catch (InvocationTargetException e3) {
				Log.i(TAG, "could not find UnitySendMessage method: " + e3.getMessage());
			}
		} else {
			Log.i(TAG, "UnitySendMessage: " + gameObject + ", " + method + ", " + message);
		}
	}

	/**
	 * Restart the game with immediate <br/>
	 */
	public void restart() {
		Intent intent = this.getActivity().getPackageManager().getLaunchIntentForPackage(this.getActivity().getPackageName());
		PendingIntent restartIntent = PendingIntent.getActivity(this.getActivity(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
		// Following code will restart your application right away
		AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		// The RTC alarm fires the launch intent right away, and it outlives the process killed
		// below.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis(), restartIntent);
		this.getActivity().finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Delay to restart the game <br/>
	 * Default as 10 seconds if you provide a value less than or equal to zero
	 * @param delay delay in milliseconds
	 */
	public void restart(int delay) {
		Log.i(TAG, "restart   delay: " + delay);
		// Any delay of zero or less becomes 10000 ms, so -5 gives a 10 second wait.
		if (delay <= 0) {
			delay = 10000;
		}
		Intent intent = this.getActivity().getPackageManager().getLaunchIntentForPackage(this.getActivity().getPackageName());
		PendingIntent restartIntent = PendingIntent.getActivity(this.getActivity(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
		// Following code will restart your application after delay milliseconds
		AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		// The int delay widens to long, so 10000 gives now plus 10 seconds.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delay, restartIntent);
		this.getActivity().finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void restartApplication() {
		final Intent intent = this.getActivity().getPackageManager().getLaunchIntentForPackage(this.getActivity().getPackageName());
		// Starts the launch Activity directly, with no alarm, just before the process is killed.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getActivity().startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
