/*
 * Starts numbered XmagService tasks, either immediately through startService or later through
 * AlarmManager. Each task number travels in the "execute_task" extra, and the repeated starts also
 * carry a "next_execution_delay" in milliseconds. The task number doubles as the PendingIntent
 * request code, so cancellation must reuse the same numbers. scheduleRepeatedSynchronization
 * starts tasks 3, 6, 7, 4, 11, 8 and 2 and sets one alarm for task 3. cancelAllTasks cancels
 * alarms for that same set of numbers and then asks the service to close its connection.
 */
package pl.zennonex.xmag;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

public class XmagScheduler
{
	public final static String TAG = XmagScheduler.class.getSimpleName();

	/**
	 * syncInterval is passed as the RTC_WAKEUP trigger time, an absolute wall-clock value in
	 * milliseconds, not a length of time.
	 */
	public static void startRepeatedTask(Context c, Integer taskId, long syncInterval, long synchronizationTimeout)
	{
        Intent intent = new Intent(c.getApplicationContext(), XmagService.class)
                .putExtra("execute_task", taskId)
                .putExtra("next_execution_delay", synchronizationTimeout);

        // The request code keeps each task's PendingIntent separate, and FLAG_UPDATE_CURRENT
        // replaces the extras of an existing one with the same code.
        PendingIntent pi = PendingIntent.getService(c, taskId, intent , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// From Android M on, setAndAllowWhileIdle lets the one-shot alarm fire during Doze; older
		// versions fall back to plain set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			((AlarmManager) c.getSystemService(Context.ALARM_SERVICE))
					.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, syncInterval, pi);
		else
			((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, syncInterval, pi);
	}

    public static void startRepeatedTaskInstantly(Context c, Integer taskId, long synchronizationTimeout)
    {
        Intent i = new Intent(c.getApplicationContext(), XmagService.class)
                .putExtra("execute_task", taskId)
                .putExtra("next_execution_delay", synchronizationTimeout);
        c.startService(i);
    }

    public static void scheduleRepeatedSynchronization(Context c)
	{
        // Runs before any start request below is sent.
        XmagService.initializeSynchronizationState(c);
        // Captured once so the task 3 alarm fires 12000 ms after now. For example, now = 1,000,000
        // gives a trigger of 1,012,000.
        long synchronizationTimeMillis = Calendar.getInstance().getTimeInMillis();
        // Task 3 runs at once with no delay extra, and again later through the alarm set below.
        startTaskInstantly(c, 3);

        // Delays in ms: 60 s, 30 s, 30 s, 45 s, 300 s and 28 s.
        startRepeatedTaskInstantly(c, 6, 60 * 1000L);
        startRepeatedTaskInstantly(c, 7, 30000L);
        startRepeatedTaskInstantly(c, 4, 30000L);
        startRepeatedTaskInstantly(c, 11, 45000L);
        startRepeatedTaskInstantly(c, 8, 300000L);
        startRepeatedTaskInstantly(c, 2, 28000L);

        startRepeatedTask(c, 3, synchronizationTimeMillis + 12000L, 12000L);

		Log.d(TAG, "Scheduled all tasks.");
	}
	
	/**
	 * AlarmManager matches the PendingIntent by request code and intent equality, ignoring extras,
	 * so this bare intent still finds the alarm set with extras.
	 */
	public static void cancelSingleTask(Context context, int task)
	{
		Intent intent = new Intent(context.getApplicationContext(), XmagService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context, task, intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
	
	public static void cancelAllTasks(Context context)
	{
		Intent intent = new Intent(context.getApplicationContext(), XmagService.class);

        PendingIntent task4 = PendingIntent.getService(context, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent task8 = PendingIntent.getService(context, 8, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent task7 = PendingIntent.getService(context, 7, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent task2 = PendingIntent.getService(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent task11 = PendingIntent.getService(context, 11, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent mainSyncTask = PendingIntent.getService(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent task6 = PendingIntent.getService(context, 6, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Same codes as scheduleRepeatedSynchronization: 4, 8, 7, 2, 11, 3, 6.
        PendingIntent pendingIntent[] = {task4, task8, task7, task2, task11,  mainSyncTask, task6};

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		for (PendingIntent p : pendingIntent)
            alarmManager.cancel(p);

        Log.d(TAG, "Cancelled all scheduled tasks.");

        // Runs only after every alarm has been cancelled.
        XmagService.requestCloseConnection(context);
	}

    /**
     * One-shot start that carries only the task number, with no delay extra.
     */
    public static void startTaskInstantly(Context c, int taskId)
    {
        Intent i = new Intent(c, XmagService.class).putExtra("execute_task", taskId);
        c.startService(i);
    }
}
