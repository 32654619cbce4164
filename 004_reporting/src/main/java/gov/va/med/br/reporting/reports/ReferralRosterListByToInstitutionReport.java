/*
 * Produces the referral roster for search criteria, either through the Jasper layout named here or
 * as CSV bytes from getReportAsData. For the CSV, every row of the data source built from the
 * criteria is scanned for List-typed report fields. Each non-null list yields a header line and
 * then one CRLF-terminated line per ReferralRoster. Missing values become empty cells, dates are
 * formatted as MM/dd/yyyy, and any data-source read error aborts the whole export.
 */
package gov.va.med.br.reporting.reports;

import gov.va.med.br.dto.ReferralSearchCriteriaDTO;
import gov.va.med.br.reporting.datasource.ReferralRosterListByFromInstitutionDataSource;
import gov.va.med.br.reporting.model.ReferralRoster;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JasperReport;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class fetches the data source for ReferralRosterListByToInstitution report.
 * 
 */
public class ReferralRosterListByToInstitutionReport extends BaseReport {
	private static final Logger log = LogManager.getLogger( ReferralRosterListByToInstitutionReport.class );
    ReferralSearchCriteriaDTO criteria = null;

   public ReferralRosterListByToInstitutionReport(ReferralSearchCriteriaDTO criteria) {
      this.criteria = criteria;
   }

   /**
    * This method returns the data source.
    */
   @Override
   protected JRDataSource getInternalDataSource() {
      return new ReferralRosterListByFromInstitutionDataSource(criteria);
   }

   /**
    * This method returns the path in string.
    */
   @Override
   protected String getJasperReportPath() {
      return "/gov/va/med/br/reporting/reports/ReferralRosterListByToInstitution.jasper";
   }

   /**
    * This method returns the name of the output file.
    */
   @Override
   public String getOutputFileName() {
      return "ReferralRosterListByToInstitution";
   }

   /**
    * Builds the CSV from the data source itself, using the compiled report only for its field
    * definitions. When getReport returns null, the loop is skipped and an empty byte array is
    * returned.
    */
   @Override
   public byte[] getReportAsData() {
	   ByteArrayOutputStream out = new ByteArrayOutputStream();
	   StringBuffer sb = new StringBuffer();
       JasperReport rpt = getReport();
       if (rpt != null) {
           JRField[] flds = rpt.getFields();
           ArrayList<JRField> aflds = new ArrayList(Arrays.asList(flds));
           
           JRDataSource ds = getInternalDataSource();
           try {
        	   while(ds.next()) {
                 // get the field values list;
                 for(JRField f : aflds) {
                	 // A field is exported only when its declared value class name equals
                	 // java.util.List exactly. Fields of any other class contribute nothing.
                	 if("java.util.List".equals(f.getValueClassName())) {
                		if(ds.getFieldValue(f)!=null) {
                        	// The value must be an ArrayList whose elements are ReferralRoster
                        	// objects. Any other list class or element type fails the cast.
                        	ArrayList data = (ArrayList)ds.getFieldValue(f);
                        	// Writes the thirteen column names in the same order as the cells of
                        	// each line below. The header is written once per row and list field
                        	// whose value is not null, before that list is iterated, so an empty
                        	// list still produces a header.
                        	sb.append("Referred_to_Institution,");
                        	sb.append("Referred_from_Institution,");
                        	sb.append("Patient_Name,");
                        	sb.append("SSN,");
                        	sb.append("Service_Area,");
                        	sb.append("Status,");
                        	sb.append("Type_of_Referral,");
                        	sb.append("Created_By,");
                        	sb.append("Created_Date,");
                        	sb.append("Cancel/Withdrawn_Date,");
                        	sb.append("Admit_Date,");
                        	sb.append("Discharge_Date,");
                        	sb.append("Offered Service_Date");
                        	sb.append("\r\n");
                    		Iterator it = data.iterator();
                    		while(it.hasNext()) {
                            	ReferralRoster rr = (ReferralRoster)it.next();
                            	// escapeCsv wraps a value in double quotes when it holds a comma,
                            	// quote or line break, and doubles any inner quotes. A null getter
                            	// result becomes an empty cell.
                            	sb.append(StringEscapeUtils.escapeCsv((rr.getReferredToInstitution() == null) ? "" : rr.getReferredToInstitution()) + ",");
                            	sb.append(StringEscapeUtils.escapeCsv((rr.getReferredFromInstitution() == null) ? "" : rr.getReferredFromInstitution()) + ",");
                            	sb.append(StringEscapeUtils.escapeCsv((rr.getPatientName() == null) ? "" : rr.getPatientName()) + ",");
                            	sb.append(StringEscapeUtils.escapeCsv((rr.getSsn() == null) ? "" : rr.getSsn()) + ",");
                            	sb.append(StringEscapeUtils.escapeCsv((rr.getServiceArea() == null) ? "" : rr.getServiceArea()) + ",");
                            	sb.append(StringEscapeUtils.escapeCsv((rr.getStatus() == null) ? "" : rr.getStatus()) + ",");
                            	sb.append(StringEscapeUtils.escapeCsv((rr.getReferralType() == null) ? "" : rr.getReferralType()) + ",");
                            	sb.append(StringEscapeUtils.escapeCsv((rr.getCreatedBy() == null) ? "" :rr.getCreatedBy()) + ",");
                            	// A new SimpleDateFormat is used for each value. A date of 12
                            	// January 2020 is written as 01/12/2020.
                            	sb.append(StringEscapeUtils.escapeCsv((rr.getCreatedDate() == null) ? "" : new SimpleDateFormat("MM/dd/yyyy").format((rr.getCreatedDate()))) + ",");
                            	// The cancel/withdrawn value goes out as the getter returns it,
                            	// without date formatting.
                            	sb.append(StringEscapeUtils.escapeCsv((rr.getCancelWithdrawnDate() == null) ? "" : rr.getCancelWithdrawnDate()) + ",");
                            	sb.append(StringEscapeUtils.escapeCsv((rr.getAdmitDate() == null) ? "" : new SimpleDateFormat("MM/dd/yyyy").format((rr.getAdmitDate()))) + ",");
                            	sb.append(StringEscapeUtils.escapeCsv((rr.getDischargeDate() == null) ? "" : new SimpleDateFormat("MM/dd/yyyy").format((rr.getDischargeDate()))) + ",");
                            	// The final cell has no trailing comma, and the CR LF appended
                            	// next ends the line.
                            	sb.append(StringEscapeUtils.escapeCsv((rr.getOfferedServiceDate() == null) ? "" : new SimpleDateFormat("MM/dd/yyyy").format((rr.getOfferedServiceDate()))));
                            	sb.append("\r\n");
                            }
                        }
                	 }
                 }
        	   }
           } catch (JRException e) {
        	   log.error( e );
        	   // Logging and then rethrowing means the caller gets an exception rather than a
        	   // truncated CSV.
        	   throw new IllegalStateException("Failed to read report data", e);
           }
        }
	   try {
		   // The text is encoded with the platform default charset. A write to an in-memory byte
		   // stream does not fail in practice, so an IOException is only logged.
		   out.write(String.valueOf(sb).getBytes());
	   }catch (IOException e) {
		   log.error( e );
	   }
	    return out.toByteArray();
	}

}
