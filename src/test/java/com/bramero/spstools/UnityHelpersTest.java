/*
 * Checks the Unity bridge helpers under Robolectric, with a HostActivity set as
 * UnityPlayer.currentActivity. Restart must schedule an RTC alarm that relaunches the host's
 * launcher activity, finish the activity and kill the process, with or without a delay.
 * restartApplication must start that activity with new-task and clear-top flags. Both helpers must
 * hand their messages to UnityPlayer, whose last call the test reads back from its static fields.
 */
package com.bramero.spstools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;

import com.belralix.ads.HostActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

/** The Unity helpers, with Unity's current activity being the host's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class UnityHelpersTest {

    private static HostActivity unityActivity() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The helpers find the activity through this static field, so it is set before any of them
        // is created.
        UnityPlayer.currentActivity = activity;
        return activity;
    }

    /** The next alarm must launch the host's launcher activity at the time given (within 1 s). */
    private static void assertLaunchAlarm(ShadowAlarmManager alarms, long at) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // The alarm must target the host app's package, not the test's, with HostActivity as its
        // class.
        assertEquals(new ComponentName("com.belralix.ads.host", HostActivity.class.getName()), intent.getComponent());
        // The 1 s slack covers the time between reading now and the alarm being scheduled.
        assertTrue(alarm.triggerAtTime + " vs " + at, Math.abs(alarm.triggerAtTime - at) < 1000);
    }

    // Restart is a singleton that caches the first activity, so its cases share one test.
    @Test
    public void restartSchedulesTheLaunchIntentAndRestartApplicationStartsIt() {
        HostActivity activity = unityActivity();
        // The name given here is the game object that UnitySendMessage later reports.
        Restart restart = Restart.getInstance("GameObject");
        assertSame(activity, restart.getActivity());
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));

        long now = System.currentTimeMillis();
        restart.restart();
        assertLaunchAlarm(alarms, now);
        assertTrue(activity.isFinishing());
        // ShadowProcess only records the kill, so the test keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        now = System.currentTimeMillis();
        restart.restart(5000);
        assertLaunchAlarm(alarms, now + 5000);
        // With 0 the alarm is still expected at now+10000, so zero is not taken as "no delay".
        restart.restart(0);
        assertLaunchAlarm(alarms, now + 10000);

        restart.restartApplication();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), started.getComponent().getClassName());
        // Only these two flags are masked out and compared, so any other flags on the intent are
        // allowed.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                started.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));

        restart.UnitySendMessage("OnRestart", "done");
        assertEquals("GameObject", UnityPlayer.lastGameObject);
        assertEquals("OnRestart", UnityPlayer.lastMethod);
        assertEquals("done", UnityPlayer.lastMessage);
    }

    @Test
    public void utilToolsReachesUnity() {
        HostActivity activity = unityActivity();
        UtilTools tools = new UtilTools();
        assertSame(activity, tools.getActivity());
        // callUnity must return true when the current activity is set.
        assertTrue(tools.callUnity("Bridge", "OnMessage", "hello"));
        assertEquals("Bridge", UnityPlayer.lastGameObject);
        assertEquals("OnMessage", UnityPlayer.lastMethod);
        assertEquals("hello", UnityPlayer.lastMessage);
    }
}
