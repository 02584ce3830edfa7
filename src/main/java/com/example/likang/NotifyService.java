/*
 * Runs one reminder step each time it is started, then schedules its own next start, so reminders
 * come from a chain of exact alarms rather than a long-running loop. Each start promotes the
 * service to the foreground and hands the work to a new thread, which reads the mode from the
 * "info" preferences. Mode 0 stops the service, mode 1 posts at eight fixed daily minutes, and
 * mode 2 posts every "long" minutes inside the window set by "00" and "11". Every time is counted
 * in minutes since midnight. When the service is destroyed it broadcasts the mode then stored to
 * MyNotifyReceiver.
 */
package com.example.likang;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.util.Calendar;

public class NotifyService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is only ever started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("水润", "服务已创建");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //转化为前台服务
        // Id 0 would leave the service in the background, and from Android O the notification
        // needs a channel: a quiet one of its own, apart from the reminders' "sr".
        Notification foreground = new Notification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("sr_service", "水润提醒服务", NotificationManager.IMPORTANCE_LOW));
            foreground = new Notification.Builder(this, "sr_service")
                    .setContentText("水润提醒服务运行中")
                    .setSmallIcon(R.drawable.notify_water)
                    .build();
        }
        // Id 2 keeps the foreground notification apart from reminders, which use id 1, so a
        // reminder never replaces it. Before Android O the notification is an empty Notification
        // with no channel.
        startForeground(2, foreground);
        Log.d("水润", "服务已启动");
        //在线程中计算下一次提醒并设置闹钟
        new Thread(() -> {
            SharedPreferences pref = NotifyService.this.getSharedPreferences("info", MODE_PRIVATE);
            SharedPreferences.Editor editor = NotifyService.this.getSharedPreferences("info", MODE_PRIVATE).edit();
            int mode = pref.getInt("notify", 0);
            Calendar c = Calendar.getInstance();
            // Current minute of the day, for example 14:20 gives 860.
            int time = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
            long delay;
            switch (mode) {
                case 0: {
                    // No alarm is set in this mode, so the chain ends here and onDestroy sends the
                    // broadcast.
                    stopSelf();
                    break;
                }
                case 1: {
                    // Default slots are 07:00, 09:00, 11:00, 13:10, 15:00, 18:00, 19:30 and 21:00;
                    // the search below assumes the slots are in ascending order.
                    int[] times = new int[8];
                    times[0] = pref.getInt("0", 420);
                    times[1] = pref.getInt("1", 540);
                    times[2] = pref.getInt("2", 660);
                    times[3] = pref.getInt("3", 790);
                    times[4] = pref.getInt("4", 900);
                    times[5] = pref.getInt("5", 1080);
                    times[6] = pref.getInt("6", 1170);
                    times[7] = pref.getInt("7", 1260);
                    //默认延时十分钟
                    delay = 10;
                    //如果过了最后一个时间了就在24点之后的那个时间
                    if (times[7] < time) {
                        // After the last slot, wait until the first slot tomorrow: at 1300 with
                        // defaults, 1440 - 1300 + 420 = 560 minutes.
                        delay = 1440 - time + times[0];
                    } else {//如果检测时间还在今天,那么在里面check是否出征
                        // Takes the first slot not yet passed: at 600, slots 420 and 540 are
                        // skipped and 660 gives a delay of 60. The loop always breaks here,
                        // because times[7] is at least the current time.
                        for (int i = 0; i <= 7; i++) {
                            if ((times[i] - time) > 0) {//还没到就推迟到那个时间
                                delay = times[i] - time;
                                Log.i("水润", "onStartCommand: " + i);
                                break;
                            } else if ((times[i] - time) == 0) {
                                //到了时间就出征,延时到这个时间和下个时间的差
                                Notification notification;
                                NotificationManager notificationManager = (NotificationManager) NotifyService.this.getSystemService(NOTIFICATION_SERVICE);
                                // Tapping the reminder opens MainActivity, and setAutoCancel
                                // removes the reminder after the tap.
                                PendingIntent pendingIntent = PendingIntent.getActivity(NotifyService.this, 0, new Intent(NotifyService.this, MainActivity.class), 0);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // The channel is created on every post; creating a channel
                                    // whose id already exists does not add a second one.
                                    NotificationChannel notificationChannel = new NotificationChannel("sr", "水润", NotificationManager.IMPORTANCE_HIGH);
                                    notificationManager.createNotificationChannel(notificationChannel);
                                    Notification.Builder builder = new Notification.Builder(NotifyService.this, "sr");
                                    notification = builder
                                            .setContentText("水润提示您：该喝水啦")
                                            .setWhen(System.currentTimeMillis())
                                            .setSmallIcon(R.drawable.notify_water)
                                            .setContentIntent(pendingIntent)
                                            .setAutoCancel(true)
                                            .build();
                                } else {
                                    Notification.Builder builder = new Notification.Builder(NotifyService.this);
                                    notification = builder
                                            .setContentText("水润提示您：该喝水啦")
                                            .setWhen(System.currentTimeMillis())
                                            .setSmallIcon(R.mipmap.ic_launcher)
                                            .setContentIntent(pendingIntent)
                                            .setAutoCancel(true)
                                            .build();
                                }
                                // Id 1 makes each reminder replace the previous one instead of
                                // stacking.
                                notificationManager.notify(1, notification);
                                Log.d("水润", "服务已发送通知");
                                if (i == 7) {//如果到了最后，就搞到后面的去了。
                                    // Exactly at the last slot the next run is the first slot
                                    // tomorrow: 1440 + 420 - 1260 = 600 minutes.
                                    delay = 1440 + times[0] - times[7];
                                } else {
                                    delay = times[i + 1] - times[i];
                                }
                                Log.i("水润", "onStartCommand: " + i);
                                break;
                            }
                        }
                    }
                    // Minutes become milliseconds on the elapsed-realtime clock, which keeps
                    // counting during sleep; the WAKEUP type wakes the device when the alarm
                    // fires.
                    long triggerAtTime = SystemClock.elapsedRealtime() + delay * 60 * 1000;
                    Intent restart = new Intent(NotifyService.this, NotifyService.class);
                    // The same intent and request code give a matching PendingIntent, so each new
                    // alarm replaces the earlier one instead of adding another.
                    PendingIntent pi = PendingIntent.getService(NotifyService.this, 0, restart, 0);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pi);
                    Log.d("水润", "服务将在" + delay + "分钟后启动");
                    break;
                }
                case 2: {
                    int start = pref.getInt("00", 450);
                    int end = pref.getInt("11", 1320);
                    // Defaults are a start of 450, an end of 1320 and an interval of 45 minutes.
                    int interval = pref.getInt("long", 45);//长度和触发时间
                    // The default, a minute before the start, is already due, so the first start
                    // inside the window posts.
                    int target = pref.getInt("notify1_time", start - 1);
                    // Both the posting branch and the reset branch keep this delay, so the next
                    // check lands on the newly saved target.
                    delay = interval;
                    // Posts once the target minute has come, also when the alarm was late, while
                    // now lies strictly between the start and one hour before the end. With the
                    // defaults, 451 to 1259 qualify.
                    if (target <= time && time > start && time < end - 60) {
                        Notification notification;
                        NotificationManager notificationManager = (NotificationManager) NotifyService.this.getSystemService(NOTIFICATION_SERVICE);
                        PendingIntent pendingIntent = PendingIntent.getActivity(NotifyService.this, 0, new Intent(NotifyService.this, MainActivity.class), 0);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel notificationChannel = new NotificationChannel("sr", "水润", NotificationManager.IMPORTANCE_HIGH);
                            notificationManager.createNotificationChannel(notificationChannel);
                            Notification.Builder builder = new Notification.Builder(NotifyService.this, "sr");
                            notification = builder
                                    .setContentText("水润提示您：该喝水啦")
                                    .setWhen(System.currentTimeMillis())
                                    .setSmallIcon(R.drawable.notify_water)
                                    .setContentIntent(pendingIntent)
                                    .setAutoCancel(true)
                                    .build();
                        } else {
                            Notification.Builder builder = new Notification.Builder(NotifyService.this);
                            notification = builder
                                    .setContentText("水润提示您：该喝水啦")
                                    .setWhen(System.currentTimeMillis())
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setContentIntent(pendingIntent)
                                    .setAutoCancel(true)
                                    .build();
                        }
                        notificationManager.notify(1, notification);
                        // The next target counts from the actual posting minute, not the old
                        // target, so a late alarm shifts every later reminder: posting at 500 with
                        // 45 stores 545.
                        editor.putInt("notify1_time", time + interval);
                        editor.apply();
                        Log.d("水润", "服务已发送通知");
                    }
                    //不到时间就延时到触发时间，否则60分钟后再检查
                    else if (start < target && target < end - 60) {
                        delay = target - time;
                        if (delay <= 0) {
                            delay = 60;
                        }
                    } else if (time > start && time < end - 60) {
                        // A target past the window end, such as one left from yesterday, starts
                        // the interval again from now.
                        editor.putInt("notify1_time", time + interval);
                        editor.apply();
                    } else {
                        delay = 60;
                    }
                    long triggerAtTime = SystemClock.elapsedRealtime() + delay * 60 * 1000;
                    Intent restart = new Intent(NotifyService.this, NotifyService.class);
                    PendingIntent pi = PendingIntent.getService(NotifyService.this, 0, restart, 0);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pi);
                    Log.d("水润", "服务已定时启动(" + delay + "分钟后)");
                    break;
                }
            }//end switch
        }).start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // true also removes the foreground notification with id 2.
        stopForeground(true);//去除前台服务
        Log.d("水润", "服务被销毁了");
        Intent intent = new Intent("com.example.likang.NotifyService.onDestory");
        // The explicit component addresses the broadcast to MyNotifyReceiver in this package.
        intent.setComponent(new ComponentName("com.example.likang", "com.example.likang.MyNotifyReceiver"));
        // The mode is read at destroy time, so after the switch is turned off the receiver gets 0.
        intent.putExtra("notify", getSharedPreferences("info", MODE_PRIVATE).getInt("notify", 0));
        sendBroadcast(intent);
        Log.d("水润", "广播已发送");
    }
}
