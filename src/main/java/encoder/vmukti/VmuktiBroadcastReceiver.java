/*
 * Reacts to any broadcast by bringing the streaming app back. If no process named after the
 * package is in the foreground, it starts the streaming activity in a fresh task. Otherwise it
 * starts the streaming service through StreamingUtility, unless a running service whose class name
 * contains "VmuktiService" is already listed. Both checks query ActivityManager. A separate static
 * helper reports whether JobScheduler holds a pending job with a given id.
 */
package encoder.vmukti;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.alnoVo.activity.MainActivityStreaming;

import encoder.vmukti.services.StreamingUtility;

import java.util.List;

public class VmuktiBroadcastReceiver extends BroadcastReceiver {
@Override
public void onReceive(Context context, Intent intent) {
        Log.d("System out", "Start On Receive....");
        // The background case starts the activity. The service is started directly only when the
        // app is already in the foreground.
        if (!isAppOnForeground(context)) {
           Intent i = new Intent(context, MainActivityStreaming.class);
           // NEW_TASK is required to start an activity from a receiver's non-activity context.
           // CLEAR_TASK drops any existing task, so the activity starts at the root.
           i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
           context.startActivity(i);
           }else {
              if(!isServiceRunning(context)) {
                 Log.d("System out", "Service starts from Broadvast reiciever.....!");
                 StreamingUtility.startVmuktiService(context);
                 }
              }
         }
         /**
          * Returns true only for a process whose name equals the package name exactly and whose
          * importance is IMPORTANCE_FOREGROUND. A null process list counts as not in the
          * foreground.
          */
         private boolean isAppOnForeground(Context context) {
                  ActivityManager activityManager = (ActivityManager) context
                           .getSystemService(Context.ACTIVITY_SERVICE);
                  List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                  if (appProcesses == null) {
                    return false;
                     }
                   final String packageName = context.getPackageName();
                  for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                             && appProcess.processName.equals(packageName)) {
                          return true;
                          }
                  }
                  return false;
                  }
                  
         /**
          * Scans up to 1000 running services with a substring match on the class name. Any class
          * name containing "VmuktiService" counts as running, whatever its package.
          */
         private boolean isServiceRunning(Context context) {

          ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
          List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(1000);
          boolean isServiceFound = false;
          for (int i = 0; i < services.size(); i++) {
                 services.get(i).service.getClassName();
                 if (services.get(i).service.getClassName().contains("VmuktiService")) {
                 isServiceFound = true;
                 break;
                 }
                 }
                 return isServiceFound;
                 }

  /**
   * Returns true when any pending job has the given id. Below SDK 21 the loop is skipped, so the
   * result is false.
   */
  public static boolean isJobServiceOn(Context context, int jobId) {
          JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
          boolean hasBeenScheduled = false;

          if (Build.VERSION.SDK_INT >= 21)  {
                    for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
                           if (jobInfo.getId() == jobId) {
                              hasBeenScheduled = true;
                              break;
                              }
                      }
                }

             return hasBeenScheduled ;
  }
           
}
