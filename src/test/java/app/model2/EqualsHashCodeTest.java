package app.model2;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EqualsHashCodeTest {

	@Test
	public void summariesEqualButForTheServerKeyAreOneInASet() {
		Set<InvoiceSummary2> set = new HashSet<>();
		for (long key : new long[] {7, 8}) {
			InvoiceSummary2 summary = new InvoiceSummary2();
			summary.setName("1001");
			summary.setFirstId(key);
			set.add(summary);
		}
		assertEquals(1, set.size());
	}

	@Test
	public void unavailabilitiesEqualButForTheTitleAreOneInASet() {
		Set<Unavailability> set = new HashSet<>();
		for (String guid : new String[] {"a", "b"}) {
			Unavailability day = new Unavailability();
			day.setId(5L);
			day.setTitle(guid);
			set.add(day);
		}
		assertEquals(1, set.size());
	}

	@Test
	public void usersEqualButForThePasswordAreOneInASet() {
		Set<com.sg.norsalor.data.UserData> set = new HashSet<>();
		for (String password : new String[] {"secret", "other"}) {
			com.sg.norsalor.data.UserData user = new com.sg.norsalor.data.UserData();
			user.setId(11L);
			user.setPassword(password);
			set.add(user);
		}
		assertEquals(1, set.size());
	}
}
