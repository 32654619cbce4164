package gov.va.med.br.util;

import gov.va.med.br.exception.DAOConnectionException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.XAConnection;
import javax.transaction.RollbackException;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.h2.jdbcx.JdbcDataSource;

/**
 * Hands out connections to the application's database, named by the settings db.url, db.user and
 * db.password of application.properties (H2 in Oracle mode by default, another database by
 * naming its URL there).
 */
public class DBFactory {

    private static final Logger log = LogManager.getLogger(DBFactory.class);

    /** The connection of each active JTA transaction, shared by everything that runs in it. */
    private static final Map<Transaction, Connection> transactionConnections = new ConcurrentHashMap<>();

    private static boolean scriptsLoaded = false;

    private DBFactory() {
    }

    /**
     * Inside a JTA transaction (see JTAFactory) the connection takes part in it: its work is
     * committed or rolled back with the transaction, and closing it has no effect.
     *
     * @return a connection, in auto-commit mode outside a transaction; the caller closes it
     * @throws DAOConnectionException when no connection can be opened
     */
    public static Connection getDBConnection() throws DAOConnectionException {
        try {
            loadScripts();
            Transaction transaction = JTAFactory.getTransaction();
            if (transaction == null) {
                return DriverManager.getConnection(ApplicationProperties.getProperty("db.url"),
                        ApplicationProperties.getProperty("db.user"),
                        ApplicationProperties.getProperty("db.password"));
            }
            return getTransactionConnection(transaction);
        } catch (SQLException | SystemException | RollbackException e) {
            log.error("Unable to connect to the database", e);
            throw new DAOConnectionException("Unable to get a connection to the database.", e);
        }
    }

    /**
     * The first time the database is opened: if it has no PATIENT table yet, runs the scripts
     * db/schema.sql and db/seed.sql of the class path in it.
     */
    private static synchronized void loadScripts() throws SQLException {
        if (scriptsLoaded) {
            return;
        }
        try (Connection conn = DriverManager.getConnection(ApplicationProperties.getProperty("db.url"),
                ApplicationProperties.getProperty("db.user"), ApplicationProperties.getProperty("db.password"));
                ResultSet tables = conn.getMetaData().getTables(null, null, "PATIENT", null);
                Statement stmt = conn.createStatement()) {
            if (!tables.next()) {
                log.info("Loading the schema and seed data into {}", ApplicationProperties.getProperty("db.url"));
                stmt.execute("RUNSCRIPT FROM 'classpath:/db/schema.sql'");
                stmt.execute("RUNSCRIPT FROM 'classpath:/db/seed.sql'");
            }
        }
        scriptsLoaded = true;
    }

    /**
     * Opens an XA connection for the transaction, enlists it and closes it when the transaction
     * completes. The connection handed out ignores close(), since the transaction owns it.
     */
    private static Connection getTransactionConnection(Transaction transaction)
            throws SQLException, SystemException, RollbackException {
        Connection shared = transactionConnections.get(transaction);
        if (shared != null) {
            return shared;
        }
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL(ApplicationProperties.getProperty("db.url"));
        XAConnection xaConnection = dataSource.getXAConnection(ApplicationProperties.getProperty("db.user"),
                ApplicationProperties.getProperty("db.password"));
        try {
            transaction.enlistResource(xaConnection.getXAResource());
            Connection conn = xaConnection.getConnection();
            shared = (Connection) Proxy.newProxyInstance(DBFactory.class.getClassLoader(),
                    new Class<?>[] { Connection.class }, (proxy, method, args) -> {
                        if (method.getName().equals("close")) {
                            return null;
                        }
                        try {
                            return method.invoke(conn, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    });
            transaction.registerSynchronization(new Synchronization() {
                @Override
                public void beforeCompletion() {
                }

                @Override
                public void afterCompletion(int status) {
                    transactionConnections.remove(transaction);
                    try {
                        xaConnection.close();
                    } catch (SQLException e) {
                        log.warn("Unable to close the connection of a finished transaction", e);
                    }
                }
            });
        } catch (Throwable e) {
            try {
                xaConnection.close();
            } catch (SQLException closeFailure) {
                e.addSuppressed(closeFailure);
            }
            throw e;
        }
        transactionConnections.put(transaction, shared);
        return shared;
    }
}
