/*
 * Computes the day's estimated overtime balance from a schedule's time sheets. It uses that
 * balance to arm or cancel two alarm broadcasts and to draw the ongoing status-bar notification.
 * update totals the time sheets of estimate-mode activities, adding condition bonuses where set.
 * It then starts or stops the timer notification service and schedules each alert by offset or by
 * target hours. reload opens its own database and chooses today's schedule, or yesterday's while
 * that day's last sheet is still open. It fills a RemoteViews layout, using estimateIndicators for
 * the balance, and posts it under the notification service's foreground id. Alarms are matched by
 * the shared request codes ALARM_REQUEST_ALERT1 and ALARM_REQUEST_ALERT2, so every cancel here
 * targets the same PendingIntent slot that a schedule call filled.
 */
package com.drarodex.app.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.drarodex.app.MainActivity;
import com.drarodex.app.MyOvertimeApplication;
import com.drarodex.app.R;
import com.drarodex.app.database.DataBase;
import com.drarodex.app.model.Alert;
import com.drarodex.app.model.Condition;
import com.drarodex.app.model.OvertimeActivity;
import com.drarodex.app.model.Schedule;
import com.drarodex.app.model.TimeSheet;
import com.drarodex.app.model.WorkingDayItem;
import com.drarodex.app.receivers.Alert1Receiver;
import com.drarodex.app.receivers.Alert2Receiver;
import com.drarodex.app.timesheet.TimeSheetFragment;
import com.drarodex.app.utils.HourBonusCalculator;
import com.drarodex.app.utils.PreferenceManager;
import com.drarodex.app.utils.TimeBonusCalculator;
import com.drarodex.app.utils.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class AlertNotificationUpdater {
	/**
	 * One day in milliseconds (24 * 60 * 60 * 1000); reload subtracts it from a midnight timestamp
	 * to look up the previous day's schedule.
	 */
	protected static final int singleDayMillis = 86400000;
	private static AlertNotificationUpdater instance;

	/**
	 * Creates the single instance on first call and returns that same object afterwards; the
	 * updater keeps no other state between calls.
	 */
	public static AlertNotificationUpdater getInstance() {
		if (instance == null) {
			instance = new AlertNotificationUpdater();
		}
		return instance;
	}

	/**
	 * Time sheet start and end values are minutes of the day, and an end of -1 marks a sheet that
	 * is still running. Alerts are armed only while the last sheet is open and belongs to a known
	 * timed activity; every other outcome cancels the alarms or leaves them unchanged.
	 */
	public void update(Context context, DataBase dataBase, Schedule schedule) {
		// With no time sheets the method falls through to the final else, which cancels both alert
		// alarms.
		Vector<TimeSheet> timeSheets = dataBase.getAllTimeSheet(schedule);
		if (timeSheets.size() > 0) {
			Vector<OvertimeActivity> activities = dataBase.getAllActivity();
			WorkingDayItem workingDayItem = schedule.getWorkingDayItem();
			Condition condition1 = null;
			Condition condition2 = null;

			// When the schedule has no working-day item, both conditions stay null and all bonus
			// calculations below are skipped.
			if (workingDayItem != null) {
				condition1 = workingDayItem.getCondition1();
				condition2 = workingDayItem.getCondition2();
			}
			int total = 0;
			int hourSum = 0;

			for (int i = 0; i < timeSheets.size(); i++) {

				TimeSheet timesheet = timeSheets.get(i);
				// A sheet whose activity id matches no stored activity adds nothing to the total.
				OvertimeActivity activity = getActivity(
						timesheet.getActivityId(), activities);

				if (activity == null) {
					continue;
				}
				// Only activities in estimate mode count toward the estimated balance.
				if (!activity.isEstimateMode()) {
					continue;
				}

				if (activity.isFlatMode()) {
					int expectedFlatTime = timesheet.getFlatTime();
				} else {
					long startTimeInSeconds;
					long endTimeInSeconds;
					if (condition1 != null && condition2 != null) {
						if (condition1.getCondition() == Condition.WorkingDayConditionType.CONDITION_TIME) {
							startTimeInSeconds = timesheet.getStartTime();
							endTimeInSeconds = condition1.getConditionTime();
						} else if (condition2.getCondition() == Condition.WorkingDayConditionType.CONDITION_TIME) {
							startTimeInSeconds = timesheet.getStartTime();
							endTimeInSeconds = condition2.getConditionTime();
						}
					}

					// check whether time sheet fulfill criterias. Abort if not
					if (timesheet.getStartTime() < 0
							|| timesheet.getEndTime() < 0) {
						continue;
					}

				}

				if (!activity.isEstimateMode()) {
				} else {
					// A flat sheet contributes its stored minutes directly: they are subtracted
					// when the activity reduces overtime and added otherwise.
					if (activity.isFlatMode()) {
						if (activity.isOvertimeReduce()) {
							total -= timesheet.getFlatTime();
						} else {
							total += timesheet.getFlatTime();
						}
					} else {
						// An end earlier than the start means the sheet crossed midnight. Example:
						// start 1320 (22:00) and end 120 (02:00) give (1440 - 1320) + 120 = 240
						// minutes, which are then multiplied by the hourly rate.
						if (timesheet.getEndTime() < timesheet.getStartTime()) {
							total += ((24 * 60 - timesheet.getStartTime()) + timesheet
									.getEndTime()) * activity.getHourlyRate();
						} else {
							total += (timesheet.getEndTime() - timesheet
									.getStartTime())
									* activity.getHourlyRate();
						}
						// Break minutes are taken off at the same rate as the worked minutes.
						if (timesheet.getBreakTime() > 0) {
							total -= timesheet.getBreakTime()
									* activity.getHourlyRate();
						}

						// The per-sheet time bonus is accumulated only when both conditions exist,
						// mirroring the hour bonus added after the loop.
						if (condition1 != null && condition2 != null) {
							hourSum += TimeBonusCalculator.getInstance()
									.calculateBonus(condition1, condition2,
											timesheet.getStartTime(),
											timesheet.getEndTime(),
											timesheet.getBreakTime());
						}

					}
				}

			}

			if (condition1 != null && condition2 != null) {
				// The hour bonus is computed once from the whole total, added to the summed time
				// bonuses, and truncated to int before joining the total.
				int hourBonus = (int) (hourSum + HourBonusCalculator.getInstance()
						.calculateBonus(condition1, condition2, total));
				total = total + hourBonus;
			}

			int offsetHourMins = schedule.getOffset();

			Calendar calendar = Calendar.getInstance();

			// A negative valOffset means the tracked minutes are still below the schedule's
			// offset.
			int valOffset = total - offsetHourMins;
			// With the timer preference on, a closed last sheet stops a running notification
			// service, or otherwise just refreshes the notification through reload. An open last
			// sheet starts the service if it is not already running.
			if (PreferenceManager.getInstance(context).isTimerEnabled()) {
				if (timeSheets.get(timeSheets.size() - 1).getEndTime() >= 0) {
					if (NotificationService.running) {
						NotificationService.stopNotificationService(context);
					} else {
						reload(context);
					}
				} else if (!NotificationService.running) {
					NotificationService.startNotificationService(context);
				}
			}
			// The activity of the most recent sheet decides whether any live alert can be
			// scheduled.
			OvertimeActivity curActivity = getActivity(timeSheets.get(
					timeSheets.size() - 1).getActivityId(), activities);
			// A closed last sheet, an unknown activity or a flat activity means there is nothing
			// running to count toward a target. Both alerts are cancelled and the method returns
			// early.
			if (timeSheets.get(timeSheets.size() - 1).getEndTime() != -1
					|| curActivity == null || curActivity.isFlatMode()) {
				AlarmManager alarmManager = (AlarmManager) context
						.getApplicationContext().getSystemService(
								Context.ALARM_SERVICE);
				PendingIntent sender;
				Intent i = new Intent(context.getApplicationContext(),
						Alert1Receiver.class);

				// FLAG_IMMUTABLE is only available from API 23. Newer platform levels also require
				// a mutability flag on every PendingIntent.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					sender = PendingIntent.getBroadcast(
							context.getApplicationContext(), TimeSheetFragment.ALARM_REQUEST_ALERT1, i,
							PendingIntent.FLAG_UPDATE_CURRENT
									| PendingIntent.FLAG_IMMUTABLE); // receiver
																		// to
																		// handle
																		// alert
				} else {
					sender = PendingIntent.getBroadcast(
							context.getApplicationContext(), TimeSheetFragment.ALARM_REQUEST_ALERT1, i,
							PendingIntent.FLAG_UPDATE_CURRENT); // receiver to
																// handle
																// alert
				}
				// The alarm is removed from AlarmManager and the PendingIntent itself is
				// cancelled, so a later getBroadcast with this request code creates a fresh one.
				alarmManager.cancel(sender);
				sender.cancel();

				Intent i1 = new Intent(context.getApplicationContext()
						.getApplicationContext(), Alert2Receiver.class);
				PendingIntent sender1;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					sender1 = PendingIntent.getBroadcast(
							context.getApplicationContext(), TimeSheetFragment.ALARM_REQUEST_ALERT2, i1,
							PendingIntent.FLAG_UPDATE_CURRENT
									| PendingIntent.FLAG_IMMUTABLE); // receiver
																		// to
																		// handle
																		// alert
				} else {
					sender1 = PendingIntent.getBroadcast(
							context.getApplicationContext(), TimeSheetFragment.ALARM_REQUEST_ALERT2, i1,
							PendingIntent.FLAG_UPDATE_CURRENT); // receiver to
																// handle alert

				}

				// Same teardown for the second alert's receiver and request code.
				alarmManager.cancel(sender1);
				sender1.cancel();
				return;
			}

			// Current time as minutes since local midnight, the same unit as the sheet start time.
			long curTimeMinutes = (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar
					.get(Calendar.MINUTE));
			TimeSheet workingTimeSheet = timeSheets.get(timeSheets.size() - 1);
			long elapsedMinutes = 0;
			// A current minute below the start means the sheet began before midnight. Example:
			// start 1380 (23:00) and now 60 (01:00) give (1440 - 1380) + 60 = 120 elapsed minutes.
			if (curTimeMinutes < workingTimeSheet.getStartTime()) {
				elapsedMinutes = (24 * 60 - workingTimeSheet.getStartTime())
						+ curTimeMinutes;
			} else {
				elapsedMinutes = curTimeMinutes
						- (workingTimeSheet.getStartTime());
			}
			// Break minutes are taken off the running time only when the activity has the
			// break-flat-hours setting.
			if (curActivity.isBreakFlatHours()
					&& workingTimeSheet.getBreakTime() > 0) {
				elapsedMinutes = elapsedMinutes
						- workingTimeSheet.getBreakTime();
			}
			// Both measures now include the minutes of the open sheet: valOffset is relative to
			// the offset and valHour is the raw total.
			valOffset = valOffset + (int) elapsedMinutes;
			int valHour = total + (int) elapsedMinutes;

			PendingIntent sender;
			Intent i;
			// The calendar is truncated to midnight and switched to GMT before its weekday is read
			// to fetch the working-day settings.
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			TimeZone tz = TimeZone.getTimeZone("GMT");
			calendar.setTimeZone(tz);
			MyOvertimeApplication applicationContext = MyOvertimeApplication
					.get();
			// Alert settings come from the app-wide working-day settings for that weekday, not
			// from the schedule passed in.
			WorkingDayItem wdItem = applicationContext.getDbManager()
					.getWorkingDayItem(calendar.get(Calendar.DAY_OF_WEEK));
			Alert alrt1 = wdItem.getAlert1();
			if (alrt1 != null) {
				// OFFSET alert: while valOffset is negative, the alarm fires after the minutes
				// still missing. Example: valOffset -45 sets the alarm 45 * 60 * 1000 = 2,700,000
				// ms from now.
				if (alrt1.getAlertType() == Alert.AlertType.OFFSET) {
					if (valOffset < 0) {

						long alertTime = new Date().getTime()
								+ Math.abs(valOffset * 60 * 1000);
						i = new Intent(context.getApplicationContext(),
								Alert1Receiver.class);
						// The extra tells the receiver which kind of alert triggered it.
						i.putExtra("alert_type", "alert_offset");
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							sender = PendingIntent.getBroadcast(
									context.getApplicationContext(), TimeSheetFragment.ALARM_REQUEST_ALERT1, i,
									PendingIntent.FLAG_UPDATE_CURRENT
											| PendingIntent.FLAG_IMMUTABLE | Intent.FILL_IN_DATA); // to
																					// handle
																					// alert
						} else {
							sender = PendingIntent.getBroadcast(
									context.getApplicationContext(), TimeSheetFragment.ALARM_REQUEST_ALERT1, i,
									PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA); // to
																			// handle
																			// alert
						}
						AlarmManager alarmManager = (AlarmManager) context
								.getApplicationContext().getSystemService(
										Context.ALARM_SERVICE);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							// From API 23, setExactAndAllowWhileIdle lets the alarm fire on time
							// even in Doze; older levels use plain set.
							alarmManager.setExactAndAllowWhileIdle(
									AlarmManager.RTC_WAKEUP, alertTime, sender);
						} else {
							alarmManager.set(AlarmManager.RTC_WAKEUP,
									alertTime, sender); // receiver to handle
															// alert
						}

					} else {
						// The balance has reached the offset, so any pending first-alert alarm
						// with this receiver and request code is cancelled.
						AlarmManager alarmManager = (AlarmManager) context
								.getSystemService(Context.ALARM_SERVICE);
						i = new Intent(context.getApplicationContext(),
								Alert1Receiver.class);
						PendingIntent pendingIntent;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							pendingIntent = PendingIntent.getBroadcast(
									context.getApplicationContext(), TimeSheetFragment.ALARM_REQUEST_ALERT1, i,
									PendingIntent.FLAG_CANCEL_CURRENT
											| PendingIntent.FLAG_IMMUTABLE);
						} else {
							pendingIntent = PendingIntent.getBroadcast(
									context.getApplicationContext(), TimeSheetFragment.ALARM_REQUEST_ALERT1, i,
									PendingIntent.FLAG_CANCEL_CURRENT);
						}
						alarmManager.cancel(pendingIntent);
					}

				} else if (alrt1.getAlertType() == Alert.AlertType.HOURS) {
					// HOURS alert: while valHour is below the target, the alarm fires after the
					// difference in minutes. Example: target 480 and valHour 300 set it 180
					// minutes ahead.
					if (valHour < alrt1.getTargetHours()) {
						long alertTime = new Date().getTime()
								+ Math.abs((alrt1.getTargetHours() - valHour)
										* 60 * 1000);
						i = new Intent(context.getApplicationContext(),
								Alert1Receiver.class);
						i.putExtra("alert_type", "alert_hour");

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							sender = PendingIntent.getBroadcast(
									context.getApplicationContext(), TimeSheetFragment.ALARM_REQUEST_ALERT1, i,
									PendingIntent.FLAG_UPDATE_CURRENT
											| PendingIntent.FLAG_IMMUTABLE); // to
																				// handle
																				// alert
						} else {
							sender = PendingIntent.getBroadcast(
									context.getApplicationContext(), TimeSheetFragment.ALARM_REQUEST_ALERT1, i,
									PendingIntent.FLAG_UPDATE_CURRENT); // to
																		// handle
																		// alert
						}
						AlarmManager alarmManager = (AlarmManager) context
								.getSystemService(Context.ALARM_SERVICE);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							alarmManager.setExactAndAllowWhileIdle(
									AlarmManager.RTC_WAKEUP, alertTime, sender);
						} else {
							alarmManager.set(AlarmManager.RTC_WAKEUP,
									alertTime, sender); // receiver to handle
															// alert
						}

					} else {
						// The target is already met, so the pending first alert is cancelled.
						AlarmManager alarmManager = (AlarmManager) context
								.getSystemService(Context.ALARM_SERVICE);
						i = new Intent(context.getApplicationContext(),
								Alert1Receiver.class);
						PendingIntent pendingIntent;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							pendingIntent = PendingIntent.getBroadcast(
									context.getApplicationContext(), TimeSheetFragment.ALARM_REQUEST_ALERT1, i,
									PendingIntent.FLAG_CANCEL_CURRENT
											| PendingIntent.FLAG_IMMUTABLE);
						} else {
							pendingIntent = PendingIntent.getBroadcast(
									context.getApplicationContext(), TimeSheetFragment.ALARM_REQUEST_ALERT1, i,
									PendingIntent.FLAG_CANCEL_CURRENT);
						}
						alarmManager.cancel(pendingIntent);
					}

				} else {
					// Any other alert type disarms the first alert.
					AlarmManager alarmManager = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					i = new Intent(context.getApplicationContext(),
							Alert1Receiver.class);
					PendingIntent pendingIntent;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						pendingIntent = PendingIntent.getBroadcast(
								context.getApplicationContext(), TimeSheetFragment.ALARM_REQUEST_ALERT1, i,
								PendingIntent.FLAG_CANCEL_CURRENT
										| PendingIntent.FLAG_IMMUTABLE);
					} else {
						pendingIntent = PendingIntent.getBroadcast(
								context.getApplicationContext(), TimeSheetFragment.ALARM_REQUEST_ALERT1, i,
								PendingIntent.FLAG_CANCEL_CURRENT);
					}
					alarmManager.cancel(pendingIntent);
				}
			}
			// The second alert follows the same OFFSET and HOURS rules, but uses Alert2Receiver
			// and ALARM_REQUEST_ALERT2 so the two alarms never replace each other.
			Alert alrt2 = wdItem.getAlert2();
			if (alrt2 != null) {
				if (alrt2.getAlertType() == Alert.AlertType.OFFSET) {
					if (valOffset < 0) {

						long alertTime = new Date().getTime()
								+ Math.abs(valOffset * 60 * 1000);
						i = new Intent(context, Alert2Receiver.class);
						i.putExtra("alert_type", "alert_offset");
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							sender = PendingIntent.getBroadcast(
									context.getApplicationContext(), TimeSheetFragment.ALARM_REQUEST_ALERT2, i,
									PendingIntent.FLAG_UPDATE_CURRENT
											| PendingIntent.FLAG_IMMUTABLE | Intent.FILL_IN_DATA); // to
																					// handle
																					// alert
						} else {
							sender = PendingIntent.getBroadcast(
									context.getApplicationContext(), TimeSheetFragment.ALARM_REQUEST_ALERT2, i,
									PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA); // to
																			// handle
																			// alert
						}
						AlarmManager alarmManager = (AlarmManager) context
								.getSystemService(Context.ALARM_SERVICE);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							alarmManager.setExactAndAllowWhileIdle(
									AlarmManager.RTC_WAKEUP, alertTime, sender);
						} else {
							alarmManager.set(AlarmManager.RTC_WAKEUP,
									alertTime, sender); // receiver to handle
															// alert
						}

					} else {
						// Offset reached: the second alert's pending alarm is removed.
						AlarmManager alarmManager = (AlarmManager) context
								.getSystemService(Context.ALARM_SERVICE);
						i = new Intent(context.getApplicationContext(),
								Alert2Receiver.class);
						PendingIntent pendingIntent;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							pendingIntent = PendingIntent.getBroadcast(
									context.getApplicationContext(), TimeSheetFragment.ALARM_REQUEST_ALERT2, i,
									PendingIntent.FLAG_CANCEL_CURRENT
											| PendingIntent.FLAG_IMMUTABLE);
						} else {
							pendingIntent = PendingIntent.getBroadcast(
									context.getApplicationContext(), TimeSheetFragment.ALARM_REQUEST_ALERT2, i,
									PendingIntent.FLAG_CANCEL_CURRENT);
						}

						alarmManager.cancel(pendingIntent);
					}

				} else if (alrt2.getAlertType() == Alert.AlertType.HOURS) {
					if (valHour < alrt2.getTargetHours()) {
						long alertTime = new Date().getTime()
								+ Math.abs((alrt2.getTargetHours() - valHour)
										* 60 * 1000);
						i = new Intent(context, Alert2Receiver.class);
						i.putExtra("alert_type", "alert_hour");
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							sender = PendingIntent.getBroadcast(
									context.getApplicationContext(), TimeSheetFragment.ALARM_REQUEST_ALERT2, i,
									PendingIntent.FLAG_UPDATE_CURRENT
											| PendingIntent.FLAG_IMMUTABLE); // to
																				// handle
																				// alert
						} else {
							sender = PendingIntent.getBroadcast(
									context.getApplicationContext(), TimeSheetFragment.ALARM_REQUEST_ALERT2, i,
									PendingIntent.FLAG_UPDATE_CURRENT); // to
																		// handle
																		// alert
						}
						AlarmManager alarmManager = (AlarmManager) context
								.getSystemService(Context.ALARM_SERVICE);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							alarmManager.setExactAndAllowWhileIdle(
									AlarmManager.RTC_WAKEUP, alertTime, sender);
						} else {
							alarmManager.set(AlarmManager.RTC_WAKEUP,
									alertTime, sender); // receiver to handle
															// alert
						}

					} else {
						// Target hours reached: the second alert is disarmed.
						AlarmManager alarmManager = (AlarmManager) context
								.getSystemService(Context.ALARM_SERVICE);
						i = new Intent(context.getApplicationContext(),
								Alert2Receiver.class);
						PendingIntent pendingIntent;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							pendingIntent = PendingIntent.getBroadcast(
									context.getApplicationContext(), TimeSheetFragment.ALARM_REQUEST_ALERT2, i,
									PendingIntent.FLAG_CANCEL_CURRENT
											| PendingIntent.FLAG_IMMUTABLE);
						} else {
							pendingIntent = PendingIntent.getBroadcast(
									context.getApplicationContext(), TimeSheetFragment.ALARM_REQUEST_ALERT2, i,
									PendingIntent.FLAG_CANCEL_CURRENT);
						}
						alarmManager.cancel(pendingIntent);
					}

				} else {
					// Any other alert type disarms the second alert.
					AlarmManager alarmManager = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					i = new Intent(context.getApplicationContext(),
							Alert2Receiver.class);
					PendingIntent pendingIntent;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						pendingIntent = PendingIntent.getBroadcast(
								context.getApplicationContext(), TimeSheetFragment.ALARM_REQUEST_ALERT2, i,
								PendingIntent.FLAG_CANCEL_CURRENT
										| PendingIntent.FLAG_IMMUTABLE);
					} else {
						pendingIntent = PendingIntent.getBroadcast(
								context.getApplicationContext(), TimeSheetFragment.ALARM_REQUEST_ALERT2, i,
								PendingIntent.FLAG_CANCEL_CURRENT);
					}
					alarmManager.cancel(pendingIntent);
				}

			}

		} else {
			// No sheets on this schedule, so both alert alarms are cancelled.
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent(context.getApplicationContext(),
					Alert1Receiver.class);
			PendingIntent pendingIntent;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				pendingIntent = PendingIntent.getBroadcast(
						context.getApplicationContext(), TimeSheetFragment.ALARM_REQUEST_ALERT1, i,
						PendingIntent.FLAG_CANCEL_CURRENT
								| PendingIntent.FLAG_IMMUTABLE);
			} else {
				pendingIntent = PendingIntent.getBroadcast(
						context.getApplicationContext(), TimeSheetFragment.ALARM_REQUEST_ALERT1, i,
						PendingIntent.FLAG_CANCEL_CURRENT);
			}
			alarmManager.cancel(pendingIntent);
			Intent i1 = new Intent(context.getApplicationContext(),
					Alert2Receiver.class);
			PendingIntent pendingIntent1;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				pendingIntent1 = PendingIntent.getBroadcast(
						context.getApplicationContext(), TimeSheetFragment.ALARM_REQUEST_ALERT2, i1,
						PendingIntent.FLAG_CANCEL_CURRENT
								| PendingIntent.FLAG_IMMUTABLE);
			} else {
				pendingIntent1 = PendingIntent.getBroadcast(
						context.getApplicationContext(), TimeSheetFragment.ALARM_REQUEST_ALERT2, i1,
						PendingIntent.FLAG_CANCEL_CURRENT);
			}
			alarmManager.cancel(pendingIntent1);

		}

	}

	/**
	 * Rebuilds and posts the ongoing notification from the stored data. The method opens its own
	 * DataBase and closes it once all views are filled. It is called from update and can be called
	 * on its own.
	 */
	public void reload(Context context) {
		PreferenceManager preferenceManager = PreferenceManager
				.getInstance(context);
		DataBase dataBase = new DataBase(context);
		dataBase.open();
		// Midnight of today in GMT is the key used to look up schedules.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		TimeZone tz = TimeZone.getTimeZone("GMT");
		calendar.setTimeZone(tz);
		Schedule scheduleDayBeforeToday = dataBase.getSchedule(calendar
				.getTimeInMillis() - singleDayMillis);
		Schedule schedule = null;

		if (scheduleDayBeforeToday != null) {
			Vector<TimeSheet> timesheets = dataBase
					.getAllTimeSheet(scheduleDayBeforeToday);
			if (timesheets.size() > 0) {
				TimeSheet currentTimesheet = timesheets.get(timesheets.size() - 1);
				// If yesterday's last sheet has not ended, the key moves back one day so the
				// notification keeps showing the shift that crossed midnight.
				if (currentTimesheet.getEndTime() == -1) { // current timesheet
					// has not ended yet!
					calendar.setTimeInMillis(calendar.getTimeInMillis()
							- singleDayMillis);
				}
			}
		}

		// Every view value below is written into this single status_bar layout before it is
		// attached to the notification.
		RemoteViews notificationView = new RemoteViews(
				context.getPackageName(), R.layout.status_bar);
		// The locale is applied before any label or string is read from resources.
		setSetAppLanguage(notificationView, preferenceManager, context);
		int totalValueFormat = preferenceManager.getTotalValueFormat();
		// Any non-zero time style gives a 24-hour start time here, while estimateIndicators treats
		// only style 2 that way.
		boolean isMilitary = preferenceManager.getTimeStyle() != 0;
		// A stored check-in id other than -1 means the user is checked in.
		boolean isCheckedIn = preferenceManager.getCheckedInId() != -1;
		schedule = dataBase.getSchedule(calendar.getTimeInMillis());
		if (schedule != null) {
			notificationView.setTextViewText(
					R.id.tv_offset,
					Util.convertPeriodToString(schedule.getOffsetTime(),
							totalValueFormat));
			Vector<TimeSheet> timeSheets = dataBase.getAllTimeSheet(schedule);
			Vector<OvertimeActivity> activities = dataBase.getAllActivity();
			OvertimeActivity currentOvertimeActivity = null;
			Calendar calendarx = Calendar.getInstance();
			if (timeSheets.size() > 0) {
				TimeSheet currentTimesheet = timeSheets.get(timeSheets.size() - 1);
				long startTime = currentTimesheet.getStartTime();
				Calendar calx = Calendar.getInstance();
				// If the current hour is earlier than the start hour, the sheet began yesterday,
				// so calx first moves back a day. Example: start 1380 gives hour 23; at 01:10 calx
				// becomes yesterday 23:00.
				int hour = currentTimesheet.getStartTime() / 60;
				if (calx.get(Calendar.HOUR_OF_DAY) < hour) {
					calx.setTimeInMillis(calx.getTimeInMillis()
							- singleDayMillis); // subtract one day here
				}
				calx.set(Calendar.HOUR_OF_DAY, hour);
				calx.set(Calendar.MINUTE, (int) (startTime % 60));
				// Seconds elapsed since the sheet started. This value drives the running counter
				// and the incomplete-balance adjustment.
				long DifferenceSeconds = (calendarx.getTimeInMillis() - calx
						.getTimeInMillis()) / 1000;
				// A stored widget check-in instant, in milliseconds, replaces the start-based
				// difference when it is not -1.
				if (preferenceManager.getWidgetCheckInTime() != -1) {
					DifferenceSeconds = (calendarx.getTimeInMillis() - preferenceManager
							.getWidgetCheckInTime()) / 1000;
				}
				if (preferenceManager.getTimeStyle() != 0) {
				}

				currentOvertimeActivity = getActivity(
						currentTimesheet.getActivityId(), activities);
				String timeStamp;
				if (isMilitary) {
					timeStamp = Util.getTimeString(currentTimesheet
							.getStartTime());
				} else {
					timeStamp = Util.getTimeStringIn12HourFormat(currentTimesheet.getStartTime());
				}
				notificationView.setTextViewText(R.id.tv_start_time, timeStamp);

				// Checked out: the running counter is hidden and the button shows play.
				if (!isCheckedIn) {
					notificationView.setViewVisibility(R.id.tv_time_counter,
							View.GONE);
					notificationView.setImageViewResource(R.id.iv_checkin_out,
							R.drawable.play_btn);

					if (currentOvertimeActivity != null) {
						if (!currentOvertimeActivity.isBreakFlatHours()) {
						} else {
						}
					}
				} else {
					// Checked in: the counter shows the elapsed time as HH:MM:SS and the button
					// shows stop.
					notificationView
							.setViewVisibility(R.id.tv_time_counter, View.VISIBLE);
					notificationView.setImageViewResource(R.id.iv_checkin_out,
							R.drawable.stop_btn);

					notificationView.setTextViewText(R.id.tv_time_counter,
							getTimeString(DifferenceSeconds));

					if (currentOvertimeActivity != null) {
						if (!currentOvertimeActivity.isBreakFlatHours()) {
							notificationView.setViewVisibility(
									R.id.tv_expected_balance, View.VISIBLE);
						}
					}
				}
				// Writes the balance text; the elapsed seconds matter there only when a sheet is
				// still open.
				estimateIndicators(timeSheets, schedule,
						activities, notificationView, DifferenceSeconds,
						preferenceManager);
			} else {
				// A schedule with no sheets shows dashes and takes its offset from getOffset
				// rather than getOffsetTime.
				notificationView.setTextViewText(R.id.tv_start_time,
						context.getString(R.string.dash));
				notificationView.setTextViewText(R.id.tv_balance,
						context.getString(R.string.dash));
				notificationView.setTextViewText(R.id.tv_offset,
						Util.convertPeriodToString(schedule.getOffset(),
								totalValueFormat));
				notificationView
						.setViewVisibility(R.id.tv_time_counter, View.GONE);
			}

		} else {
			// With no schedule for the day, the offset comes from the working-day settings for the
			// calendar's weekday.
			int day = calendar.get(Calendar.DAY_OF_WEEK);
			WorkingDayItem workingDayItem = MyOvertimeApplication.get()
					.getDbManager().getWorkingDayItem(day);
			notificationView.setTextViewText(R.id.tv_start_time,
					context.getString(R.string.dash));
			notificationView.setTextViewText(R.id.tv_balance,
					context.getString(R.string.dash));
			notificationView.setTextViewText(R.id.tv_offset,
					Util.convertPeriodToString(workingDayItem.getOffset(),
							totalValueFormat));
			notificationView
					.setViewVisibility(R.id.tv_time_counter, View.GONE);
		}

		// Closed here because all database reads are done before the notification is built.
		dataBase.close();

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent pendingIntent = null;
		// Tapping the notification opens MainActivity with MAIN_ACTION in a fresh task, clearing
		// any existing one.
		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.setAction(NotificationService.Constants.MAIN_ACTION);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// opens the main screen when the notification is tapped
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Request code 19 identifies this activity PendingIntent, and flags 0 or
			// FLAG_IMMUTABLE keep any existing one as it is.
			pendingIntent = PendingIntent.getActivity(
					context.getApplicationContext(), 19, notificationIntent,
					PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingIntent = PendingIntent.getActivity(
					context.getApplicationContext(), 19, notificationIntent,
					0);
		}

		Notification notification = null;
		// The check-in/out button sends CHECK_OUT_IN_ACTION to NotificationService. A service
		// PendingIntent is distinct from the activity one even though both use request code 19.
		Intent checkinOutIntent = new Intent(context, NotificationService.class);
		checkinOutIntent.setAction(NotificationService.Constants.CHECK_OUT_IN_ACTION);
		PendingIntent checkinOutPendingIntent;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkinOutPendingIntent = PendingIntent.getService(
					context.getApplicationContext(), 19, checkinOutIntent,
					PendingIntent.FLAG_IMMUTABLE);
		} else {
			checkinOutPendingIntent = PendingIntent.getService(
					context.getApplicationContext(), 19, checkinOutIntent,
					0);
		}

		notificationView.setOnClickPendingIntent(R.id.iv_checkin_out,
				checkinOutPendingIntent);

		// Before API 11 the notification is built with the legacy constructor and marked
		// non-clearable. Later levels use NotificationCompat with a channel id and the ongoing
		// flag.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			notification = new Notification(R.drawable.ic_stat_notification,
					"Ticker", System.currentTimeMillis());
			notification.contentView = notificationView;
			notification.contentIntent = pendingIntent;
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			// Posting under FOREGROUND_SERVICE replaces whatever notification already holds that
			// id instead of adding a second one.
			mNotificationManager.notify(
					NotificationService.FOREGROUND_SERVICE, notification);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			NotificationCompat.Builder builder1 = new NotificationCompat.Builder(
					context, "com.drarodex.app.normal_ticker.new1");
			builder1.setSmallIcon(R.drawable.ic_stat_notification)
					.setAutoCancel(false).setOngoing(true)
					.setContentIntent(pendingIntent)
					.setContent(notificationView).setTicker("Ticker");
			mNotificationManager.notify(
					NotificationService.FOREGROUND_SERVICE, builder1.build());
		}
	}

	/**
	 * Linear search returning the first activity with the given id, or null when none matches;
	 * callers skip or stop on null.
	 */
	private OvertimeActivity getActivity(int id,
			Vector<OvertimeActivity> activities) {
		for (int i = 0; i < activities.size(); i++) {
			if (activities.get(i).getId() == id) {
				return activities.get(i);
			}
		}
		return null;
	}

	/**
	 * Repeats the totalling from update, but with a float hourly rate, and writes the resulting
	 * balance into tv_balance. If any timed sheet lacks a start or end, the elapsed minutes of the
	 * open sheet are added before the text is formatted.
	 */
	protected void estimateIndicators(Vector<TimeSheet> timeSheets,
			Schedule schedule, Vector<OvertimeActivity> activities,
			RemoteViews notificationView, long DifferenceSeconds,
			PreferenceManager preferenceManager) {
		int total = 0;
		// Starts at 1 and drops to 0 as soon as a timed sheet has a negative start or end.
		int complete = 1;

		int offsetHourMins = schedule.getOffset();
		int hourSum = 0;
		WorkingDayItem workingDayItem = schedule.getWorkingDayItem();
		Condition condition1 = null;
		Condition condition2 = null;
		if (workingDayItem != null) {
			condition1 = workingDayItem.getCondition1();
			condition2 = workingDayItem.getCondition2();
		}

		for (int i = 0; i < timeSheets.size(); i++) {

			TimeSheet timesheet = timeSheets.get(i);
			OvertimeActivity activity = getActivity(timesheet.getActivityId(),
					activities);

			if (activity == null) {
				continue;
			}

			if (!activity.isEstimateMode()) {
				continue;
				// don't estimate if checkbox is unticked
			}
			float hourRate = activity.getHourlyRate();

			if (activity.isFlatMode()) {
				int expectedFlatTime = timesheet.getFlatTime();
			} else {

				// check whether time sheet fulfill criteria. Abort if not
				if (condition1 != null && condition2 != null) {
					if (condition1.getCondition() == Condition.WorkingDayConditionType.CONDITION_TIME) {
						long startTimeInSeconds = timesheet.getStartTime();
						long endTimeInSeconds = condition1.getConditionTime();
					} else if (condition2.getCondition() == Condition.WorkingDayConditionType.CONDITION_TIME) {
						long startTimeInSeconds = timesheet.getStartTime();
						long endTimeInSeconds = condition2.getConditionTime();
					}
				}
				if (timesheet.getStartTime() < 0 || timesheet.getEndTime() < 0) {
					complete = 0;
					continue;
				}

			}

			if (!activity.isEstimateMode()) {
			} else {
				if (activity.isFlatMode()) {
					if (activity.isOvertimeReduce()) {
						total -= timesheet.getFlatTime();
					} else {
						total += timesheet.getFlatTime();
					}
				} else {
					if (timesheet.getEndTime() < timesheet.getStartTime()) {
						// A compound assignment with the float rate narrows the sum back to int
						// and drops the fraction. Example: a total of 0 plus 25 minutes at 1.5
						// gives 37, not 37.5.
						total += ((24 * 60 - timesheet.getStartTime()) + timesheet
								.getEndTime()) * hourRate;
						long mistakerResultStart = timesheet.getStartTime();
						long workedTime = timesheet.getEndTime();

					} else {
						total += (timesheet.getEndTime() - timesheet
								.getStartTime()) * hourRate;
						long workedTime = timesheet.getEndTime()
								- timesheet.getStartTime();

					}
					if (timesheet.getBreakTime() > 0) {
						total -= timesheet.getBreakTime() * hourRate;

					}
					if (condition1 != null && condition2 != null) {
						double hoursForCondition = -1;
						hoursForCondition = TimeBonusCalculator.getInstance()
								.calculateBonus(condition1, condition2,
										timesheet.getStartTime(),
										timesheet.getEndTime(),
										timesheet.getBreakTime());
						// Adding the double bonus to the int hourSum truncates each sheet's bonus
						// separately.
						hourSum += hoursForCondition;
					}
				}
			}

		}
		if (condition1 != null && condition2 != null) {
			// As in update, the hour bonus is computed from the complete total and added,
			// truncated to int.
			int hourRowCondition = (int) (hourSum + HourBonusCalculator.getInstance()
					.calculateBonus(condition1, condition2, total));
			total = total + hourRowCondition;
		}

		// Only time style 2 is treated as military for the balance text.
		boolean isMilitary = preferenceManager.getTimeStyle() == 2;
		int totalValueFormat = preferenceManager.getTotalValueFormat();
		// Balance equals total minus offset, plus elapsed minutes when incomplete. Example: total
		// 300, offset 480 and DifferenceSeconds 3600 with an open sheet give 300 - 480 + 60 = -120
		// minutes.
		String text = Util.convertPeriodToString(total - offsetHourMins
				+ ((complete == 1) ? 0 : (DifferenceSeconds) / 60),
				isMilitary, totalValueFormat);
		notificationView.setTextViewText(R.id.tv_balance, text);

	}

	/**
	 * Formats seconds as zero-padded HH:MM:SS. Example: 3725 gives 01:02:05. Hours are not wrapped
	 * at 24, so 100 hours prints as three digits.
	 */
	public static String getTimeString(long totalSeconds) {
		String result = "";
		int hours = (int) (totalSeconds / (60 * 60));
		int min = (int) (totalSeconds % (60 * 60) / 60);
		int sec = (int) (totalSeconds % 60);
		result += hours > 9 ? hours : "0" + hours;
		result += ":";
		result += min > 9 ? min : "0" + min;
		result += ":";
		result += sec > 9 ? sec : "0" + sec;

		return result;
	}

	/**
	 * Changes the locale of the context's shared Resources configuration before reading the three
	 * label strings, so it affects later lookups through those Resources too. zh_CN and zh_TW map
	 * to the simplified and traditional Chinese locales, which carry a country. Any other stored
	 * code, and the system default, become a language-only Locale.
	 */
	private void setSetAppLanguage(RemoteViews notificationView,
			PreferenceManager preferenceManager, Context context) {

		if (!preferenceManager.getAppLanguage().equalsIgnoreCase("default")) {
			Resources res = context.getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			String mLang = preferenceManager.getAppLanguage();
			Locale myLocale = null;

			if (mLang.equals("zh_CN")) {
				myLocale = Locale.SIMPLIFIED_CHINESE;
			} else if (mLang.equals("zh_TW")) {
				myLocale = Locale.TRADITIONAL_CHINESE;
			} else {
				myLocale = new Locale(mLang);
			}
			conf.locale = myLocale;
			res.updateConfiguration(conf, dm);
		} else {
			Resources res = context.getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			String mLang = Locale.getDefault().getLanguage();
			Locale myLocale = null;
			myLocale = new Locale(mLang);
			conf.locale = myLocale;
			res.updateConfiguration(conf, dm);
		}

		// These labels are read after updateConfiguration so they come out in the chosen language.
		notificationView.setTextViewText(R.id.tv_offset_label, context
				.getResources().getString(R.string.offset));
		notificationView.setTextViewText(R.id.tv_start_time_label, context
				.getResources().getString(R.string.in_since));
		notificationView.setTextViewText(R.id.tv_balance_label, context
				.getResources().getString(R.string.balance));

	}

}
