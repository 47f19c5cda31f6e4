package app.receipt;

import android.app.Activity;
import android.view.View.OnClickListener;

import com.sg.norsalor.ui.settlement.ShowSettlementDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Joint settlement of several invoices: the total of their amounts, the amount-weighted average of
 * their dates and settlement periods, the due date that follows, and the days left until it
 * (negative when overdue).
 */
public class SettlementCalculator {
	private final int size;
	private final List<BigDecimal> amounts;
	private final List<Date> dates;
	private final List<Integer> periods;
	private BigDecimal total = BigDecimal.ZERO;
	private Date settlementDate;
	private Integer settlementPeriod;
	private Date date;
	private Long state;

	public SettlementCalculator(int size, List<BigDecimal> amounts, List<Date> dates, List<Integer> periods) {
		this.size = size;
		this.amounts = amounts;
		this.dates = dates;
		this.periods = periods;
	}

	public void calculate() {
		total = BigDecimal.ZERO;
		if (size == 0) {
			settlementDate = date = null;
			settlementPeriod = 0;
			state = null;
			return;
		}
		BigDecimal weight = BigDecimal.ZERO, dateSum = BigDecimal.ZERO, periodSum = BigDecimal.ZERO;
		for (int i = 0; i < size; i++) {
			BigDecimal amount = amounts.get(i) == null ? BigDecimal.ZERO : amounts.get(i);
			total = total.add(amount);
			// With a zero total every invoice counts once, so the result is the plain average.
			BigDecimal w = amount.signum() > 0 ? amount : BigDecimal.ZERO;
			weight = weight.add(w);
			dateSum = dateSum.add(w.multiply(BigDecimal.valueOf(dates.get(i) == null ? 0 : dates.get(i).getTime())));
			periodSum = periodSum.add(w.multiply(BigDecimal.valueOf(periods.get(i) == null ? 0 : periods.get(i))));
		}
		if (weight.signum() == 0) {
			weight = BigDecimal.valueOf(size);
			dateSum = BigDecimal.ZERO;
			periodSum = BigDecimal.ZERO;
			for (int i = 0; i < size; i++) {
				dateSum = dateSum.add(BigDecimal.valueOf(dates.get(i) == null ? 0 : dates.get(i).getTime()));
				periodSum = periodSum.add(BigDecimal.valueOf(periods.get(i) == null ? 0 : periods.get(i)));
			}
		}
		settlementDate = new Date(dateSum.divide(weight, 0, RoundingMode.HALF_UP).longValue());
		settlementPeriod = periodSum.divide(weight, 0, RoundingMode.HALF_UP).intValue();
		Calendar due = Calendar.getInstance();
		due.setTime(settlementDate);
		due.add(Calendar.DAY_OF_MONTH, settlementPeriod);
		date = due.getTime();
		state = TimeUnit.MILLISECONDS.toDays(date.getTime() - System.currentTimeMillis());
	}

	public void showDialog(Activity activity, OnClickListener cancelListener, OnClickListener confirmListener) {
		new ShowSettlementDialog(this, confirmListener, cancelListener).show(activity.getFragmentManager(), "settlement");
	}

	public BigDecimal getTotal() { return total; }
	public Date getSettlementDate() { return settlementDate; }
	public Integer getSettlementPeriod() { return settlementPeriod; }
	public Date getDate() { return date; }
	public Long getState() { return state; }
}
