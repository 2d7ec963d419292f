/*
 * Runs the one-time database load, DataHandler.initializeDB, on a background AsyncTask while the
 * service stays in the foreground with a progress notification. The "xmlFile" preference
 * ISFIRSTTIMERUNNING is true while the load runs and false when it ends or the service is
 * destroyed. ISFIRSTTIME is cleared only when the load succeeds. When the load finishes, the
 * progress notification is replaced by a completion notification, an INITIALIZED broadcast is
 * sent, and the service stops itself.
 */
package com.prilelin.ulasim.istanbul;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.prilelin.ulasim.istanbul.data.DataHandler;
import com.google.analytics.tracking.android.EasyTracker;

public class InitializerService extends Service
{
	/**
	 * The progress and completion notifications share this ID, so the completion notice takes the
	 * same slot.
	 */
	private static final int NOTIFICATION_ID = 2242342;
	/**
	 * Prevents a second LoadTask when onStartCommand is delivered again during a load.
	 * onPostExecute resets it.
	 */
	private boolean started = false;

	@Override
	public IBinder onBind(Intent intent)
	{
		// The service is only started, never bound.
		return null;
	}


	@Override
	public void onCreate()
	{
	}


	@Override
	public void onDestroy()
	{
		// Clears the running flag whenever the service is destroyed, including when that happens
		// before the load finishes.
		SharedPreferences xmlFile = this.getSharedPreferences("xmlFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = xmlFile.edit();
		editor.putBoolean(MainActivity.ISFIRSTTIMERUNNING, false);
		editor.commit();
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startid)
	{
		startInitialize();

		// START_STICKY lets the system recreate the service after it is killed. The new instance
		// has started set to false, so the load begins again.
		return START_STICKY;

	}
	
	
	/**
	 * synchronized together with the started check ensures that only one caller can launch a load
	 * at a time.
	 */
	public synchronized void startInitialize()
	{
		if(!started)
		{
			started = true;
			
			SharedPreferences xmlFile = this.getSharedPreferences("xmlFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = xmlFile.edit();
			editor.putBoolean(MainActivity.ISFIRSTTIMERUNNING, true);
			// commit writes synchronously, so the flag is stored before the toast and the task
			// start.
			editor.commit();

			
			Toast.makeText(InitializerService.this, getString(R.string.initializer_service_started), Toast.LENGTH_LONG).show();
			new LoadTask().execute();
		}
	}
	
	
	
	private class LoadTask extends AsyncTask<Void, Void, Boolean>
	{
		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute()
		{
			try
			{
				Intent intent = new Intent(InitializerService.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						InitializerService.this, 0, intent,
						PendingIntent.FLAG_CANCEL_CURRENT);

				Notification notification;
				
				//if version-13 use this notification
				if(Build.VERSION.SDK_INT == 13)
				{
					
					notification = new Notification.Builder(
							InitializerService.this)
							.setContentIntent(pendingIntent)
							.setContentTitle(
									getString(R.string.title_activity_main))
							.setContentText(
									getString(R.string.initializer_loading))
									.setSmallIcon(R.drawable.icon)
									.setLargeIcon(BitmapFactory.decodeResource(getResources(),
											R.drawable.icon)).getNotification();
				}
				else
				{
					
					notification = new NotificationCompat.Builder(InitializerService.this)
					.setContentIntent(pendingIntent)
					.setContentTitle(getString(R.string.title_activity_main))
					.setContentText(getString(R.string.initializer_loading))
					.setSmallIcon(R.drawable.icon)
					.setLargeIcon(BitmapFactory.decodeResource(getResources(),
							R.drawable.icon))
					.build();
				}

				// If the foreground start fails, the error goes to analytics and the load still
				// runs, without the foreground status.
				startForeground(NOTIFICATION_ID, notification);
			}
			catch(Exception ex)
			{
				EasyTracker easyTracker = EasyTracker.getTracker();
				easyTracker.sendException(ex.getMessage(), false);
			}
		}


		@Override
		protected Boolean doInBackground(Void... voids)
		{
			DataHandler dataHandler = new DataHandler(InitializerService.this);
			// The boolean result selects the success or failure branch in onPostExecute.
			return dataHandler.initializeDB();
		}


		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Boolean basarili)
		{
			SharedPreferences xmlFile = InitializerService.this.getSharedPreferences("xmlFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = xmlFile.edit();
			
			editor.putBoolean(MainActivity.ISFIRSTTIMERUNNING, false);
			editor.commit();
			
			// Cleared here so a later onStartCommand can start a fresh load.
			started = false;
			
			editor = InitializerService.this.getSharedPreferences("xmlFile", Context.MODE_PRIVATE).edit();

			if (basarili)
			{
				// On failure ISFIRSTTIME keeps its earlier value.
				editor.putBoolean(MainActivity.ISFIRSTTIME, false);

			}
			else
			{
				EasyTracker easyTracker = EasyTracker.getTracker();
				easyTracker.sendException("ÖNYÜKLEME HATASI!", true);
				
				Toast toast = Toast.makeText(InitializerService.this,
						"Önyükleme sırasında bir hata meydana geldi.",
						Toast.LENGTH_LONG);
				toast.show();

			}

			editor.putBoolean(MainActivity.ISFIRSTTIMERUNNING, false);
			editor.commit();

			try
			{
				// The argument true also removes the progress notification.
				stopForeground(true);
				
				NotificationCompat.Builder builder;

				// Create pending intent and wrap our intent
				Intent intent = new Intent(InitializerService.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						InitializerService.this, 0, intent,
						PendingIntent.FLAG_CANCEL_CURRENT);
				
				Notification mNotification;
				
				if(Build.VERSION.SDK_INT == 13)
				{
					mNotification = new Notification.Builder(InitializerService.this)
			        .setContentTitle(getString(R.string.title_activity_main))
			        .setContentText(getString(R.string.onyukleme_tamam))
			        .setDefaults(Notification.DEFAULT_SOUND)
			        .setAutoCancel(true)
			        .setSmallIcon(R.drawable.icon)
			        .setLargeIcon(BitmapFactory.decodeResource(getResources(), 
							R.drawable.icon))
					.setContentIntent(pendingIntent)
		            .setVibrate(new long[]{200, 200, 200, 200, 200, 200})
			        .getNotification();
				}
				else
				{
					builder = new NotificationCompat.Builder(
							InitializerService.this)
							.setContentTitle(
									getString(R.string.title_activity_main))
							.setContentText(getString(R.string.onyukleme_tamam))
							.setDefaults(Notification.DEFAULT_SOUND)
							.setAutoCancel(true)
							.setSmallIcon(R.drawable.icon)
							.setLargeIcon(
									BitmapFactory.decodeResource(getResources(),
											R.drawable.icon))
							.setContentIntent(pendingIntent)
							.setVibrate(
									new long[] { 200, 200, 200, 200, 200, 200 });

					mNotification = builder.build();
				}

				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Posted under the same ID with a null tag, after stopForeground has removed the
				// progress notice.
				mNotificationManager.notify(null, NOTIFICATION_ID, mNotification);
			}
			catch(Exception ex)
			{
				EasyTracker easyTracker = EasyTracker.getTracker();
				easyTracker.sendException(ex.getMessage(), false);
			}
			
			Intent i = new Intent();
			// Sent only after the preferences are committed, so receivers read the final flags.
			i.setAction("com.prilelin.ulasim.istanbul.INITIALIZED");
			sendBroadcast(i);

			// Stopping the service calls onDestroy, which writes ISFIRSTTIMERUNNING as false once
			// more.
			stopSelf();
		}

	}
}
