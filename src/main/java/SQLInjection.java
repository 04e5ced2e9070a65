/*
 * Runs a database-backed credential check guarded by two numeric inputs. updateUserStatus rejects
 * averages under 50 or non-positive inputs. When the first input exceeds 60, it stores a scaled
 * value in the nested Data holder. Only when the second input is also at most 20 does it look up
 * the username by id, prompt for a password on standard input, and match both against db_user
 * using a SHA-256 hex hash. Each query opens its own connection from the db.connection setting and
 * closes it before returning.
 */
import com.microsoft.sqlserver.jdbc.SQLServerDriver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class SQLInjection {
	
	private Object data = new Data();
	class Data {
		private double value = 0.0;
		private String key = null;
		public void setValue(String key, double d) {
			this.key = key;
			this.value = d;
		}
		public double getValue(String key) {
			return value;
		}
	}
	
	public void updateUserStatus(int userUUID, 
									int parmsX, int parmsY) throws SQLException {
		// Integer division truncates: 61 and 40 give 50 and continue, while 61 and 38 give 49 and
		// return.
		int statistics = (parmsX + parmsY)/2;
		if (statistics < 50 || parmsX <= 0 || parmsY <= 0) {
			return;
		}
		if (parmsX > 60) {			
			((Data)data).setValue("keyOne", parmsX * 0.2);
			// Example: 90 and 10 average 50, store 18.0 and reach the check, while 70 and 20
			// average 45 and stop earlier.
			if (parmsY <= 20) {
				// Arguments are evaluated left to right, so the username query runs before the
				// password prompt.
				doPrivilegedAction(getUserName(userUUID), getPasswd(userUUID));
			}
		}
	}
	
	private char[] getPasswd(int userUUID) {
		System.out.print("Password: ");
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		try {
			// Stops at a newline or the end of input, and the newline itself is dropped.
			for (int b; (b = System.in.read()) >= 0 && b != '\n';) {
				line.write(b);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return line.toString(StandardCharsets.UTF_8).toCharArray();
	}

	/**
	* Creates a connection to the database
	* @return a database connection
	* @throws SQLException
	*/
	private Connection getConnection() throws SQLException {
		DriverManager.registerDriver(new SQLServerDriver());
		String dbConnection = PropertyManager.getProperty("db.connection");
		Connection con = DriverManager.getConnection(dbConnection);
		return con;
	}
	
	private String getUserName(int id) throws SQLException {
		Connection connection = getConnection();
		try {
			PreparedStatement stmt = connection.prepareStatement("SELECT username FROM db_user WHERE id = ?");
			stmt.setInt(1, id);
			ResultSet rs = stmt.executeQuery();
			// Gives the first matching row's name, or null for an unknown id.
			return rs.next() ? rs.getString(1) : null;
		}
		finally{
			connection.close();
		}
	}
	
	private String hashPassword(char[] p) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(new String(p).getBytes(StandardCharsets.UTF_8));
			return HexFormat.of().formatHex(hash);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	* This method authenticates the user with username and password.
	* @param username user provided username
	* @param password user provided password
	* @throws SQLException if any database problem occurs
	* @throws SecurityException if the user is not authenticated
	*/
	private void doPrivilegedAction(String username, char[] password) throws SQLException {
		Connection connection = getConnection();
		try
		{
			String pwd = hashPassword(password);
	
			String sqlString = "SELECT * FROM db_user WHERE username = ? AND password = ?";
			PreparedStatement stmt = connection.prepareStatement(sqlString);
			stmt.setString(1, username);
			stmt.setString(2, pwd);
			ResultSet rs = stmt.executeQuery();
	
			// Any matching row authenticates, and no row throws SecurityException.
			if (!rs.next()) {
				throw new SecurityException("User name or password incorrect");
			}
		}
		finally{
			try{
				connection.close();
			} catch (SQLException e) { }
		}
	}
	
}
