/*
 * Tests SQLInjection.updateUserStatus against the database named by the db.connection property,
 * feeding typed input through a replaced System.in. Each test counts the bytes left unread in that
 * stream to show how many lines the calls consumed.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.BeforeClass;
import org.junit.Test;

public class SQLInjectionTest {
	/**
	 * Runs once before all tests to build the schema from the classpath script and insert user 1,
	 * which every test targets.
	 */
	@BeforeClass
	public static void createUser() throws Exception {
		try (Connection con = DriverManager.getConnection(PropertyManager.getProperty("db.connection"))) {
			con.createStatement().execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
			con.createStatement().execute("INSERT INTO db_user VALUES (1, 'alice', '2bb80d537b1da3e38bd30361aa855686bde0eacd7162fef6a25fe97bf527a25b')");
		}
	}

	private static ByteArrayInputStream typed(String line) {
		ByteArrayInputStream in = new ByteArrayInputStream(line.getBytes());
		System.setIn(in);
		return in;
	}

	@Test
	public void rightPasswordIsAccepted() throws Exception {
		ByteArrayInputStream in = typed("secret\nsecret\n");
		new SQLInjection().updateUserStatus(1, 90, 10);
		new SQLInjection().updateUserStatus(1, 90, 10);
		// Zero bytes left means both calls read their line.
		assertEquals(0, in.available());
	}

	@Test(expected = SecurityException.class)
	public void wrongPasswordIsRefused() throws Exception {
		typed("wrong\n");
		new SQLInjection().updateUserStatus(1, 90, 10);
	}

	@Test
	public void gatedCallsDoNotAskForPassword() throws Exception {
		ByteArrayInputStream in = typed("secret\n");
		new SQLInjection().updateUserStatus(1, 30, 10);
		new SQLInjection().updateUserStatus(1, 60, 50);
		new SQLInjection().updateUserStatus(1, 90, 30);
		new SQLInjection().updateUserStatus(1, 120, -10);
		// "secret\n" is 7 bytes, so 7 left means none of the four calls read input.
		assertEquals(7, in.available());
	}
}
