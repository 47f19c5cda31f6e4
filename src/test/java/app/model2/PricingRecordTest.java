package app.model2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PricingRecordTest {

	@Test
	public void amountIsFeeTimesQuantityAndZeroWithoutFee() {
		PricingRecord price = new PricingRecord();
		price.setFactor("12500.5");
		price.computeAmount(4);
		assertEquals("50002", price.getAmount());

		price.setFactor(null);
		price.computeAmount(4);
		assertEquals("0", price.getAmount());
	}
}
