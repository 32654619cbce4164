package gov.va.med.br.reporting.datasource;

import gov.va.med.br.dao.DAORetrievalException;

import java.util.Collection;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 * A report data source over the beans a query gives: a field names a bean property (nested
 * paths such as role.description allowed). The query runs on the first call of next(), so its
 * failure reaches the report as a JRException.
 */
public abstract class BeanListDataSource implements JRDataSource {

   private JRBeanCollectionDataSource rows = null;

   /**
    * @return the rows of the report
    */
   protected abstract Collection<?> getRows() throws DAORetrievalException;

   @Override
   public boolean next() throws JRException {
      if (rows == null) {
         try {
            rows = new JRBeanCollectionDataSource(getRows());
         } catch (DAORetrievalException e) {
            throw new JRException("Unable to read the report data", e);
         }
      }
      return rows.next();
   }

   @Override
   public Object getFieldValue(JRField field) throws JRException {
      return rows.getFieldValue(field);
   }
}
