package gov.va.med.br.util;

import java.io.File;

import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.UserTransaction;

/**
 * Hands out JTA user transactions, from the Narayana transaction manager that runs inside the
 * application. Its transaction log (object store) is kept in br-narayana under the temporary
 * directory.
 */
public class JTAFactory {

    static {
        // Narayana reads the directory of its default store and of its other stores under these names.
        String dir = new File(System.getProperty("java.io.tmpdir"), "br-narayana").getPath();
        System.setProperty("ObjectStoreEnvironmentBean.objectStoreDir", dir);
        System.setProperty("com.arjuna.ats.arjuna.objectstore.objectStoreDir", dir);
    }

    private JTAFactory() {
    }

    /**
     * @return the user transaction of the calling thread
     */
    public static UserTransaction getUserTransaction() {
        return com.arjuna.ats.jta.UserTransaction.userTransaction();
    }

    /**
     * @return the transaction begun on the calling thread, or null when there is none
     */
    public static Transaction getTransaction() throws SystemException {
        return com.arjuna.ats.jta.TransactionManager.transactionManager().getTransaction();
    }
}
