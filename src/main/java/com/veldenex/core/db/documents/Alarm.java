/*
 * Stores one alarm document and works out how many minutes remain until it next fires. The time,
 * date, repeat flag, repeat type and days list are plain fields with getters and setters. The
 * version field picks how they are read: version 0 treats days as Monday-based weekdays, while
 * version 1 uses the stored date for one-time alarms and the repeat type otherwise. Callers pass
 * one MinDistance through updateMinDistance of each alarm, and a call lowers its minutes only when
 * this alarm comes sooner, so the holder ends up naming the nearest alarm. Parcel writing and
 * reading follow one shared field order.
 */
package com.veldenex.core.db.documents;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import app.util.ObjectUtils;
import com.veldenex.core.db.BVDocument;
import com.veldenex.core.db.DB;
import com.veldenex.core.db.documents.inlined.Resource;
import com.google.firebase.firestore.Exclude;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Alarm extends BVDocument
{
	public final static transient int VERSION = 1;

	/**
	 * Stored property names, one for each persisted field below.
	 */
	public static final String FIELD_VERSION = "version";
	public static final String FIELD_IS_ACTIVE = "isActive";
	public static final String FIELD_MINUTE = "minute";
	public static final String FIELD_HOUR = "hour";
	public static final String FIELD_DAY = "day";
	public static final String FIELD_MONTH = "month";
	public static final String FIELD_YEAR = "year";
	public static final String FIELD_IS_REPEATING = "isRepeating";
	public static final String FIELD_REPEAT_TYPE = "repeatType";
	public static final String FIELD_DAYS = "days";
	public static final String FIELD_RESOURCE = "resource";

	/**
	 * How a repeating version 1 alarm recurs; it is only read when isRepeating is true.
	 */
	public enum RepeatType
	{
		DAILY, // Ignore days[] array here
		WEEKLY,
		MONTHLY // days[] contains days of the month no matter the month.
	}

	protected int version;
	protected boolean isActive;
	protected int minute, hour; // Time of the day.
	/**
	 * month is one-based (1 to 12): the constructor adds 1 to Calendar.MONTH, and every use
	 * subtracts 1 before handing it to Calendar.
	 */
	protected int day, month, year; // Version 1: The date
	protected boolean isRepeating; // Will it repeat or happen once
	protected RepeatType repeatType = RepeatType.WEEKLY; // Version 1: how to repeat
	/**
	 * Version 0 holds weekdays 0 to 6 with Monday as 0. Version 1 WEEKLY holds 1 to 7 with Monday
	 * as 1. Version 1 MONTHLY holds days of the month, clamped to each month's length.
	 */
	protected List<Integer> days = new ArrayList<>(); // Version 0: Has the days the timer needs to be active. Version 1: see usage.
	protected Resource resource;

	// Used to calculate with minutes offsets.
	public static class MinDistance
	{
		/**
		 * Starts at Long.MAX_VALUE, so the first candidate from any alarm always wins. Later
		 * candidates replace it only when strictly smaller, so on a tie the alarm seen first is
		 * kept.
		 */
		public long minutes = Long.MAX_VALUE; // Distance in minutes
		public int version0_alarmDay; // Day of the selected alarm (0 where the day does not apply).
		public Alarm alarm; // The alarm that last updated the distance.
	}

	/**
	 * Builds a calendar for the given moment with a zero-based month and pulls an overflowing day
	 * back to the month's last day. Calendar.set rolls day 31 of a 30-day month into the next
	 * month; the month check catches that, and DAY_OF_MONTH 0 then lands on day 30 of the month
	 * asked for. The month is first normalised to 0..11, so a month of 12, which Calendar carries
	 * into January of the next year, is compared against 0. Seconds and milliseconds keep the
	 * current time's values.
	 */
	@Exclude
	static Calendar getCalendarMonthClamp(int year, int month, int day, int hour, int minute)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day, hour, minute);
		if(calendar.get(Calendar.MONTH) != ((month % 12) + 12) % 12) calendar.set(Calendar.DAY_OF_MONTH, 0); // Day overflowed into the next month: day 0 is the last day of the requested month

		return calendar;
	}

	/**
	 * Maps Calendar's Sunday-first constants to a Monday-first index, Monday 0 through Sunday 6.
	 * The final return 0 is reached only if DAY_OF_WEEK holds none of the seven constants.
	 */
	@Exclude
	public static int getDayOfTheWeek(Calendar calendar)
	{
		switch(calendar.get(Calendar.DAY_OF_WEEK))
		{
		case Calendar.SUNDAY:
			return 6;
		case Calendar.MONDAY:
			return 0;
		case Calendar.TUESDAY:
			return 1;
		case Calendar.WEDNESDAY:
			return 2;
		case Calendar.THURSDAY:
			return 3;
		case Calendar.FRIDAY:
			return 4;
		case Calendar.SATURDAY:
			return 5;
		}

		return 0;
	}

	public Alarm()
	{

	}

	/**
	 * Creates a version 1 alarm stamped with the current date and time, with the month stored
	 * one-based.
	 */
	public Alarm(String alarmDocumentId, Resource resourceRef)
	{
		this.setDocumentId(DB.makeAlarmId(alarmDocumentId));
		this.version = 1;
		this.resource = resourceRef;

		year = Calendar.getInstance().get(Calendar.YEAR);
		month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		minute = Calendar.getInstance().get(Calendar.MINUTE);
	}

	public void addDay(int day)
	{
		days.add(day);
	}

	/**
	 * Equal only when the parent document's fields and every alarm field match; days and resource
	 * are compared null-safely. hashCode hashes the same set, which keeps the two consistent.
	 */
	@Override
	public boolean equals(Object other)
	{
		if(this == other) return true;
		if((other instanceof Alarm) == false) return false;
		if(super.equals(other) == false) return false;

		Alarm lhs = (Alarm)other;
		if(version != lhs.version) return false;
		if(isActive != lhs.isActive) return false;
		if(minute != lhs.minute) return false;
		if(hour != lhs.hour) return false;
		if(day != lhs.day) return false;
		if(month != lhs.month) return false;
		if(year != lhs.year) return false;
		if(isRepeating != lhs.isRepeating) return false;
		if(repeatType != lhs.repeatType) return false;
		if(ObjectUtils.equalsNullSafe(days, lhs.days) == false) return false;
		if(ObjectUtils.equalsNullSafe(resource, lhs.resource) == false) return false;

		return true;
	}

	public int getDay()
	{
		return day;
	}

	public final List<Integer> getDays()
	{
		return days;
	}

	public int getHour()
	{
		return hour;
	}

	public boolean getIsActive()
	{
		return isActive;
	}

	public boolean getIsRepeating()
	{
		return isRepeating;
	}

	public int getMinute()
	{
		return minute;
	}

	public int getMonth()
	{
		return month;
	}

	public RepeatType getRepeatType()
	{
		return repeatType;
	}

	public Resource getResource()
	{
		return resource;
	}

	public int getVersion()
	{
		return version;
	}

	public int getYear()
	{
		return year;
	}

	@Override
	public int hashCode()
	{
		return ObjectUtils.hashAll(super.hashCode(), version, isActive, minute, hour, day, month, year, isRepeating, repeatType, days, resource);
	}

	/**
	 * The Integer cast selects List.remove(Object), which removes the first entry equal to day;
	 * without the cast the int would be taken as an index. If day is absent, nothing changes.
	 */
	public void removeDay(int day)
	{
		days.remove((Integer)day);
	}

	public void setDay(int day)
	{
		this.day = day;
	}

	public void setDays(List<Integer> days)
	{
		this.days = days;
	}

	public void setHour(int hour)
	{
		this.hour = hour;
	}

	public void setIsActive(boolean isActive)
	{
		this.isActive = isActive;
	}

	public void setIsRepeating(boolean repeating)
	{
		isRepeating = repeating;
	}

	public void setMinute(int minute)
	{
		this.minute = minute;
	}

	public void setMonth(int month)
	{
		this.month = month;
	}

	public void setRepeatType(RepeatType repeatType)
	{
		this.repeatType = repeatType;
	}

	public void setResource(Resource resource)
	{
		this.resource = resource;
	}

	public void setVersion(int version)
	{
		this.version = version;
	}

	public void setYear(int year)
	{
		this.year = year;
	}

	/**
	 * Repeating alarms print the repeat type and the raw days, for example "v:1 WEEKLY 1 3".
	 * One-time alarms print the stored date, converted back to a zero-based month, clamped and
	 * formatted in the default locale.
	 */
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder();

		result.append("v:");
		result.append(version);

		if(isRepeating)
		{
			result.append(" ");
			result.append(repeatType.toString());

			for(Integer day : days)
			{
				result.append(" ");
				result.append(day);
			}
		}
		else
		{
			Calendar calendar = getCalendarMonthClamp(year, month - 1, day, hour, minute);
			DateFormat dateFormat = new SimpleDateFormat("E, MMMM dd, y hh:mm a", Locale.getDefault());

			result.append(" ");
			result.append(dateFormat.format(calendar.getTime()));
		}

		return result.toString();
	}

	// calendar: the current time.
	// minDistance: receives
	//		- the distance in minutes to the soonest alarm,
	//		- the alarm day associated to the selected alarm,
	//		- the selected alarm.
	public void updateMinDistance(Calendar calendar, MinDistance minDistance)
	{
		// A version other than 0 or 1 leaves minDistance untouched.
		switch(version)
		{
		case 0:
		{
			updateMinDistanceVersion0(calendar, minDistance);
			break;
		}
		case 1:
		{
			updateMinDistanceVersion1(calendar, minDistance);
			break;
		}
		}
	}

	/**
	 * The field order here must match the Parcel constructor exactly; a null repeatType is written
	 * as -1.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		super.writeToParcel(parcel, flags);

		parcel.writeInt(version);
		parcel.writeByte((byte)(isActive ? 1 : 0));
		parcel.writeInt(minute);
		parcel.writeInt(hour);
		parcel.writeInt(day);
		parcel.writeInt(month);
		parcel.writeInt(year);
		parcel.writeByte((byte)(isRepeating ? 1 : 0));
		parcel.writeInt(repeatType == null ? -1 : repeatType.ordinal());
		parcel.writeList(days);
		parcel.writeParcelable(resource, flags);
	}

	public static final Parcelable.Creator<Alarm> CREATOR = new Creator<Alarm>()
	{
		@Override
		public Alarm createFromParcel(Parcel parcel)
		{
			return new Alarm(parcel);
		}

		@Override
		public Alarm[] newArray(int size)
		{
			return new Alarm[size];
		}
	};

	/**
	 * Reads fields in writeToParcel's order. A -1 ordinal restores a null repeatType, and days is
	 * always rebuilt as a new list.
	 */
	protected Alarm(Parcel parcel)
	{
		super(parcel);

		version = parcel.readInt();
		isActive = parcel.readByte() != 0;
		minute = parcel.readInt();
		hour = parcel.readInt();
		day = parcel.readInt();
		month = parcel.readInt();
		year = parcel.readInt();
		isRepeating = parcel.readByte() != 0;
		int ordinal = parcel.readInt();
		repeatType = ordinal == -1 ? null : Alarm.RepeatType.values()[ordinal];
		parcel.readList(days = new ArrayList<Integer>(), Integer.class.getClassLoader());
		resource = parcel.readParcelable(Resource.class.getClassLoader());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	////////////////////////////// Privates

	private void updateMinDistanceVersion0(Calendar calendar, MinDistance minDistance)
	{
		// For each listed weekday, the distance comes from the day, hour and minute differences
		// and is pushed forward a week when it is not in the future. Example: now Wednesday (2) at
		// 10:00 and alarm day 0 at 09:00 gives -2·1440 - 60 = -2940; adding 10080 gives 7140
		// minutes until Monday 09:00.
		int weekDay = getDayOfTheWeek(calendar);
		int hourOfTheDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minuteOfTheDay = calendar.get(Calendar.MINUTE);

		for(Integer day : days)
		{
			long dayDelta = day - weekDay;
			long hourDelta = hour - hourOfTheDay;
			long minuteDelta = minute - minuteOfTheDay;

			long totalMinutesDistance = (dayDelta * 24 * 60) + (hourDelta * 60) + minuteDelta;
			if(isRepeating)
			{
				if(totalMinutesDistance <= 0) totalMinutesDistance += 7 * 24 * 60; // Already happened, add whatever offset to get to next week
			}
			else
			{
				if(totalMinutesDistance == 0) continue; // A one-time alarm at the current minute is skipped.
				if(totalMinutesDistance < 0) totalMinutesDistance += 7 * 24 * 60; // Already happened, add whatever offset to get to next week
			}

			if(totalMinutesDistance < minDistance.minutes)
			{
				minDistance.alarm = this;
				minDistance.minutes = totalMinutesDistance;
				minDistance.version0_alarmDay = day;
			}
		}
	}

	private void updateMinDistanceVersion1(Calendar calendar, MinDistance minDistance)
	{
		// One-time version 1 alarms compare absolute times truncated to whole minutes, using the
		// stored month minus 1. Once that minute is reached, the alarm adds no candidate.
		if(isRepeating == false)
		{
			Calendar calendarAlarm = Calendar.getInstance();
			calendarAlarm.set(year, month - 1, day, hour, minute);

			long totalMinutesDistance = (calendarAlarm.getTimeInMillis() / DateUtils.MINUTE_IN_MILLIS) - (calendar.getTimeInMillis() / DateUtils.MINUTE_IN_MILLIS);

			if(totalMinutesDistance <= 0) return; // Non repeating alarm occurs only at future times

			if(totalMinutesDistance < minDistance.minutes)
			{
				minDistance.minutes = totalMinutesDistance;
				minDistance.version0_alarmDay = 0; // Keep code versions compatible.
				minDistance.alarm = this;
			}
		}
		else
		{
			// A repeating alarm needs a non-null repeatType, because switching on null throws
			// NullPointerException.
			switch(repeatType)
			{
			case DAILY:
			{
				// Uses today's date at the alarm's hour and minute; if that moment has passed, the
				// next one is a day later. Example: now 18:30 with an alarm at 07:15 gives -675,
				// plus 1440 = 765 minutes.
				long yearToday = calendar.get(Calendar.YEAR);
				long monthToday = calendar.get(Calendar.MONTH);
				long dayToday = calendar.get(Calendar.DATE);
				long hourToday = hour;
				long minuteToday = minute;

				Calendar clampedCalendar = Alarm.getCalendarMonthClamp((int)yearToday, (int)monthToday, (int)dayToday, (int)hourToday, (int)minuteToday);
				long totalMinutesDistance = (clampedCalendar.getTimeInMillis() / DateUtils.MINUTE_IN_MILLIS) - (calendar.getTimeInMillis() / DateUtils.MINUTE_IN_MILLIS);

				if(totalMinutesDistance <= 0) totalMinutesDistance += 24 * 60; // Already happened, add whatever offset to get to the next day

				if(totalMinutesDistance < minDistance.minutes)
				{
					minDistance.minutes = totalMinutesDistance;
					minDistance.version0_alarmDay = 0; // Keep code versions compatible.
					minDistance.alarm = this;
				}
				break;
			}
			case WEEKLY:
			{
				// Weekly days here are one based, unlike version 0, hence the minus one.
				int weekDay = getDayOfTheWeek(calendar); // has values from 0 to 6 . 0 is monday
				int hourOfTheDay = calendar.get(Calendar.HOUR_OF_DAY);
				int minuteOfTheDay = calendar.get(Calendar.MINUTE);

				for(Integer day : days)
				{
					// Example: day 1 (Monday) at 08:00 with now Wednesday (weekDay 2) at 08:00
					// gives dayDelta -2 and a total of -2880; adding 10080 gives 7200 minutes,
					// five days.
					long dayDelta = day - 1 - weekDay;
					long hourDelta = hour - hourOfTheDay;
					long minuteDelta = minute - minuteOfTheDay;

					long totalMinutesDistance = (dayDelta * 24 * 60) + (hourDelta * 60) + minuteDelta;
					if(totalMinutesDistance <= 0) totalMinutesDistance += 7 * 24 * 60; // Already happened, add whatever offset to get to next week

					if(totalMinutesDistance < minDistance.minutes)
					{
						minDistance.alarm = this;
						minDistance.minutes = totalMinutesDistance;
						minDistance.version0_alarmDay = day;
					}
				}
				break;
			}
			case MONTHLY:
			{
				// Each listed day is tried in the current month, clamped so that day 31 in a
				// 30-day month fires on day 30. If that moment has passed, the same day in the
				// next month is used, and Calendar's lenient set carries month 12 into January of
				// the next year.
				long yearToday = calendar.get(Calendar.YEAR);
				long monthToday = calendar.get(Calendar.MONTH);
				long currentMonth = monthToday;

				for(Integer day : days)
				{
					Calendar clampedCalendar = Alarm.getCalendarMonthClamp((int)yearToday, (int)monthToday, day, hour, minute);
					long totalMinutesDistance = (clampedCalendar.getTimeInMillis() / DateUtils.MINUTE_IN_MILLIS) - (calendar.getTimeInMillis() / DateUtils.MINUTE_IN_MILLIS);

					if(totalMinutesDistance <= 0) // Wrong time. We already passed this alarm day.
					{
						// Try the same day next month.
						currentMonth = monthToday + 1;

						clampedCalendar = Alarm.getCalendarMonthClamp((int)yearToday, (int)currentMonth, day, hour, minute);
						totalMinutesDistance = (clampedCalendar.getTimeInMillis() / DateUtils.MINUTE_IN_MILLIS) - (calendar.getTimeInMillis() / DateUtils.MINUTE_IN_MILLIS);
					}

					// Keep whichever alarm is sooner.
					if(totalMinutesDistance < minDistance.minutes)
					{
						minDistance.minutes = totalMinutesDistance;
						minDistance.version0_alarmDay = 0; // Keep code versions compatible.
						minDistance.alarm = this;
					}
				}
				break;
			}
			}
		}
	}
}
