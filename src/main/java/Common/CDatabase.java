package Common;

import Bamboo.Config;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.DefaultListModel;

/**
 * Registrations and their orders, in the embedded H2 database under Config.DEFAULT_DATABASE_DIR.
 * The tables are made from schema.sql on first use. One connection is shared, and every call
 * holds the class lock, so the server's threads and the upload worker may call at once.
 */
public class CDatabase {

	private static Connection connection;

	private static Connection connection() throws SQLException{
		if(connection == null){
			String url = "jdbc:h2:" + Config.DEFAULT_DATABASE_DIR + File.separator + "bamboo"
				+ ";INIT=RUNSCRIPT FROM 'classpath:/schema.sql'";
			connection = DriverManager.getConnection(url);
		}
		return connection;
	}

	private static PreparedStatement prepare(String sql, Object... values) throws SQLException{
		PreparedStatement ps = connection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		for(int i = 0; i < values.length; i++){
			ps.setObject(i + 1, values[i]);
		}
		return ps;
	}

	private static TEPReg readReg(ResultSet rs) throws SQLException{
		TEPReg reg = new TEPReg();
		reg.regid = rs.getInt("regid");
		reg.code = rs.getString("code");
		reg.email = rs.getString("email");
		reg.name = rs.getString("name");
		reg.lastname = rs.getString("lastname");
		reg.phone = rs.getString("phone");
		reg.postalcode = rs.getString("postalcode");
		reg.streetAddress = rs.getString("streetaddress");
		reg.dateOfBirth = rs.getString("dateofbirth");
		reg.ageRange = rs.getString("agerange");
		reg.partySize = rs.getString("partysize");
		reg.optin = rs.getBoolean("optin");
		reg.emailuploaded = rs.getBoolean("emailuploaded");
		reg.userdatauploaded = rs.getBoolean("userdatauploaded");
		reg.attempts = rs.getInt("attempts");
		return reg;
	}

	/**
	 * The first registration the query finds, null when none.
	 */
	private static TEPReg findReg(String sql, Object... values){
		try(PreparedStatement ps = prepare(sql, values); ResultSet rs = ps.executeQuery()){
			return rs.next() ? readReg(rs) : null;
		}catch(SQLException e){
			CLog.logStackTrace(e);
			return null;
		}
	}

	private static void update(String sql, Object... values){
		try(PreparedStatement ps = prepare(sql, values)){
			ps.executeUpdate();
		}catch(SQLException e){
			CLog.logStackTrace(e);
		}
	}

	private static TEPRegOrder readOrder(ResultSet rs) throws SQLException{
		TEPRegOrder tro = new TEPRegOrder();
		tro.regorderid = rs.getInt("regorderid");
		tro.regid = rs.getInt("regid");
		tro.packagesString = rs.getString("packages");
		tro.addonsString = rs.getString("addons");
		tro.orderstatus = rs.getInt("orderstatus");
		tro.lastaction = rs.getString("lastaction");
		return tro;
	}

	/**
	 * The oldest registration whose email is not uploaded, an empty TEPReg when none.
	 */
	public static synchronized TEPReg getEmailToUpload(){
		TEPReg reg = findReg("SELECT * FROM registration WHERE emailuploaded = FALSE AND attempts < ? ORDER BY regid LIMIT 1", Config.HTTP_UPLOADATTEMPTS);
		return (reg == null) ? new TEPReg() : reg;
	}

	/**
	 * The oldest registration whose user data is not uploaded, null when none.
	 */
	public static synchronized TEPReg getUserDataToUpload(){
		return findReg("SELECT * FROM registration WHERE userdatauploaded = FALSE AND attempts < ? ORDER BY regid LIMIT 1", Config.HTTP_UPLOADATTEMPTS);
	}

	/**
	 * true marks the email uploaded; false counts one more attempt.
	 */
	public static synchronized void updateEmailUploaded(int regid, boolean uploaded){
		update(uploaded ? "UPDATE registration SET emailuploaded = TRUE WHERE regid = ?"
			: "UPDATE registration SET attempts = attempts + 1 WHERE regid = ?", regid);
	}

	public static synchronized void updateUserDataUploaded(int regid, boolean uploaded){
		update(uploaded ? "UPDATE registration SET userdatauploaded = TRUE WHERE regid = ?"
			: "UPDATE registration SET attempts = attempts + 1 WHERE regid = ?", regid);
	}

	/**
	 * The registration with that code, an empty TEPReg when none.
	 */
	public static synchronized TEPReg getRegistration(String code){
		TEPReg reg = findReg("SELECT * FROM registration WHERE code = ?", code);
		return (reg == null) ? new TEPReg() : reg;
	}

	public static synchronized TEPReg getRegistrationFromID(int id){
		TEPReg reg = findReg("SELECT * FROM registration WHERE regid = ?", id);
		return (reg == null) ? new TEPReg() : reg;
	}

	/**
	 * Stores the registration and returns its new regid.
	 */
	public static synchronized int insertRegistration(TEPReg reg) throws SQLException{
		try(PreparedStatement ps = prepare("INSERT INTO registration (code, email, name, lastname, phone, postalcode, streetaddress, dateofbirth, agerange, partysize, optin) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				reg.code, reg.email, reg.name, reg.lastname, reg.phone, reg.postalcode, reg.streetAddress, reg.dateOfBirth, reg.ageRange, reg.partySize, reg.optin)){
			ps.executeUpdate();
			ResultSet keys = ps.getGeneratedKeys();
			keys.next();
			return keys.getInt(1);
		}
	}

	public static synchronized void insertRegistrationOrder(TEPRegOrder tro) throws SQLException{
		try(PreparedStatement ps = prepare("INSERT INTO regorder (regid, packages, addons, orderstatus) VALUES (?, ?, ?, ?)",
				tro.regid, tro.packagesString, tro.addonsString, tro.orderstatus)){
			ps.executeUpdate();
		}
	}

	/**
	 * That registration's order, null when none.
	 */
	public static synchronized TEPRegOrder getRegistrationOrder(int regid){
		try(PreparedStatement ps = prepare("SELECT * FROM regorder WHERE regid = ?", regid); ResultSet rs = ps.executeQuery()){
			return rs.next() ? readOrder(rs) : null;
		}catch(SQLException e){
			CLog.logStackTrace(e);
			return null;
		}
	}

	/**
	 * The orders in that status, newest first.
	 */
	public static synchronized DefaultListModel<TEPRegOrder> recentRegOrders(int status){
		DefaultListModel<TEPRegOrder> orders = new DefaultListModel<TEPRegOrder>();
		try(PreparedStatement ps = prepare("SELECT * FROM regorder WHERE orderstatus = ? ORDER BY regorderid DESC", status); ResultSet rs = ps.executeQuery()){
			while(rs.next()){
				orders.addElement(readOrder(rs));
			}
		}catch(SQLException e){
			CLog.logStackTrace(e);
		}
		return orders;
	}

	/**
	 * Sets the status and lastaction of the order of the registration with that code.
	 */
	public static synchronized void updateRegOrderStatus(String code, int status){
		update("UPDATE regorder SET orderstatus = ?, lastaction = CURRENT_TIMESTAMP WHERE regid IN (SELECT regid FROM registration WHERE code = ?)", status, code);
	}
}
