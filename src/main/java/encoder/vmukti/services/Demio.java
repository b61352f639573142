/*
 * A JobService that, once started, logs and schedules a Timer to log a heartbeat every five
 * seconds; stopping only logs.
 */
package encoder.vmukti.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class Demio extends JobService { 


	@Override
	public boolean onStartJob(JobParameters jobParameters) { 

		Log.e("System out", "Job Started.....!");
		Timer timer = new Timer();

		TimerTask hourlyTask = new TimerTask () {
			@Override
			public void run () {
				Log.d("System out", "Hello Service is stil running....!");		

			}
		};

		// schedule the task to run starting now and then every five seconds...
		timer.scheduleAtFixedRate (hourlyTask, 0l, 1000*5);


		// Returning true tells the system the job keeps running after this method returns.
		return true;
	} 

	@Override
	public boolean onStopJob(JobParameters jobParameters) { 
		Log.e("System out", "Job Stoped.....!");
		return false;
	} 

}
