/*
 * Holds the choices for a recurring schedule together with the option lists they are picked from.
 * The constructor fills the option lists and sets the defaults. Separate time and day fields are
 * kept for each kind of repeat. Nothing here checks that a selected value is one of the listed
 * options.
 */
package com.valmeto.fas.audit;

import com.applimation.types.SchedulerRepeatType;
import com.applimation.types.WeekDays;

import java.util.ArrayList;
import java.util.List;

public class Recurrence {
	private List<WeekDays> days;
	private WeekDays selectedWeekDay;
	private WeekDays selectedWeekDayForMonth;
	private SchedulerRepeatType selectedRepeatType;
	private List<SchedulerRepeatType> repeatTypes;
	/**
	 * Week-of-month labels; selectedMonthlyWeek holds one of them as a plain string.
	 */
	private List<String> monthlyWeek;
	private String selectedMonthlyWeek;
	/**
	 * Three separate time strings. Setting one leaves the others unchanged, so switching the
	 * repeat type keeps earlier entries.
	 */
	private String selectedTime;
	private String selectedTimeForWeek;
	private String selectedTimeForMonth;
	
	
	public String getSelectedMonthlyWeek() {
		return selectedMonthlyWeek;
	}

	public void setSelectedMonthlyWeek(String selectedMonthlyWeek) {
		this.selectedMonthlyWeek = selectedMonthlyWeek;
	}

	public List<WeekDays> getDays() {
		return days;
	}

	public WeekDays getSelectedWeekDay() {
		return selectedWeekDay;
	}

	public SchedulerRepeatType getSelectedRepeatType() {
		return selectedRepeatType;
	}

	public List<SchedulerRepeatType> getRepeatTypes() {
		return repeatTypes;
	}

	public List<String> getMonthlyWeek() {
		return monthlyWeek;
	}

	public void setDays(List<WeekDays> days) {
		this.days = days;
	}

	public void setSelectedWeekDay(WeekDays selectedWeekDay) {
		this.selectedWeekDay = selectedWeekDay;
	}

	public void setSelectedRepeatType(SchedulerRepeatType selectedRepeatType) {
		this.selectedRepeatType = selectedRepeatType;
	}

	public void setRepeatTypes(List<SchedulerRepeatType> repeatTypes) {
		this.repeatTypes = repeatTypes;
	}

	public void setMonthlyWeek(List<String> monthlyWeek) {
		this.monthlyWeek = monthlyWeek;
	}

	public String getSelectedTime() {
		return selectedTime;
	}

	public void setSelectedTime(String selectedTime) {
		this.selectedTime = selectedTime;
	}

	public WeekDays getSelectedWeekDayForMonth() {
		return selectedWeekDayForMonth;
	}

	public String getSelectedTimeForWeek() {
		return selectedTimeForWeek;
	}

	public String getSelectedTimeForMonth() {
		return selectedTimeForMonth;
	}

	public void setSelectedWeekDayForMonth(WeekDays selectedWeekDayForMonth) {
		this.selectedWeekDayForMonth = selectedWeekDayForMonth;
	}

	public void setSelectedTimeForWeek(String selectedTimeForWeek) {
		this.selectedTimeForWeek = selectedTimeForWeek;
	}

	public void setSelectedTimeForMonth(String selectedTimeForMonth) {
		this.selectedTimeForMonth = selectedTimeForMonth;
	}

	/**
	 * The getters return these lists themselves, not copies, so a caller that changes one changes
	 * this object's options.
	 */
	public Recurrence(){
		days = new ArrayList<WeekDays>(7);
		days.add(WeekDays.SUNDAY);
		days.add(WeekDays.MONDAY);
		days.add(WeekDays.TUESDAY);
		days.add(WeekDays.WEDNESDAY);
		days.add(WeekDays.THURSDAY);
		days.add(WeekDays.FRIDAY);
		days.add(WeekDays.SATURDAY);
		
		// Weekly default is Sunday. The monthly weekday, the week-of-month choice and all three
		// times stay null until set.
		selectedWeekDay = WeekDays.SUNDAY;
		
		repeatTypes = new ArrayList<SchedulerRepeatType>(4);
		
		repeatTypes.add(SchedulerRepeatType.NONE);
		repeatTypes.add(SchedulerRepeatType.DAY);
		repeatTypes.add(SchedulerRepeatType.WEEK);
		repeatTypes.add(SchedulerRepeatType.MONTHLY_WEEK_OF_MONTH);
		
		// Default is no repetition, the first entry in repeatTypes.
		selectedRepeatType = SchedulerRepeatType.NONE;
		
		monthlyWeek = new ArrayList<String>(5);
		
		monthlyWeek.add("First");
		monthlyWeek.add("Second");
		monthlyWeek.add("Third");
		monthlyWeek.add("Fourth");
		// The fifth label is "Last" rather than "Fifth".
		monthlyWeek.add("Last");
	}
}
