package app.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.TextView;

import com.sg.norsalor.R;

import app.util.DateTimeUtils;
import testing.ProcessState;

@RunWith(RobolectricTestRunner.class)
public class SettlementCalculatorTest {

	private static final long DAY = TimeUnit.DAYS.toMillis(1);
	private static final Date DATE = new Date(1_700_000_000_000L);

	@Test
	public void jointSettlementWeighsDatesAndPeriodsByAmount() {
		SettlementCalculator settlement = new SettlementCalculator(2,
				Arrays.asList(new BigDecimal("1000"), new BigDecimal("3000")),
				Arrays.asList(DATE, new Date(DATE.getTime() + 4 * DAY)),
				Arrays.asList(10, 30));
		settlement.calculate();

		assertEquals(new BigDecimal("4000"), settlement.getTotal());
		// (0 x 1000 + 4 x 3000) / 4000 = day 3; (10 x 1000 + 30 x 3000) / 4000 = 25 days.
		assertEquals(new Date(DATE.getTime() + 3 * DAY), settlement.getSettlementDate());
		assertEquals(Integer.valueOf(25), settlement.getSettlementPeriod());
		assertEquals(28, Math.round((settlement.getDate().getTime() - DATE.getTime()) / (double) DAY));
		// 2023's due date has passed: the days left are negative.
		assertTrue(settlement.getState() < 0);
	}

	@Test
	public void invoicesWithNothingLeftToPayCountOnceEach() {
		SettlementCalculator settlement = new SettlementCalculator(2,
				Arrays.asList(BigDecimal.ZERO, new BigDecimal("-50")),
				Arrays.asList(DATE, new Date(DATE.getTime() + 2 * DAY)),
				Arrays.asList(10, 20));
		settlement.calculate();

		assertEquals(new BigDecimal("-50"), settlement.getTotal());
		assertEquals(new Date(DATE.getTime() + DAY), settlement.getSettlementDate());
		assertEquals(Integer.valueOf(15), settlement.getSettlementPeriod());
	}

	@Test
	public void theSettlementDialogShowsTheTotalAndDueDateAndOkConfirms() throws Exception {
		ProcessState.reset();
		SettlementCalculator settlement = new SettlementCalculator(1, Arrays.asList(new BigDecimal("2500")),
				Arrays.asList(DATE), Arrays.asList(10));
		settlement.calculate();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		boolean[] confirmed = {false};

		settlement.showDialog(activity, null, view -> confirmed[0] = true);
		shadowOf(Looper.getMainLooper()).idle();

		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("settlement");
		assertEquals("2500", ((TextView) dialog.getView().findViewById(R.id.totalTextView)).getText().toString());
		assertEquals(DateTimeUtils.formatDate(new Date(DATE.getTime() + 10 * DAY)),
				((TextView) dialog.getView().findViewById(R.id.dateTextView)).getText().toString());
		dialog.getView().findViewById(R.id.settlementOkBtn).performClick();
		assertTrue(confirmed[0]);
		assertFalse(dialog.getDialog().isShowing());
	}
}
