package gov.va.med.br.reporting.reports;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A report: the compiled design (.jasper classpath resource) the subclass names, filled from the
 * data source the subclass gives, exported as PDF.
 */
public abstract class BaseReport implements Serializable {

   private static final long serialVersionUID = 1L;
   private static final Logger log = LogManager.getLogger(BaseReport.class);

   /**
    * @return a new data source of the report's rows; null fills the design once without data
    */
   protected abstract JRDataSource getInternalDataSource();

   /**
    * @return the classpath path of the compiled design
    */
   protected abstract String getJasperReportPath();

   /**
    * @return the name of the file the report is downloaded as, without extension
    */
   public abstract String getOutputFileName();

   /**
    * @return the compiled design, or null when there is none or it cannot be loaded
    */
   protected JasperReport getReport() {
      String path = getJasperReportPath();
      if (path == null) {
         return null;
      }
      try (InputStream in = BaseReport.class.getResourceAsStream(path)) {
         if (in == null) {
            log.error("Report design {} not found", path);
            return null;
         }
         return (JasperReport) JRLoader.loadObject(in);
      } catch (JRException | IOException e) {
         log.error("Unable to load report design " + path, e);
         return null;
      }
   }

   /**
    * @return the report as PDF; empty when the design cannot be loaded or the report not filled
    */
   public byte[] getReportAsData() {
      JasperReport report = getReport();
      if (report == null) {
         return new byte[0];
      }
      try {
         JRDataSource ds = getInternalDataSource();
         return JasperExportManager.exportReportToPdf(JasperFillManager.fillReport(report,
               new HashMap<String, Object>(), ds == null ? new JREmptyDataSource() : ds));
      } catch (JRException e) {
         log.error("Unable to produce report " + getOutputFileName(), e);
         return new byte[0];
      }
   }
}
