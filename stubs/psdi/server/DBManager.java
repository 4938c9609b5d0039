/* Stand-in for the host framework's type of the same name; see README. */
package psdi.server;

import java.sql.Connection;

/**
 * Hands out the server's database connection.
 */
public class DBManager
{
    private final Connection connection;

    DBManager(Connection connection)
    {
        this.connection = connection;
    }

    public Connection getSystemConnection()
    {
        return connection;
    }

    /**
     * Takes back a connection from getSystemConnection; the server's one connection stays open.
     */
    public void freeSystemConnection(Connection connection)
    {
    }
}
