package com.bramero.spstools;

import android.app.Activity;

import java.lang.reflect.InvocationTargetException;

/**
 * Tools to support communication between Unity and Android.
 */
public class UtilTools {
  /**
   * Cached after the first successful lookup; it stays null while UnityPlayer cannot be found.
   */
  private Activity _unityActivity;

  /**
   * Get the Unity Activity of the native app
   *
   * @return Unity activity
   */
  Activity getActivity() {
    if (_unityActivity == null)
      try {
        Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
        // Static field, so the object passed to get is ignored.
        _unityActivity = (Activity) unityPlayer.getDeclaredField("currentActivity").get(unityPlayer);
      } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException ex) {
        //ignored
      }
    // Null if the class or field was missing, with no log.
    return _unityActivity;
  }

  /**
   * Send message to Unity Activity
   *
   * @param objectName  the GameObject that will receive the message
   * @param methodName  the name of the method that will be called
   * @param messageBody the message which sent to script as a parameter
   * @return true if the message was sent
   */
  boolean callUnity(String objectName, String methodName, String messageBody) {
    try {
      Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
      // Static method; the receiver argument is ignored.
      unityPlayer.getMethod("UnitySendMessage", new Class<?>[]{String.class, String.class, String.class})
          .invoke(unityPlayer, new Object[]{objectName, methodName, messageBody});
      return true;
    } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
      // Only the listed checked exceptions give false; unchecked ones propagate.
      return false;
    }
  }

  /**
   * Only prints the text and always returns true.
   */
  public boolean showToast(String content) {
    System.out.println("showToast content: " + content);
    return true;
  }
}
