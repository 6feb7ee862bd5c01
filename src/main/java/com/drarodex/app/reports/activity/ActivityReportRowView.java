/*
 * Builds one horizontal row of fixed-size text cells for the activity report and fills it as a
 * column header, a time-sheet line, a daily total or a report footer. The constructor reads
 * time-style and total-format preferences, sizes every cell from the report text size and resolves
 * a currency symbol. getView or getHeaderView then attach the cells in a fixed column order,
 * skipping cells whose optionIndex flag is false and dropping offset and balance when the report
 * is filtered. bindDataToView and bindTimeSheetToView store minute totals in totalValue and
 * totalValue2, and each one displays the sum of both, so a row bound by both methods shows the
 * combined figure. Results also stay in public fields such as total, ownTotal, offset, balance and
 * monthString, where callers read them after binding.
 */
package com.drarodex.app.reports.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarodex.app.R;
import com.drarodex.app.model.Condition;
import com.drarodex.app.model.OvertimeActivity;
import com.drarodex.app.model.Schedule;
import com.drarodex.app.model.TimeSheet;
import com.drarodex.app.model.WorkingDayItem;
import com.drarodex.app.utils.HourBonusCalculator;
import com.drarodex.app.utils.PreferenceManager;
import com.drarodex.app.utils.TimeBonusCalculator;
import com.drarodex.app.utils.Util;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Manage the Activity Report row view. This class manage how to display each
 * row in the results.
 * 
 */
@SuppressWarnings(
    {
	"deprecation", "unused"
    })
class ActivityReportRowView {
    /** Map of each currency with its locale **/
    public static SortedMap<Currency, Locale> currencyLocaleMap;

    static {
	// Orders currencies by their ISO 4217 code. Currency does not implement Comparable, so the
	// TreeMap needs this comparator.
	currencyLocaleMap = new TreeMap<Currency, Locale>(new Comparator<Currency>() {
	    @Override
	    public int compare(Currency c1, Currency c2) {
		return c1.getCurrencyCode().compareTo(c2.getCurrencyCode());
	    }
	});
	// Tries every installed locale. When several locales share a currency, put replaces the
	// earlier entry, so the last locale seen wins. Locales for which Currency.getInstance fails
	// are skipped because the exception is swallowed.
	for (Locale locale : Locale.getAvailableLocales()) {
	    try {
		Currency currency = Currency.getInstance(locale);
		currencyLocaleMap.put(currency, locale);
	    } catch (Exception e) {
	    }
	}
    }

    // Minutes computed by bindDataToView for this row, including the bonus when it is added to the
    // balance; bindTimeSheetToView adds it to its own figure.
    public int totalValue = 0;
    // Minutes computed by bindTimeSheetToView; bindDataToView adds it to totalValue, so binding
    // order decides which call shows the combined total.
    public int totalValue2 = 0;
    // Own-account counterparts of totalValue and totalValue2, summed into ownTotal in the same
    // way.
    public int ownTotalValue = 0;
    public int ownTotalValue2 = 0;
    // Schedule offset captured by bindDataToView; it is used for offset and balance only when
    // isHeader is true.
    public float currentOffset = 0;
    public boolean isHeader = false;

    // Single container reused by getView and getHeaderView, which both empty it before adding
    // cells.
    private LinearLayout layout = null;
    public TextView dayLabel;
    public TextView dateLabel;
    public TextView activityLabel;
    public TextView startLabel;
    public TextView endLabel;
    public TextView breakLabel;
    public TextView totalLabel;
    public TextView hourlyMultiplierlabel;
    public TextView offsetLabel;
    public TextView balanceLabel;
    public TextView commentsLabel;
    public TextView amountLabel;
    public TextView ownAccountLabel;

    // These cells show plain integer minute counts, while their siblings show formatted periods.
    public TextView breakMinLabel;
    public TextView totalMinLabel;
    public TextView offsetMinLabel;
    public TextView balanceMinLabel;
    // Cell size in pixels, derived in the constructor from the report text size and shared by
    // every cell that getTv creates.
    private int width = 0;
    private int height = 0;
    // When true, the offset and balance columns are neither added to the layout nor filled by the
    // footer binders.
    private boolean filtered = false;

    // Text forms of the row's date or label, kept for callers; the binders overwrite them with
    // dates or with header and total strings.
    public String monthString = "";
    public String dayString = "";
    public String longDateString = "";
    public String dateString = "";
    // Numeric results of the last binding, in minutes, kept for callers that aggregate rows.
    public int total = 0;
    public int breakTime = 0;
    public int ownTotal = 0;
    public int offset = 0;
    public int balance = 0;
    public TextView bonusLabel;
    public TextView applyBonusLabel;
    public TextView condition1Label;
    public TextView condition1FactorLabel;
    public TextView condition1FromLabel;
    public TextView condition2Label;
    public TextView condition2FactorLabel;
    public TextView condition2FromLabel;
    /**
     * Set when a flat-mode activity has been bound to this row
     */
    public boolean setTimeForFlatHours;

    // Derived from the time-style preference; isDecimal takes precedence over is24HourMode
    // wherever clock times are formatted.
    private boolean is24HourMode = false;
    private boolean isDecimal = false;
    private int totalValueFormat;
    // Fallback symbol, kept when the system locale yields no currency.
    private String currencySymbol = "€";
    private Context context;
    // Column options
    // 0: StartTime
    // 1: EndTime
    // 2: Break
    // 3: Multiplier
    // 4: Condition 1
    // 5: Condition 1 From
    // 6: Condition 1 Factor
    // 7: Condition 2
    // 8: Condition 2 From
    // 9: Condition 2 Factor
    // 10: Bonus to Apply
    // 11: Should Apply Bonus
    // 12: Own Account
    // 13: Amount
    // 14: Break Min
    // 15: Total Min
    // 16: Balance Min
    // 17: Offset Min
    // 18: Comments
    boolean optionIndex[];

    // Full weekday name, formatted in GMT so the schedule timestamp maps to its calendar day.
    private SimpleDateFormat sdf;
    // Activities searched by id in getActivity to resolve each time sheet's activity.
    private Vector<OvertimeActivity> activities;

    // Reads preferences and builds all cells once. optionSelectedIndex is stored by reference and
    // later indexed 0 through 18, so it needs at least 19 entries.
    @SuppressWarnings("deprecation")
    public ActivityReportRowView(final Context context, Vector<OvertimeActivity> activities, boolean filtered, boolean[] optionSelectedIndex,
	    int widthActivities, int widthComments) {
	PreferenceManager prefs = PreferenceManager.getInstance(context);
	sdf = new SimpleDateFormat("EEEE", context.getResources().getConfiguration().locale);
	sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	optionIndex = optionSelectedIndex;
	// Time style 0 gives 12-hour clock times, and any other value gives 24-hour times. Style 2
	// additionally switches to decimal formatting, which overrides both.
	is24HourMode = (prefs.getTimeStyle() != 0) ? true : false;
	isDecimal = (prefs.getTimeStyle() == 2) ? true : false;
	totalValueFormat = prefs.getTotalValueFormat();
	this.activities = activities;
	this.context = context;
	this.filtered = filtered;
	layout = new LinearLayout(context);

	// Scales 90dp by the ratio of report text size to 10dp. The ratio is an integer quotient, so
	// fractions drop: a 30px text size with 10dp = 15px gives 2, so width = 2 × 90dp.
	width = Util.convertDpToPixel(90, context)
		* (context.getResources().getDimensionPixelSize(R.dimen.report_text_size) / Util.convertDpToPixel(10, context));
	height = Util.convertDpToPixel(40, context)
		* (context.getResources().getDimensionPixelSize(R.dimen.report_text_size) / Util.convertDpToPixel(10, context));
	// Compound assignment casts back to int and truncates, for example 180 × 0.85 = 153 on
	// portrait-only devices and 180 × 1.1 = 198 otherwise.
	if (context.getResources().getBoolean(R.bool.portrait_only)) {
	    width *= 0.85;
	} else {
	    width *= 1.1;
	}

	// The cells are created here because getTv reads width and height, which must already be set.
	dayLabel = getTv();
	dateLabel = getTv();
	// The date cell is 10% wider than the others, and the activity and comment cells take the
	// widths the caller passed in.
	dateLabel.setWidth((int) (width * 1.1));
	activityLabel = getTv();
	activityLabel.setWidth(widthActivities);
	totalLabel = getTv();
	hourlyMultiplierlabel = getTv();
	ownAccountLabel = getTv();
	startLabel = getTv();
	endLabel = getTv();
	breakLabel = getTv();
	offsetLabel = getTv();
	balanceLabel = getTv();
	breakMinLabel = getTv();
	totalMinLabel = getTv();
	balanceMinLabel = getTv();
	offsetMinLabel = getTv();
	bonusLabel = getTv();
	applyBonusLabel = getTv();
	condition1Label = getTv();
	condition1FactorLabel = getTv();
	condition1FromLabel = getTv();
	condition2Label = getTv();
	condition2FactorLabel = getTv();
	condition2FromLabel = getTv();

	breakMinLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	totalMinLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	balanceMinLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	offsetMinLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

	balanceLabel.setGravity(Gravity.RIGHT);

	commentsLabel = getTv();
	commentsLabel.setWidth(widthComments);
	amountLabel = getTv();

	condition1Label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	condition1FromLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	condition1FactorLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	condition2Label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	condition2FromLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	condition2FactorLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

	startLabel.setGravity(Gravity.RIGHT);
	endLabel.setGravity(Gravity.RIGHT);
	breakLabel.setGravity(Gravity.RIGHT);
	hourlyMultiplierlabel.setGravity(Gravity.RIGHT);
	totalLabel.setGravity(Gravity.RIGHT);
	bonusLabel.setGravity(Gravity.RIGHT);
	applyBonusLabel.setGravity(Gravity.RIGHT);
	ownAccountLabel.setGravity(Gravity.RIGHT);
	offsetLabel.setGravity(Gravity.RIGHT);
	balanceLabel.setGravity(Gravity.RIGHT);
	amountLabel.setGravity(Gravity.RIGHT);
	commentsLabel.setGravity(Gravity.LEFT);
	// The 20dp left padding separates the left-aligned comment text from the right-aligned column
	// before it.
	commentsLabel.setPadding(Util.convertDpToPixel(20, context), 0, 0, 0);

	// Wrap-content in both directions lets the row grow to the sum of its fixed-width cells.
	layout.setLayoutParams(new ViewGroup.LayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
		android.view.ViewGroup.LayoutParams.WRAP_CONTENT)));
	layout.setOrientation(LinearLayout.HORIZONTAL);

	try {
	    // Uses the system locale, not the app's resource locale, to choose the currency, and
	    // renders its symbol as the locale stored in currencyLocaleMap shows it. getInstance
	    // throws IllegalArgumentException for a locale without a supported country, and then the
	    // default symbol stays.
	    Currency currency = Currency.getInstance(Resources.getSystem().getConfiguration().locale);
	    if (currency != null) {
		currencySymbol = currency.getSymbol(currencyLocaleMap.get(currency));
	    }
	} catch (IllegalArgumentException e) {
	    e.printStackTrace();
	}
    }

    // Attaches cells for a data row. Day, date, activity and total always appear. Optional columns
    // follow the optionIndex order, with offset and balance placed after total unless filtered.
    // The layout is emptied first because the same cell views are re-added on every call.
    public LinearLayout getView() {
	layout.removeAllViews();
	layout.addView(dayLabel);
	layout.addView(dateLabel);
	layout.addView(activityLabel);
	if (optionIndex[0]) {
	    layout.addView(startLabel);
	}
	if (optionIndex[1]) {
	    layout.addView(endLabel);
	}
	if (optionIndex[2]) {
	    layout.addView(breakLabel);
	}
	if (optionIndex[3]) {
	    layout.addView(hourlyMultiplierlabel);
	}
	if (optionIndex[4]) {
	    layout.addView(condition1Label);
	}
	if (optionIndex[5]) {
	    layout.addView(condition1FromLabel);
	}
	if (optionIndex[6]) {
	    layout.addView(condition1FactorLabel);
	}
	if (optionIndex[7]) {
	    layout.addView(condition2Label);
	}
	if (optionIndex[8]) {
	    layout.addView(condition2FromLabel);
	}
	if (optionIndex[9]) {
	    layout.addView(condition2FactorLabel);
	}
	if (optionIndex[10]) {
	    layout.addView(bonusLabel);
	}
	if (optionIndex[11]) {
	    layout.addView(applyBonusLabel);
	}
	if (optionIndex[12]) {
	    layout.addView(ownAccountLabel);
	}
	layout.addView(totalLabel);
	if (!filtered) {
	    layout.addView(offsetLabel);
	    layout.addView(balanceLabel);
	}
	if (optionIndex[13]) {
	    layout.addView(amountLabel);
	}
	if (optionIndex[14]) {
	    layout.addView(breakMinLabel);
	}
	if (optionIndex[15]) {
	    layout.addView(totalMinLabel);
	}
	if (optionIndex[16]) {
	    layout.addView(balanceMinLabel);
	}
	if (optionIndex[17]) {
	    layout.addView(offsetMinLabel);
	}
	if (optionIndex[18]) {
	    layout.addView(commentsLabel);
	}
	return layout;
    }

    // Same column order as getView, so header cells line up with data cells. The only difference
    // is a 5px right padding on the amount cell.
    public LinearLayout getHeaderView() {
	layout.removeAllViews();
	layout.addView(dayLabel);
	layout.addView(dateLabel);
	layout.addView(activityLabel);
	if (optionIndex[0]) {
	    layout.addView(startLabel);
	}
	if (optionIndex[1]) {
	    layout.addView(endLabel);
	}
	if (optionIndex[2]) {
	    layout.addView(breakLabel);
	}
	if (optionIndex[3]) {
	    layout.addView(hourlyMultiplierlabel);
	}
	if (optionIndex[4]) {
	    layout.addView(condition1Label);
	}
	if (optionIndex[5]) {
	    layout.addView(condition1FromLabel);
	}
	if (optionIndex[6]) {
	    layout.addView(condition1FactorLabel);
	}
	if (optionIndex[7]) {
	    layout.addView(condition2Label);
	}
	if (optionIndex[8]) {
	    layout.addView(condition2FromLabel);
	}
	if (optionIndex[9]) {
	    layout.addView(condition2FactorLabel);
	}
	if (optionIndex[10]) {
	    layout.addView(bonusLabel);
	}
	if (optionIndex[11]) {
	    layout.addView(applyBonusLabel);
	}
	if (optionIndex[12]) {
	    layout.addView(ownAccountLabel);
	}
	layout.addView(totalLabel);
	if (!filtered) {
	    layout.addView(offsetLabel);
	    layout.addView(balanceLabel);
	}
	if (optionIndex[13]) {
	    amountLabel.setPadding(0, 0, 5, 0);
	    layout.addView(amountLabel);
	}
	if (optionIndex[14]) {
	    layout.addView(breakMinLabel);
	}
	if (optionIndex[15]) {
	    layout.addView(totalMinLabel);
	}
	if (optionIndex[16]) {
	    layout.addView(balanceMinLabel);
	}
	if (optionIndex[17]) {
	    layout.addView(offsetMinLabel);
	}
	if (optionIndex[18]) {
	    layout.addView(commentsLabel);
	}
	return layout;
    }

    // Turns every cell into a multi-line label with localized column titles; pair it with
    // getHeaderView. dayString receives the month header text, and dateString and longDateString
    // receive the balance date header.
    public void bindDataForHeaderView() {
	dayLabel.setSingleLine(false);
	dateLabel.setSingleLine(false);
	activityLabel.setSingleLine(false);
	hourlyMultiplierlabel.setSingleLine(false);
	totalLabel.setSingleLine(false);
	ownAccountLabel.setSingleLine(false);
	startLabel.setSingleLine(false);
	endLabel.setSingleLine(false);
	breakLabel.setSingleLine(false);
	offsetLabel.setSingleLine(false);
	balanceLabel.setSingleLine(false);
	commentsLabel.setSingleLine(false);
	amountLabel.setSingleLine(false);
	bonusLabel.setSingleLine(false);
	applyBonusLabel.setSingleLine(false);
	breakMinLabel.setSingleLine(false);
	totalMinLabel.setSingleLine(false);
	balanceMinLabel.setSingleLine(false);
	offsetMinLabel.setSingleLine(false);
	condition1Label.setSingleLine(false);
	condition1FromLabel.setSingleLine(false);
	condition1FactorLabel.setSingleLine(false);
	condition2Label.setSingleLine(false);
	condition2FromLabel.setSingleLine(false);
	condition2FactorLabel.setSingleLine(false);

	dayLabel.setText(context.getString(R.string.ACTIVITY_REPORT_HEADER_DATE));
	dateLabel.setText("");
	activityLabel.setText(context.getString(R.string.ACTIVITY_REPORT_HEADER_ACTIVITY));
	hourlyMultiplierlabel.setText(context.getString(R.string.MULTIPLIER_REPORT_TITLE));
	totalLabel.setText(context.getString(R.string.ACTIVITY_REPORT_HEADER_TOTAL));
	ownAccountLabel.setText(R.string.ACTIVITY_REPORT_HEADER_OWN_ACCOUNT);
	startLabel.setText(context.getString(R.string.ACTIVITY_REPORT_HEADER_START));
	endLabel.setText(context.getString(R.string.ACTIVITY_REPORT_HEADER_END));
	breakLabel.setText(R.string.ACTIVITY_REPORT_HEADER_BREAK);
	offsetLabel.setText(context.getString(R.string.ACTIVITY_REPORT_HEADER_OFFSET));
	balanceLabel.setText(context.getString(R.string.ACTIVITY_REPORT_HEADER_BALANCE));
	commentsLabel.setText(context.getString(R.string.ACTIVITY_REPORT_HEADER_COMMENTS));
	amountLabel.setText(context.getString(R.string.ACTIVITY_REPORT_HEADER_AMOUNT));
	bonusLabel.setText(R.string.ACTIVITY_REPORT_HEADER_BONUS);
	applyBonusLabel.setText(R.string.Apply_Bonus);
	breakMinLabel.setText(R.string.ACTIVITY_REPORT_HEADER_BREAK_MIN);
	totalMinLabel.setText(R.string.ACTIVITY_REPORT_HEADER_TOTAL_MIN);
	balanceMinLabel.setText(R.string.ACTIVITY_REPORT_HEADER_BALANCE_MIN);
	offsetMinLabel.setText(R.string.ACTIVITY_REPORT_HEADER_OFFSET_MIN);
	condition1Label.setText(R.string.condition_1);
	condition1FromLabel.setText(R.string.from);
	condition1FactorLabel.setText(R.string.factor);
	condition2Label.setText(R.string.condition_2);
	condition2FromLabel.setText(R.string.from);
	condition2FactorLabel.setText(R.string.factor);

	monthString = context.getString(R.string.ACTIVITY_REPORT_HEADER_MONTH);
	dayString = context.getString(R.string.ACTIVITY_REPORT_HEADER_MONTH);
	dateString = context.getString(R.string.ACTIVITY_BALANCE_HEADER_DATE);
	longDateString = context.getString(R.string.ACTIVITY_BALANCE_HEADER_DATE);

    }

    // Overrides the preference-derived clock style for later bindings. Decimal mode still wins
    // where it is checked, but condition times ignore decimal mode and use only this flag.
    public void set24HourMode(boolean attr) {
	is24HourMode = attr;
    }

    // Creates one single-line cell of the shared width and height. The text size is applied in raw
    // pixels so it matches the dimension used to compute the width.
    private TextView getTv() {
	TextView tv = new TextView(context);

	tv.setHeight(height);
	tv.setWidth(width);
	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.report_text_size));

	tv.setSingleLine(true);
	return tv;
    }

    @SuppressWarnings("static-access")
    public void bindDataToView(Schedule schedule, TimeSheet ts, boolean bonusApplied, WorkingDayItem dayItem) {
	currentOffset = schedule.getOffset();
	OvertimeActivity act = getActivity(ts);
	// All date strings come from the same scheduleDate timestamp, and the Calendar is pinned to
	// GMT so month, year and day agree with the GMT formatters.
	dateString = Util.getDateShortFormat().format(new Date(schedule.getScheduleDate()));
	Calendar mycal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	mycal.setTime(new Date(schedule.getScheduleDate()));
	// The month name uses the default locale, while the weekday formatters use the resource
	// configuration locale.
	monthString = new DateFormatSymbols(Locale.getDefault()).getMonths()[mycal.get(Calendar.MONTH)] + ", " + mycal.get(Calendar.YEAR);
	dayString = sdf.format(new Date(schedule.getScheduleDate()));

	SimpleDateFormat dayDf = new SimpleDateFormat("EEE", context.getResources().getConfiguration().locale);
	dayDf.setTimeZone(TimeZone.getTimeZone("GMT"));
	SimpleDateFormat monthDf = new SimpleDateFormat("MMM", context.getResources().getConfiguration().locale);
	monthDf.setTimeZone(TimeZone.getTimeZone("GMT"));
	// Yields text like "Mon, Mar 4", built from the abbreviated weekday, abbreviated month and GMT
	// day of month.
	longDateString = dayDf.format(new Date(schedule.getScheduleDate())) + ", " + monthDf.format(new Date(schedule.getScheduleDate())) + " "
		+ mycal.get(Calendar.DAY_OF_MONTH);
	dayLabel.setText(dayString);
	dateLabel.setText(dateString);
	activityLabel.setText(act.getTitle());
	commentsLabel.setText(ts.getComments());
	// Zeroes both total cells first so they still read zero if the method returns early for a time
	// sheet with missing times.
	ownAccountLabel.setText(Util.convertPeriodToString(0, isDecimal, totalValueFormat));
	totalLabel.setText(Util.convertPeriodToString(0, isDecimal, totalValueFormat));
	totalMinLabel.setText("0");

	Condition firstCond = null;
	Condition secondCond = null;

	// Conditions come only from dayItem. Without a day item, both condition groups show dashes and
	// no bonus is computed.
	if (dayItem != null) {
	    firstCond = dayItem.getCondition1();
	    secondCond = dayItem.getCondition2();

	}
	setConditionText(condition1Label, condition1FromLabel, condition1FactorLabel, firstCond);
	setConditionText(condition2Label, condition2FromLabel, condition2FactorLabel, secondCond);

	// In flat mode the start cell shows a flat marker and the end cell shows the flat duration,
	// negated when the activity reduces overtime, for example 90 minutes shown as −90.
	if (act.isFlatMode()) {
	    setTimeForFlatHours = true;
	    startLabel.setText(context.getString(R.string.FLAT_STRING));
	    if (act.isOvertimeReduce()) {
		endLabel.setText(Util.convertPeriodToString(ts.getFlatTime() * -1, isDecimal, totalValueFormat));
	    } else {
		endLabel.setText(Util.convertPeriodToString(ts.getFlatTime(), isDecimal, totalValueFormat));
	    }
	} else {
	    String timeStr = "";
	    // Decimal formatting takes precedence, and otherwise the 24-hour or 12-hour clock form is
	    // used. The same cascade repeats for the end time.
	    if (isDecimal) {
		timeStr = Util.getTimeStringInDecimal(ts.getStartTime());
	    } else {
		if (is24HourMode) {
		    timeStr = Util.getTimeString(ts.getStartTime());
		} else {
		    timeStr = Util.getTimeStringIn12HourFormat(ts.getStartTime());
		}
	    }
	    startLabel.setText(timeStr);
	    if (isDecimal) {
		timeStr = Util.getTimeStringInDecimal(ts.getEndTime());
	    } else {
		if (is24HourMode) {
		    timeStr = Util.getTimeString(ts.getEndTime());
		} else {
		    timeStr = Util.getTimeStringIn12HourFormat(ts.getEndTime());
		}
	    }
	    endLabel.setText(timeStr);
	    // Break values are shown only for activities that deduct breaks. Otherwise the break cells
	    // keep whatever text they held before.
	    if (act.isBreakFlatHours()) {
		breakTime = ts.getBreakTime();
		timeStr = Util.convertPeriodToString(breakTime, isDecimal, totalValueFormat);
		breakLabel.setText(timeStr);
		breakMinLabel.setText(breakTime + "");
	    }
	    // The apply-bonus flag is shown here only for non-flat activities; it is written again
	    // further down for any activity when a bonus is applied.
	    if (dayItem != null && bonusApplied) {
		if (dayItem.shouldAddToBalance()) {
		    applyBonusLabel.setText(R.string.YES);
		} else {
		    applyBonusLabel.setText(R.string.NO);
		}
	    }

	    hourlyMultiplierlabel.setText(Util.formatHourlyRate(act.getHourlyRate()));
	}
	// The amount is formatted with the default locale and two decimals after the currency symbol,
	// for example a symbol followed by 12.50.
	if (act.isShowAmount()) {
	    amountLabel.setText(String.format("%s%.02f", currencySymbol, ts.getAmount()));
	}

	if (act.isFlatMode()) {
	    ts.getFlatTime();
	} else {
	    // A negative start or end time marks an incomplete entry. It sets total to 0, shows zero
	    // in the cell for the activity's account, and returns before totals, bonus, offset and
	    // balance are computed.
	    if (ts.getStartTime() < 0 || ts.getEndTime() < 0) {
		total = 0;
		if (act.isOwnAccount()) {
		    ownAccountLabel.setText(Util.convertPeriodToString(0, isDecimal, totalValueFormat));
		} else {
		    totalLabel.setText(Util.convertPeriodToString(0, isDecimal, totalValueFormat));
		    totalMinLabel.setText("" + 0);
		}
		return;
	    }
	}

	int totalVal = 0;
	int tempOwnTotalVal = 0;
	int tempTotal = 0;
	int bonus = 0;
	// Only estimate mode fills totalVal and tempTotal. Outside estimate mode, only own-account
	// activities get a value, stored in tempOwnTotalVal, so a non-own-account activity yields a
	// zero total.
	if (act.isEstimateMode()) {
	    if (act.isFlatMode()) {
		if (act.isOvertimeReduce()) {
		    totalVal = (int) (ts.getFlatTime() * -1 * act.getHourlyRate());
		    tempTotal = ts.getFlatTime() * -1;
		} else {
		    totalVal = (int) (ts.getFlatTime() * act.getHourlyRate());
		    tempTotal = ts.getFlatTime();
		}
	    } else {
		// An end time earlier than the start time means the shift crosses midnight. For example,
		// start 1320 (22:00) and end 120 (02:00) give 1440 − 1320 + 120 = 240 minutes. At a rate
		// of 1.5, totalVal becomes 360.
		if (ts.getEndTime() < ts.getStartTime()) {
		    totalVal = (int) ((24 * 60 - ts.getStartTime() + ts.getEndTime()) * act.getHourlyRate());
		    tempTotal = (24 * 60 - ts.getStartTime() + ts.getEndTime());
		} else {
		    totalVal = (int) ((ts.getEndTime() - ts.getStartTime()) * act.getHourlyRate());
		    tempTotal = ts.getEndTime() - ts.getStartTime();
		}
		// Continuing the example, a 30-minute break gives totalVal = 360 − 45 = 315 and tempTotal
		// = 210. The product is truncated to int at each step.
		if ((ts.getBreakTime() > 0) && act.isBreakFlatHours()) {
		    totalVal = (int) (totalVal - ts.getBreakTime() * act.getHourlyRate());
		    tempTotal = tempTotal - ts.getBreakTime();
		}

		// The time-based bonus is computed only for non-flat estimate rows and only when both
		// conditions exist. It receives the raw start, end and break times, not the rated minutes.
		if ((firstCond != null) && (secondCond != null)) {
		    bonus += TimeBonusCalculator
			    .getInstance()
			    .calculateBonus(firstCond, secondCond, ts.getStartTime(), ts.getEndTime(), ts.getBreakTime());
		}
	    }
	} else {
	    // Own-account minutes are computed in float and truncated to int, the same way as
	    // totalVal.
	    if (act.isOwnAccount()) {
		if (act.isFlatMode()) {
		    float temp = 0;
		    if (act.isOvertimeReduce()) {
			temp = (int) (ts.getFlatTime() * -1 * act.getHourlyRate());
		    } else {
			temp = (int) (ts.getFlatTime() * act.getHourlyRate());
		    }
		    tempOwnTotalVal = (int) temp;
		} else {
		    float temp = 0;
		    if (ts.getEndTime() < ts.getStartTime()) {
			temp = (24 * 60 - ts.getStartTime() + ts.getEndTime()) * act.getHourlyRate();
		    } else {
			temp = (ts.getEndTime() - ts.getStartTime()) * act.getHourlyRate();
		    }
		    tempOwnTotalVal = (int) temp;
		    if ((ts.getBreakTime() > 0) && act.isBreakFlatHours()) {
			tempOwnTotalVal = (int) (tempOwnTotalVal - ts.getBreakTime() * act.getHourlyRate());
		    }
		}
	    }
	}
	// The hour-based bonus uses tempTotal, the unrated worked minutes. tempTotal stays 0 outside
	// estimate mode, so in that case the calculator receives zero minutes.
	if ((firstCond != null) && (secondCond != null)) {
	    bonus += HourBonusCalculator.getInstance().calculateBonus(firstCond, secondCond, tempTotal);
	}

	// The bonus cell is filled whenever a bonus is applied, but the bonus counts toward totalValue
	// only when the day item says to add it to the balance.
	if (bonusApplied) {

	    // If the bonus should be added to the balance
	    if (dayItem != null && dayItem.shouldAddToBalance()) {
		totalValue = totalVal + bonus;
	    } else {
		totalValue = totalVal;
	    }

	    bonusLabel.setText(Util.convertPeriodToString(bonus, isDecimal, totalValueFormat));
	    if (dayItem != null && bonusApplied) {
		if (dayItem.shouldAddToBalance()) {
		    applyBonusLabel.setText(R.string.YES);
		} else {
		    applyBonusLabel.setText(R.string.NO);
		}
	    }
	} else {
	    totalValue = totalVal;
	}

	// Adds whatever bindTimeSheetToView last stored in totalValue2, so calling that method earlier
	// for another sheet folds its minutes into this row.
	total = totalValue + totalValue2;

	// Own-account activities write only the own-account cell. The total cells keep the zeros set
	// above.
	if (act.isOwnAccount()) {
	    ownTotalValue = tempOwnTotalVal;
	    ownTotal = ownTotalValue + ownTotalValue2;
	    ownAccountLabel.setText(Util.convertPeriodToString(ownTotal, isDecimal, totalValueFormat));
	} else {
	    totalLabel.setText(Util.convertPeriodToString(totalValue + totalValue2, isDecimal, totalValueFormat));
	    totalMinLabel.setText(totalValue + totalValue2 + "");

	}

	// Balance is totalValue minus the truncated offset, so totalValue2 is excluded. For example,
	// totalValue 480 and offset 450.7 give offset 450 and balance 30.
	if (isHeader) {
	    offset = (int) currentOffset;
	    offsetLabel.setText(Util.convertPeriodToString((int) currentOffset, isDecimal, totalValueFormat));
	    offsetMinLabel.setText((int) currentOffset + "");
	    balance = totalValue - (int) currentOffset;
	    balanceLabel.setText(Util.convertPeriodToString(totalValue - (int) currentOffset, isDecimal, totalValueFormat));
	    balanceMinLabel.setText(balance + "");
	}

    }

    // Binds an additional time sheet onto the same row without dates, bonus or balance. Its
    // minutes go to totalValue2 and ownTotalValue2 and are shown summed with the values already in
    // totalValue and ownTotalValue.
    public void bindTimeSheetToView(TimeSheet ts, WorkingDayItem dayItem) {
	// The day and date cells show a literal pair of quote marks, not empty text.
	dayLabel.setText("\"\"");
	dateLabel.setText("\"\"");
	OvertimeActivity act = getActivity(ts);
	activityLabel.setText(act.getTitle());
	commentsLabel.setText(ts.getComments());

	// Same activity lookup rule as bindDataToView: the time sheet's activity must be present in
	// activities.
	if (act.isFlatMode()) {
	    setTimeForFlatHours = true;
	}
	if (act.isShowAmount()) {
	    amountLabel.setText(String.format("%s%.02f", currencySymbol, ts.getAmount()));
	}

	Condition firstCond = null;
	Condition secondCond = null;

	if (dayItem != null) {
	    firstCond = dayItem.getCondition1();
	    secondCond = dayItem.getCondition2();
	}

	setConditionText(condition1Label, condition1FromLabel, condition1FactorLabel, firstCond);
	setConditionText(condition2Label, condition2FromLabel, condition2FactorLabel, secondCond);

	if (act.isFlatMode()) {
	    startLabel.setText(context.getString(R.string.FLAT_STRING));
	    if (act.isOvertimeReduce()) {
		endLabel.setText(Util.convertPeriodToString(ts.getFlatTime() * -1, isDecimal, totalValueFormat));
	    } else {
		endLabel.setText(Util.convertPeriodToString(ts.getFlatTime(), isDecimal, totalValueFormat));
	    }
	} else {
	    String timeStr = "";
	    if (isDecimal) {
		timeStr = Util.getTimeStringInDecimal(ts.getStartTime());
	    } else {
		if (is24HourMode) {
		    timeStr = Util.getTimeString(ts.getStartTime());
		} else {
		    timeStr = Util.getTimeStringIn12HourFormat(ts.getStartTime());
		}
	    }
	    startLabel.setText(timeStr);
	    if (isDecimal) {
		timeStr = Util.getTimeStringInDecimal(ts.getEndTime());
	    } else {
		if (is24HourMode) {
		    timeStr = Util.getTimeString(ts.getEndTime());
		} else {
		    timeStr = Util.getTimeStringIn12HourFormat(ts.getEndTime());
		}
	    }
	    endLabel.setText(timeStr);
	    if (act.isBreakFlatHours()) {
		breakTime = ts.getBreakTime();
		timeStr = Util.convertPeriodToString(breakTime, isDecimal, totalValueFormat);
		breakLabel.setText(timeStr);
		breakMinLabel.setText(breakTime + "");
	    }
	    hourlyMultiplierlabel.setText(Util.formatHourlyRate(act.getHourlyRate()));
	}
	if (act.isFlatMode()) {
	    ts.getFlatTime();
	} else {
	    // Missing times set total to 0 and return before totalValue2 is assigned, so a previous
	    // value of totalValue2 stays in place for later bindDataToView calls.
	    if (ts.getStartTime() < 0 || ts.getEndTime() < 0) {
		total = 0;
		totalLabel.setText(Util.convertPeriodToString(0, isDecimal, totalValueFormat));
		totalMinLabel.setText("" + 0);
		return;
	    }
	}
	int totalVal = 0;
	int tempOwnTotalVal = 0;
	// Same minute arithmetic as bindDataToView, but with no bonus calculation and no tempTotal
	// tracking.
	if (act.isEstimateMode()) {

	    if (act.isFlatMode()) {
		if (act.isOvertimeReduce()) {
		    totalVal = (int) (ts.getFlatTime() * -1 * act.getHourlyRate());
		} else {
		    totalVal = (int) (ts.getFlatTime() * act.getHourlyRate());
		}
	    } else {
		if (ts.getEndTime() < ts.getStartTime()) {
		    totalVal = (int) ((24 * 60 - ts.getStartTime() + ts.getEndTime()) * act.getHourlyRate());
		} else {
		    totalVal = (int) ((ts.getEndTime() - ts.getStartTime()) * act.getHourlyRate());
		}
		if ((ts.getBreakTime() > 0) && act.isBreakFlatHours()) {
		    totalVal = (int) (totalVal - ts.getBreakTime() * act.getHourlyRate());
		}
	    }
	} else {
	    if (act.isOwnAccount()) {
		if (act.isFlatMode()) {
		    float temp = 0;
		    if (act.isOvertimeReduce()) {
			temp = (int) (ts.getFlatTime() * -1 * act.getHourlyRate());
		    } else {
			temp = (int) (ts.getFlatTime() * act.getHourlyRate());
		    }
		    tempOwnTotalVal = (int) temp;
		} else {
		    float temp = 0;
		    if (ts.getEndTime() < ts.getStartTime()) {
			temp = (24 * 60 - ts.getStartTime() + ts.getEndTime()) * act.getHourlyRate();
		    } else {
			temp = (ts.getEndTime() - ts.getStartTime()) * act.getHourlyRate();
		    }
		    tempOwnTotalVal = (int) temp;
		    if ((ts.getBreakTime() > 0) && act.isBreakFlatHours()) {
			tempOwnTotalVal = (int) (tempOwnTotalVal - ts.getBreakTime() * act.getHourlyRate());
		    }
		}
	    }
	}
	// Overwrites rather than accumulates, so only the latest sheet bound here contributes to later
	// sums.
	totalValue2 = totalVal;
	ownTotalValue2 = tempOwnTotalVal;

	// Both cells are zeroed so that only the cell for the activity's account shows a value.
	ownAccountLabel.setText(Util.convertPeriodToString(0, isDecimal, totalValueFormat));
	totalLabel.setText(Util.convertPeriodToString(0, isDecimal, totalValueFormat));
	totalMinLabel.setText("0");

	if (act.isOwnAccount()) {
	    ownTotal = ownTotalValue2 + ownTotalValue;
	    ownAccountLabel.setText(Util.convertPeriodToString(ownTotal, isDecimal, totalValueFormat));
	} else {
	    total = totalValue2 + totalValue;
	    totalLabel.setText(Util.convertPeriodToString(total, isDecimal, totalValueFormat));
	    totalMinLabel.setText(total + "");
	}

    }

    // Fills a daily-total row from precomputed sums. Balance is totalMinutes minus the schedule
    // offset, for example 500 − 480 = 20 minutes.
    public void bindTotalToView(Schedule schedule, int totalMinutes, int ownTotalMinutes, float totalAmount, int bonus, WorkingDayItem dayItem) {

	// Widens the day cell to fit the daily-total label and narrows the end cell by the same 0.3 ×
	// width, so the row width stays unchanged.
	dayLabel.setWidth((int) (width * 1.3));
	endLabel.setWidth((int) (width * 0.7));

	dayLabel.setText(R.string.ACTIVITY_REPORT_DAILY_TOTAL);
	monthString = context.getString(R.string.ACTIVITY_REPORT_DAILY_TOTAL);
	longDateString = context.getString(R.string.ACTIVITY_REPORT_DAILY_TOTAL);
	total = totalMinutes;
	totalLabel.setText(Util.convertPeriodToString(totalMinutes, isDecimal, totalValueFormat));
	totalMinLabel.setText(totalMinutes + "");
	ownTotal = ownTotalMinutes;
	ownAccountLabel.setText(Util.convertPeriodToString(ownTotalMinutes, isDecimal, totalValueFormat));
	offset = schedule.getOffset();
	offsetLabel.setText(Util.convertPeriodToString(schedule.getOffset(), isDecimal, totalValueFormat));
	offsetMinLabel.setText(schedule.getOffset() + "");
	balance = totalMinutes - schedule.getOffset();
	balanceLabel.setText(Util.convertPeriodToString(totalMinutes - schedule.getOffset(), isDecimal, totalValueFormat));
	balanceMinLabel.setText(balance + "");
	// The amount is always shown here, even for activities that hide amounts on their own rows.
	amountLabel.setText(String.format("%s%.02f", currencySymbol, totalAmount));
	bonusLabel.setText(Util.convertPeriodToString(bonus, isDecimal, totalValueFormat));
	// Without a day item, the apply-bonus cell keeps its previous text.
	if (dayItem != null) {
	    if (dayItem.shouldAddToBalance()) {
		applyBonusLabel.setText(R.string.YES);
	    } else {
		applyBonusLabel.setText(R.string.NO);
	    }
	}
    }

    // Fills the report's bold grand-total footer with the sums passed in. The break cells are
    // blanked, and offset and balance are filled only for unfiltered reports.
    public void bindFooterToViewwithHours(int totalMinutes, int ownTotalMinutes, int totalOffset, int totalBalance, float totalAmount,
	    int breakTimeTotal, int bonus) {

	amountLabel.setTypeface(null, Typeface.BOLD);
	dateLabel.setTypeface(null, Typeface.BOLD);
	dayLabel.setTypeface(null, Typeface.BOLD);
	totalLabel.setTypeface(null, Typeface.BOLD);
	ownAccountLabel.setTypeface(null, Typeface.BOLD);
	offsetLabel.setTypeface(null, Typeface.BOLD);
	offsetMinLabel.setTypeface(null, Typeface.BOLD);
	balanceLabel.setTypeface(null, Typeface.BOLD);
	breakLabel.setTypeface(null, Typeface.BOLD);
	breakMinLabel.setTypeface(null, Typeface.BOLD);
	totalMinLabel.setTypeface(null, Typeface.BOLD);
	balanceMinLabel.setTypeface(null, Typeface.BOLD);
	bonusLabel.setTypeface(null, Typeface.BOLD);

	// The day cell and the text fields read by callers all receive the total label instead of a
	// date.
	dayLabel.setText(R.string.BALANCE_REPORT_HEADER_TOTAL);
	monthString = context.getString(R.string.BALANCE_REPORT_HEADER_TOTAL);
	longDateString = context.getString(R.string.BALANCE_REPORT_HEADER_TOTAL);
	total = totalMinutes;
	totalLabel.setText(Util.convertPeriodToString(totalMinutes, isDecimal, totalValueFormat));
	totalMinLabel.setText(totalMinutes + "");
	ownTotal = ownTotalMinutes;
	ownAccountLabel.setText(Util.convertPeriodToString(ownTotalMinutes, isDecimal, totalValueFormat));
	amountLabel.setText(String.format("%s%.02f", currencySymbol, totalAmount));
	breakLabel.setText("");
	breakMinLabel.setText("");
	bonusLabel.setText(Util.convertPeriodToString(bonus, isDecimal, totalValueFormat));
	if (!filtered) {
	    offset = totalOffset;

	    offsetLabel.setText(Util.convertPeriodToString(totalOffset, isDecimal, totalValueFormat));
	    offsetMinLabel.setText(totalOffset + "");
	    balanceLabel.setText(Util.convertPeriodToString(totalBalance, isDecimal, totalValueFormat));
	    balanceMinLabel.setText(totalBalance + "");

	}

    }

    // Fills a footer whose period cells show per-day averages with two decimals, while the minute
    // cells keep the raw sums.
    public void bindFooterInTotalDays(int totalMinutes, int ownTotalMinutes, int totalOffset, int totalBalance, float totalAmount,
	    int bonus, int totalDays) {
	amountLabel.setTypeface(null, Typeface.BOLD);
	dateLabel.setTypeface(null, Typeface.BOLD);
	dayLabel.setTypeface(null, Typeface.BOLD);
	totalLabel.setTypeface(null, Typeface.BOLD);
	ownAccountLabel.setTypeface(null, Typeface.BOLD);
	offsetLabel.setTypeface(null, Typeface.BOLD);
	offsetMinLabel.setTypeface(null, Typeface.BOLD);
	balanceLabel.setTypeface(null, Typeface.BOLD);
	breakLabel.setTypeface(null, Typeface.BOLD);
	breakMinLabel.setTypeface(null, Typeface.BOLD);
	totalMinLabel.setTypeface(null, Typeface.BOLD);
	balanceMinLabel.setTypeface(null, Typeface.BOLD);

	dayLabel.setText(R.string.totalInDays);
	monthString = context.getString(R.string.totalInDays);
	longDateString = context.getString(R.string.totalInDays);
	// Divides in float, so totalMinutes 960 over totalDays 2 shows "480.00". A totalDays of 0
	// gives Infinity or NaN instead of an exception.
	float ratio = ((float) totalDays);
	float totalOffsetF = ((float) totalOffset);
	float balanceF = ((float) totalBalance);
	float totalF = ((float) totalMinutes);
	float ownF = ((float) ownTotalMinutes);
	totalOffsetF /= ratio;
	balanceF /= ratio;
	totalF /= ratio;
	ownF /= ratio;

	// The averages are formatted as plain decimal numbers in the default locale, not passed
	// through convertPeriodToString, so the total-format preference does not apply here.
	totalLabel.setText(String.format("%.02f", totalF));
	float bonusF = ((float) bonus);
	bonusF /= ratio;
	bonusLabel.setText(String.format("%.02f", bonusF));
	totalMinLabel.setText(totalMinutes + "");
	ownTotal = ownTotalMinutes;
	ownAccountLabel.setText(String.format("%.02f", ownF));
	// The amount is blanked because no per-day amount is produced.
	amountLabel.setText("");
	if (!filtered) {
	    offset = totalOffset;

	    offsetLabel.setText(String.format("%.02f", totalOffsetF));
	    offsetMinLabel.setText(totalOffset + "");
	    balanceLabel.setText(String.format("%.02f", balanceF));
	    balanceMinLabel.setText(totalBalance + "");

	}
    }

    // Linear search that returns the first activity whose id equals the time sheet's activity id,
    // or null when none matches.
    private OvertimeActivity getActivity(TimeSheet item) {
	for (int i = 0; i < activities.size(); i++) {
	    if (activities.get(i).getId() == item.getActivityId()) {
		return activities.get(i);
	    }
	}
	return null;
    }

    // Fills one condition's three cells. A null condition or an unrecognized type shows dashes in
    // all three cells.
    private void setConditionText(TextView conditionLabel, TextView fromLabel, TextView factorLabel, Condition cond) {

	if (cond == null) {
	    conditionLabel.setText(R.string.dash);
	    fromLabel.setText(R.string.dash);
	    factorLabel.setText(R.string.dash);
	} else {
	    // A time condition shows its start time as a clock time in 24-hour or 12-hour form.
	    // Decimal mode is not consulted.
	    if (cond.getCondition() == Condition.WorkingDayConditionType.CONDITION_TIME) {
		conditionLabel.setText(R.string.time);
		factorLabel.setText(Util.formatHourlyRate(cond.getConditionFactor()));
		if (is24HourMode) {
		    fromLabel.setText(Util.getTimeString(cond.getConditionTime()));
		} else {
		    fromLabel.setText(Util.getTimeStringIn12HourFormat(cond.getConditionTime()));
		}
	    } else if (cond.getCondition() == Condition.WorkingDayConditionType.CONDITION_HOUR) {
		// An hour condition shows its threshold as a period through the two-argument formatter,
		// which takes no decimal flag.
		conditionLabel.setText(R.string.default_hours);
		fromLabel.setText(Util.convertPeriodToString(cond.getConditionHour(), totalValueFormat));
		factorLabel.setText(Util.formatHourlyRate(cond.getConditionFactor()));
	    } else {
		conditionLabel.setText(R.string.dash);
		fromLabel.setText(R.string.dash);
		factorLabel.setText(R.string.dash);
	    }
	}
    }
}
