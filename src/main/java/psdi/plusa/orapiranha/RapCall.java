package psdi.plusa.orapiranha;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Life calculations on meter readings.
 */
public class RapCall {

	/**
	 * The asset's life count on the meter as of the date: the sum of the deltas of its readings
	 * at or before that date, or of all its readings when the date is null.
	 */
	public static double calcLife(Connection conn, long assetId, String meterName, Date asOf, String siteId)
			throws SQLException {
		// coalesce turns an empty match into 0 rather than SQL null; the fourth placeholder exists
		// only when asOf is given, so the parameters stay in step.
		PreparedStatement pstmt = conn.prepareStatement("select coalesce(sum(delta), 0) from meterreading where assetid = ? and metername = ? and siteid = ?"
				+ (asOf == null ? "" : " and readingdate <= ?"));
		try {
			pstmt.setLong(1, assetId);
			pstmt.setString(2, meterName);
			pstmt.setString(3, siteId);
			if (asOf != null)
				pstmt.setTimestamp(4, new Timestamp(asOf.getTime()));
			ResultSet rs = pstmt.executeQuery();
			// An aggregate always yields one row, so next() is called without a check.
			rs.next();
			return rs.getDouble(1);
		} finally {
			// Closed in finally, so the statement and its result set are released even when the
			// query throws.
			pstmt.close();
		}
	}
}
