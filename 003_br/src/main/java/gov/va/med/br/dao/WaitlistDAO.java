/*
 * Reads and writes waitlist summary records. Queries go against WAITLIST_SUMMARY_VIEW and inserts
 * and updates go to the WAITLIST_SUMMARY table. Every read method runs one query and passes the
 * result set to populateResults, which builds the DTOs, enforces a configured row cap, and calls
 * ReferralsDAO and InstitutionDAO for each row. Most methods use a Connection from the caller and
 * close only their own statement and result set; getPreviousWaitlistBySSN opens and closes its own
 * connection. save picks insert or update by id and referral key, and on insert writes the new
 * sequence id back into the DTO.
 */
package gov.va.med.br.dao;

import gov.va.med.br.dto.BaseDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.dto.WaitListSummaryDTO;
import gov.va.med.br.dto.WaitlistSearchCriteriaDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.exception.UserException;
import gov.va.med.br.util.ApplicationProperties;
import gov.va.med.br.util.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Data access object for waitlist summaries. It holds no mutable state, only the logger and the
 * fixed SQL strings, so one instance can serve any number of calls; each call works on the
 * Connection it is given or opens.
 */
public class WaitlistDAO extends BaseDAO 
{
    private static final Logger log = LogManager.getLogger(WaitlistDAO.class);

    // Query statements
    private final String selectWaitlistSummary = 
        "select * from WAITLIST_SUMMARY_VIEW ";
    
    /**
     * Lookup by primary key, used by get; the single placeholder is bound with setLong.
     */
    private final String selectWaitlistIndividual = 
        "select * from WAITLIST_SUMMARY_VIEW where ID = ? ";
    
    /**
     * Lookup by referral, used by getByReferralKey and, through it, by save to decide whether a
     * referral already has a waitlist row.
     */
    private final String selectWaitlistByReferralKey = 
        "select * from WAITLIST_SUMMARY_VIEW where REFERRAL_KEY = ? ";

    /**
     * Used by getAll when a nonzero patient key is given; a key of zero selects the unfiltered
     * selectWaitlistSummary instead.
     */
    private final String selectWaitlistByPatient = 
        "select * from WAITLIST_SUMMARY_VIEW where PATIENT_KEY = ? ";

    /**
     * Keeps only rows for the given SSN that have a program type, an admit date and a discharge
     * date, newest CREATED_DATE first, so row zero of the result is the most recently created
     * matching record.
     */
    private final String selectPreviousWaitlistRecord = 
        "select * from WAITLIST_SUMMARY_VIEW where SSN = ? and PROGRAM_TYPE is not null and DATE_ADMIT is not null and DATE_DISCHARGE is not null order by CREATED_DATE desc";

    // Insert statement
    private final String insertWaitlist = "INSERT INTO WAITLIST_SUMMARY ( ID, REFERRAL_KEY, PATIENT_NAME, SSN, APP_STATUS, PROGRAM_TYPE, PREVIOUS_PROGRAM_TYPE, REASON_NOT_ADM, REGION_ID, SERVICING_INSTITUTION_KEY, REQUESTING_INSTITUTION_KEY, DATE_APP_RECEIVED, DATE_APP_START, DATE_APP_REVIEW_COMPLETE, DATE_FIRST_OFFER_ADMIT, DATE_ADMIT, DATE_DISCHARGE, DATE_PREVIOUS_ADM, DATE_PREV_DISCHARGE, DAYS_APP_RCVD_TO_REV, DAYS_APP_RCVD_TO_OFFER, DAYS_APP_START_TO_OFFER, DAYS_REV_TO_OFFER, DAYS_OFFER_TO_ADMIT, DAYS_APP_RCVD_TO_ADMIT, DAYS_APP_START_TO_DISCHARGE, TOTAL_DAYS_LAST_DISCHARGE, BED_DAYS_CARE, REG_ADM, CAT_ADM, DUAL_ADM, OTHER_ADM, CREATED_BY, CREATED_DATE, MODIFIED_BY, MODIFIED_DATE ) VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,           ?,?,?,?,?,?,?,?,?,?,?,?,           ?,?,?,?,?,?,?,?,?,?,?,?)";

    // Update statement
    private final String updateWaitlist = "UPDATE WAITLIST_SUMMARY SET APP_STATUS = ?, REASON_NOT_ADM = ?, DATE_APP_REVIEW_COMPLETE = ?, DATE_FIRST_OFFER_ADMIT = ?, DATE_SCHEDULED = ?, DATE_ADMIT = ?, DATE_DISCHARGE = ?, DAYS_APP_RCVD_TO_REV = ?, DAYS_APP_RCVD_TO_OFFER = ?, DAYS_APP_START_TO_OFFER = ?, DAYS_REV_TO_OFFER = ?, DAYS_OFFER_TO_ADMIT = ?, DAYS_APP_RCVD_TO_ADMIT = ?, DAYS_APP_START_TO_DISCHARGE = ?, TOTAL_DAYS_LAST_DISCHARGE = ?, BED_DAYS_CARE = ?, MODIFIED_BY = ?, MODIFIED_DATE = ? WHERE ID = ?";

    /**
     * Each call gets a connection from DAOUtil; the caller owns it and must close it, as
     * getPreviousWaitlistBySSN does in its finally block.
     */
    @Override
    public Connection getConnection() throws DAOConnectionException 
    {
        return DAOUtil.getConnection();
    }
    
    /**
     * Returns every row in the view when patientKey is 0, otherwise only that patient's rows. The
     * result is never null: it starts as an empty array, and populateResults returns an empty
     * array when no rows match.
     */
    @Override
    public BaseDTO[] getAll(long patientKey, UserDTO user, Connection conn) 
        throws DAORetrievalException
    {
        String func="WaitlistDAO.getAll";
        
        WaitListSummaryDTO[] waitListSummarys = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        
        waitListSummarys = new WaitListSummaryDTO[0];
        try
        {
            // Zero works as the "no filter" key here. Any other value, negative ones included, is
            // bound as a real PATIENT_KEY and may simply match nothing.
            if (patientKey == 0)
            {
                pstmt = conn.prepareStatement(selectWaitlistSummary);
                if (log.isDebugEnabled()) log.debug("query = {}", selectWaitlistSummary);
            }
            else 
            {
                pstmt = conn.prepareStatement(selectWaitlistByPatient);
                pstmt.setLong(1, patientKey);
                if (log.isDebugEnabled()) log.debug("query = {}", selectWaitlistByPatient + "  patientKey = "+patientKey);
            }
            rset = pstmt.executeQuery();
            
            waitListSummarys = populateResults(rset, user, conn);
        }
        catch (Exception e)
        {
            // This catch also takes the row-cap UserException from populateResults, so getAll
            // callers see a DAORetrievalException rather than the user-facing message.
            log.error("Unable to get the waitlist records from the database.", e);
            throw new DAORetrievalException("Unable to get the waitlist from the database", e);
        }
        finally
        {
            // Only the statement and result set are closed; the connection belongs to the caller
            // and stays open for further work.
            DAOUtil.closeResultSet(rset);
            DAOUtil.closeStatement(pstmt);
        }
        return waitListSummarys;
    }
    
    /**
     * Returns the row whose ID equals waitlistId, or null when there is none. When the query
     * yields more than one row, the duplicate is logged and null is returned, not the first row.
     */
    @Override
    public BaseDTO get(long waitlistId, UserDTO user, Connection conn) 
        throws DAORetrievalException 
    {
        String func="WaitlistDAO.get";
        
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        WaitListSummaryDTO waitListSummary = null;
        
        try
        {
            pstmt = conn.prepareStatement(selectWaitlistIndividual);
            pstmt.setLong(1, waitlistId);
            
            if (log.isDebugEnabled()) log.debug("query = {}", selectWaitlistIndividual + "  waitlistId = " + waitlistId);
            
            rset = pstmt.executeQuery();
            
            // populateResults returns an empty array when nothing matches, so that case leaves
            // waitListSummary null and the method returns null.
            WaitListSummaryDTO[] waitListSummarys = populateResults(rset, user, conn);
            if (waitListSummarys != null)
            {
                if (log.isDebugEnabled()) log.debug("waitListSummarys length = {}", waitListSummarys.length);
            }
            
            if (waitListSummarys != null)
            {
                if (waitListSummarys.length == 1)
                {
                    waitListSummary = waitListSummarys[0];
                }
                else if (waitListSummarys.length > 1)
                {
                    // Only logged. Unlike getByReferralKey, no exception is thrown here, so the
                    // caller gets null.
                    log.error("Found more than one waitlistsummary with key = {}", waitlistId);
                }
            }            
        }
        catch (SQLException e)
        {
            log.error("Unable to get waitlistsummary from database: {}", e.getMessage());
            throw new DAORetrievalException("Unable to get waitlistsummary from database.", e);
        }
        catch (Exception e)
        {
            log.error("Unable to get waitlistsummary from database: {}", e.getMessage());
            throw new DAORetrievalException("Unable to get waitlistsummary from database.", e);
        }
        finally
        {
            DAOUtil.closeResultSet(rset);
            DAOUtil.closeStatement(pstmt);
        }
        return waitListSummary;
    }

    /**
     * Finds the newest completed record for an SSN, using the filter and sort order of
     * selectPreviousWaitlistRecord. No connection is taken from the caller: this method opens one
     * and closes it in finally, so it runs outside any transaction the caller may hold.
     */
    public BaseDTO getPreviousWaitlistBySSN(String ssnString, UserDTO user) 
                throws DAORetrievalException 
    {
        String func="WaitlistDAO.getPreviousWaitlistBySSN";
        
        Connection conn = null;
        
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        WaitListSummaryDTO waitListSummary = null;
        
        try
        {
            conn = getConnection();
            pstmt = conn.prepareStatement(selectPreviousWaitlistRecord);
            // The SSN is bound as given, with no trimming or reformatting, so it must match the
            // stored SSN exactly.
            pstmt.setString(1, ssnString);
            
            if (log.isDebugEnabled()) log.debug("query = {}", selectPreviousWaitlistRecord);
            
            rset = pstmt.executeQuery();
            
            WaitListSummaryDTO[] waitListSummarys = populateResults(rset, user, conn);
            if (waitListSummarys != null)
            {
                if (log.isDebugEnabled()) log.debug("waitListSummarys length = {}", waitListSummarys.length);
            }
            
            if (waitListSummarys != null)
            {
                // Unlike get, several rows are expected here. The query sorts by CREATED_DATE
                // descending, so element 0 is the newest and the others are dropped.
                if (waitListSummarys.length >= 1)
                {
                    waitListSummary = waitListSummarys[0];
                }
            }            
        }
        catch (SQLException e)
        {
            log.error("Unable to get waitlistsummary from database: {}", e.getMessage());
            throw new DAORetrievalException("Unable to get waitlistsummary from database.", e);
        }
        catch (Exception e)
        {
            log.error("Unable to get waitlistsummary from database: {}", e.getMessage());
            throw new DAORetrievalException("Unable to get waitlistsummary from database.", e);
        }
        finally
        {
            DAOUtil.closeResultSet(rset);
            DAOUtil.closeStatement(pstmt);
            // The connection is closed here because this method opened it, unlike the other
            // methods, which leave the caller's connection open.
            DAOUtil.closeConnection(conn);
        }
        return waitListSummary;
    }
    
    /**
     * Returns null for no match, the DTO for exactly one match, and throws DAORetrievalException
     * for more than one. save relies on these three outcomes to choose between insert, update and
     * failure.
     */
    public BaseDTO getByReferralKey(long referralKey, UserDTO user, Connection conn) 
        throws DAORetrievalException 
    {
        String func = "WaitlistDAO.getByReferralKey";
        
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        WaitListSummaryDTO waitListSummary = null;
        
        try
        {
            pstmt = conn.prepareStatement(selectWaitlistByReferralKey);
            pstmt.setLong(1, referralKey);
            
            if (log.isDebugEnabled()) log.debug("query = {}", selectWaitlistByReferralKey + "  referralKey = " + referralKey);
            
            rset = pstmt.executeQuery();
            
            WaitListSummaryDTO[] waitListSummarys = populateResults(rset, user, conn);
            if (waitListSummarys != null) 
            {
                if (log.isDebugEnabled()) log.debug("waitListSummarys length = {}", waitListSummarys.length);
            }
            
            if (waitListSummarys != null)
            {
                if (waitListSummarys.length == 1)
                {
                    waitListSummary = waitListSummarys[0];
                }
                else if (waitListSummarys.length > 1)
                {
                    log.error("Found more than one waitlistsummary with referralKey = {}", referralKey);
                    // This plain Exception is caught by the catch (Exception) block below and
                    // rethrown as a DAORetrievalException, so duplicates reach the caller in the
                    // same form as SQL errors.
                    throw new Exception("Duplicate waitlist summaries found for this referral");
                }
            }            
        }
        catch (SQLException e)
        {
            log.error("Unable to get waitlistsummary from database: {}", e.getMessage(), e);
            throw new DAORetrievalException("Unable to get waitlistsummary from database.", e);
        }
        catch (Exception e)
        {
            log.error("Unable to get waitlistsummary from database: {}", e.getMessage(), e);
            throw new DAORetrievalException("Unable to get waitlistsummary from database.", e);
        }
        finally
        {
            DAOUtil.closeResultSet(rset);
            DAOUtil.closeStatement(pstmt);
        }
        return waitListSummary;
    }

    /**
     * Builds a dynamic query from the criteria. Each set criterion adds one condition, the
     * conditions are joined with AND, and the rows are always sorted by PATIENT_NAME. If no
     * criterion is set, the whole view is returned, still subject to the row cap in
     * populateResults.
     */
    @Override
    public BaseDTO[] search(BaseDTO searchCriteria, UserDTO user, Connection conn) 
        throws DAORetrievalException, UserException
    {
        String func = "WaitlistDAO.search";
        
        String sqlWhere = " WHERE ";
        String sqlAnd = " AND ";
        String afterFromDateCondition = " CREATED_DATE >= ";
        String beforeToDateCondition = " CREATED_DATE < ";
        String servicingInstitutionCondition = " SERVICING_INSTITUTION_KEY IN ";
        String programTypeCondition = " PROGRAM_TYPE IN ";
        String statusCondition = " APP_STATUS IN ";

        WaitListSummaryDTO[] waitlistSummarys = new WaitListSummaryDTO[0];
        // The cast comes before the try block, so passing any other BaseDTO subtype throws
        // ClassCastException directly instead of a DAORetrievalException.
        WaitlistSearchCriteriaDTO wailtlistSearchCriteria = (WaitlistSearchCriteriaDTO) searchCriteria;        
        
        Statement stmt = null;
        ResultSet rset = null;
        
        try 
        {
            ArrayList<String> whereConditions = new ArrayList<String>();
            
            long id = wailtlistSearchCriteria.getId();
            long referralKey = wailtlistSearchCriteria.getReferralKey();
            // The name is uppercased and trimmed before matching. A null name throws here, and the
            // generic catch below turns that into a DAORetrievalException.
            String patientName = wailtlistSearchCriteria.getPatientName().toUpperCase().trim();
            String[] servicingInstitutionKeys = wailtlistSearchCriteria.getServicingInstitutionKeys();
            String[] programTypes = wailtlistSearchCriteria.getProgramTypes();
            String[] status = wailtlistSearchCriteria.getStatus();
            
            Date startDate = wailtlistSearchCriteria.getStartDate();
            Date endDate = wailtlistSearchCriteria.getEndDate();
            
            // Only positive ids and referral keys add a condition, so 0 (the unset value) and
            // negative values are ignored rather than matched.
            if (id > 0)
            {
                whereConditions.add(" ID = " + id + " ");
            }

            if (referralKey > 0)
            {
                whereConditions.add(" REFERRAL_KEY = " + referralKey + " ");
            }

            // This is a prefix match: a name such as "SM" becomes PATIENT_NAME like 'SM%', escaped
            // by Util.escapeStringForOracle before it is placed in the literal.
            if (!(Util.isEmpty(patientName)))
            {
                whereConditions.add(" PATIENT_NAME like '" + Util.escapeStringForOracle(patientName) + "%' ");
            }

            // When this flag is set, only rows with no referral are returned. It combines with the
            // other conditions through AND like any other.
            if (wailtlistSearchCriteria.getMatchEditableRecordsOnly())
            {
                whereConditions.add(" REFERRAL_KEY is null ");
            }
            
            // A key of "0" anywhere in the array cancels the institution filter completely. For
            // example {"12","0","7"} adds no condition, while {"12","7"} adds
            // SERVICING_INSTITUTION_KEY IN ( 12,7 ).
            if (servicingInstitutionKeys != null && servicingInstitutionKeys.length > 0)
            {
                boolean allSpecified = false;
                StringBuffer institutionsStBuf = new StringBuffer();
                for (int i = 0; i < servicingInstitutionKeys.length; i++)
                {
                    // Each key is parsed to long before it is appended, so only numeric text
                    // reaches the SQL. A non-numeric entry throws NumberFormatException, which the
                    // generic catch wraps as DAORetrievalException.
                    long institutionKey = Long.parseLong(servicingInstitutionKeys[i]);
                    if (institutionKey == 0)
                    {
                        allSpecified = true;
                        break;
                    }
                    else 
                    {
                        // The loop breaks on the first zero key, so any appended key with index 0
                        // is always the first item in the list, and the comma goes before every
                        // later key.
                        if (i == 0)
                        {
                            institutionsStBuf.append(institutionKey);
                        }
                        else 
                        {
                            institutionsStBuf.append("," + institutionKey);
                        }
                    }
                }
                
                if (!allSpecified)
                {
                    whereConditions.add(" SERVICING_INSTITUTION_KEY IN ( " + institutionsStBuf + " ) ");
                }
            }

            // Program types follow the institution pattern but are compared as strings. The entry
            // "0" cancels the filter, and {"X","Y"} becomes PROGRAM_TYPE IN ( 'X', 'Y' ). A null
            // element throws and is wrapped by the generic catch.
            if (programTypes != null && programTypes.length > 0)
            {
                boolean allSpecified = false;
                StringBuffer typesStBuf = new StringBuffer();
                for (int i = 0; i < programTypes.length; i++)
                {
                    if (programTypes[i].equals("0"))
                    {
                        allSpecified = true;
                        break;
                    }
                    else 
                    {
                        // Quotes are doubled so the value stays inside its SQL literal
                        String programType = programTypes[i].replace("'", "''");
                        if   (i == 0)
                        {
                            typesStBuf.append("'" + programType + "'");
                        }
                        else 
                        {
                            typesStBuf.append(", '" + programType + "'");
                        }
                    }
                }
                
                if (!allSpecified)
                {
                    whereConditions.add(" PROGRAM_TYPE IN ( " + typesStBuf + " ) ");
                }
            }

            // Status values are handled exactly like program types: "0" means no filter, and each
            // other value is quoted after its quotes are doubled and then listed in an IN clause.
            if (status != null && status.length > 0)
            {
                boolean allSpecified = false;
                StringBuffer statusesStBuf = new StringBuffer();
                for (int i = 0; i < status.length; i++)
                {
                    if (status[i].equals("0"))
                    {
                        allSpecified = true;
                        break;
                    }
                    else 
                    {
                        // Quotes are doubled so the value stays inside its SQL literal
                        String statusValue = status[i].replace("'", "''");
                        if   (i == 0)
                        {
                            statusesStBuf.append("'" + statusValue + "'");
                        }
                        else 
                        {
                            statusesStBuf.append(", '" + statusValue + "'");
                        }
                    }
                }
                
                if (!allSpecified)
                {
                    whereConditions.add(" APP_STATUS IN ( " + statusesStBuf + " ) ");
                }
            }
            
            // The start date is formatted as MM/dd/yyyy, which drops its time of day, so the lower
            // bound is midnight at the start of that day and is inclusive.
            if (startDate != null)
            {
                whereConditions.add(afterFromDateCondition +
                        " to_date('" + Util.formatDate(startDate, "MM/dd/yyyy") + 
                        "', '"+ "MM/dd/yyyy" + "')" + " ");
            }
            
            // The end day is made inclusive by using a strict less-than against the next midnight.
            // For example, a day D at 14:30 is cut back to D at 00:00 and then moved to D+1 at
            // 00:00, so every row created on D qualifies.
            if (endDate != null)
            {
                // Compare against midnight of the day after endDate so the whole end day is included
                Calendar cal = Calendar.getInstance();
                cal.setTime(endDate);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                // Calendar.add rolls over month and year boundaries, so the last day of a month
                // becomes the first day of the next month, not an invalid day.
                cal.add(Calendar.DATE, 1);  
                Date toDatePlusOneDay = cal.getTime();
                log.debug("Calendar object that represents 'endDate': {}", cal);

                whereConditions.add(beforeToDateCondition + 
                        " to_date('" + Util.formatDate(toDatePlusOneDay, "MM/dd/yyyy") + 
                        "', '"+ "MM/dd/yyyy" + "')" + " ");
            }
            
            // The assembled text is the view select, WHERE, the conditions joined by AND, and the
            // ORDER BY. With id 5 and name "SM" this gives select * from WAITLIST_SUMMARY_VIEW
            // WHERE  ID = 5  AND  PATIENT_NAME like 'SM%'  ORDER BY PATIENT_NAME.
            StringBuffer sqlQuery = new StringBuffer(selectWaitlistSummary);
            if (whereConditions.size() > 0)
            {
                sqlQuery.append(sqlWhere);
                Iterator whereCondIter = whereConditions.iterator();
                int i = 0;
                while (whereCondIter.hasNext())
                {
                    String curWhereCondition = (String) whereCondIter.next();
                    // The first condition follows WHERE directly, and every later one is prefixed
                    // with AND. The resulting order is the order in which the conditions were
                    // added above.
                    if (i == 0)
                    {
                        sqlQuery.append(curWhereCondition);
                    }
                    else 
                    {
                        sqlQuery.append(" AND " + curWhereCondition);
                    }
                    i++;
                }
            }
            sqlQuery.append(" ORDER BY PATIENT_NAME ");
            
            if (log.isDebugEnabled()) log.debug("Query: {}", sqlQuery);
            // A plain Statement is used because every value has already been written into the SQL
            // text, so there is nothing left to bind.
            stmt = conn.createStatement();
            rset = stmt.executeQuery(sqlQuery.toString());
            
            waitlistSummarys = populateResults(rset, user, conn);
        }
        catch (SQLException e)
        {
            log.error("Error searching for waitlist summaries in database: {}", e.getMessage());
            throw new DAORetrievalException("Error searching for waitlist summaries in database.",e);
        }
        catch (UserException e)
        {
        	// Only search passes the row-cap UserException through unchanged, so its "restrict
        	// your search" message reaches the caller. Other methods wrap it in a
        	// DAORetrievalException.
        	log.error("Error searching for waitlist summaries in database", e);
        	throw e;
        } 
        catch (Exception e)
        {
            log.error("Error searching for waitlist summaries in database: {}", e.getMessage());
            throw new DAORetrievalException("Error searching for waitlist summaries in database.",e);
        }
        finally
        {
            DAOUtil.closeResultSet(rset);
            DAOUtil.closeStatement(stmt);
        }

        return waitlistSummarys;
    }
    
    /**
     * Decides between insert and update, then executes one statement and returns the affected row
     * count. A nonzero id means update. An id of zero with a referral that already has a waitlist
     * row also means update, after that row's id is copied in. Otherwise a new row is inserted.
     */
    @Override
    public long save(BaseDTO baseDto, UserDTO user, Connection conn) 
        throws DAOUpdateException, UserException
    {
        String func = "WaitlistDAO.save";

        PreparedStatement pstmt = null;
        ResultSet rset = null;
        WaitListSummaryDTO waitlistSummary = (WaitListSummaryDTO) baseDto;
        int recordsUpdated = 0;
        
        try 
        {
            boolean insert = false;
            
            if (waitlistSummary.getId() != 0)
            {
                // Preset id was found, so update
                log.debug("Updating waitlist record with known id = {}", waitlistSummary.getId());
                insert = false;
            }
            else 
            {
                WaitListSummaryDTO exitingWaitListSummaryDTO = null;

                // A referral key of 0 skips the lookup entirely, so a DTO with neither id nor
                // referral key is always inserted as a new row.
                if (waitlistSummary.getReferralKey() != 0)
                {
                    // Check if a waitlist record has been created for this ref already 
                    exitingWaitListSummaryDTO = (WaitListSummaryDTO) 
                            getByReferralKey(waitlistSummary.getReferralKey(), user, conn);
                }
                
                if (exitingWaitListSummaryDTO == null)
                {
                    insert = true;
                }
                else 
                {
                    // Found an existing waitlist for this referral, so update it
                    insert = false;
                    // The found id is written into the caller's DTO so the update's WHERE ID
                    // targets the existing row and the caller can see which row was updated.
                    waitlistSummary.setId(exitingWaitListSummaryDTO.getId());
                    log.debug("Updating waitlist record with found id = {}", waitlistSummary.getId());
                }
            }
            
            if (insert)
            {
                // The id comes from WAITLIST_SUMMARY_SEQ and is stored in the DTO before binding,
                // so after a successful insert the caller's DTO carries the new key.
                waitlistSummary.setId(DAOUtil.getNextKey(conn, "WAITLIST_SUMMARY_SEQ"));
                pstmt = conn.prepareStatement(insertWaitlist);
                
                pstmt.setLong(1, waitlistSummary.getId());
                pstmt.setLong(2, waitlistSummary.getReferralKey());
                
                pstmt.setString(3, waitlistSummary.getPatientName());
                pstmt.setString(4, waitlistSummary.getSsn());
                pstmt.setString(5, waitlistSummary.getAppStatus());
                pstmt.setString(6, waitlistSummary.getProgramType());
                pstmt.setString(7, waitlistSummary.getPreviousProgramType());
                pstmt.setString(8, waitlistSummary.getReasonNotAdmitted());
                
                pstmt.setLong(9, waitlistSummary.getRegionId());
                // Both institutions must be set on the DTO. A null here throws
                // NullPointerException, which none of the catch blocks below handle, so it reaches
                // the caller unwrapped.
                pstmt.setLong(10, waitlistSummary.getServicingInstitution().getId());
                pstmt.setLong(11, waitlistSummary.getRequestingInstitution().getId());
                
                // The parameter positions must follow the column order of insertWaitlist: 12 to 19
                // are the dates, 20 to 28 the day counts, 29 to 32 the admission counts, and 33 to
                // 36 the audit columns.
                DAOUtil.setPreparedStatementDateParameter(pstmt, 12, waitlistSummary.getDateAppReceived());
                DAOUtil.setPreparedStatementDateParameter(pstmt, 13, waitlistSummary.getDateAppStarted());
                DAOUtil.setPreparedStatementDateParameter(pstmt, 14, waitlistSummary.getDateAppReviewComplete());
                DAOUtil.setPreparedStatementDateParameter(pstmt, 15, waitlistSummary.getDateFirstOfferedAdmit());
                DAOUtil.setPreparedStatementDateParameter(pstmt, 16, waitlistSummary.getDateAdmit());
                DAOUtil.setPreparedStatementDateParameter(pstmt, 17, waitlistSummary.getDateDischarge());
                DAOUtil.setPreparedStatementDateParameter(pstmt, 18, waitlistSummary.getDatePreviousAdmit());
                DAOUtil.setPreparedStatementDateParameter(pstmt, 19, waitlistSummary.getDatePreviousDischarge());
                
                DAOUtil.setPreparedStatementLongValue(pstmt, 20, waitlistSummary.getDaysAppReceivedToReview());
                DAOUtil.setPreparedStatementLongValue(pstmt, 21, waitlistSummary.getDaysAppReceivedToOffer());
                DAOUtil.setPreparedStatementLongValue(pstmt, 22, waitlistSummary.getDaysAppStartToOffer());
                DAOUtil.setPreparedStatementLongValue(pstmt, 23, waitlistSummary.getDaysReviewedToOffer());
                DAOUtil.setPreparedStatementLongValue(pstmt, 24, waitlistSummary.getDaysOfferedToAdmit());
                DAOUtil.setPreparedStatementLongValue(pstmt, 25, waitlistSummary.getDaysAppReceivedToAdmit());
                DAOUtil.setPreparedStatementLongValue(pstmt, 26, waitlistSummary.getDaysAppStartedToDischarge());
                DAOUtil.setPreparedStatementLongValue(pstmt, 27, waitlistSummary.getDaysTotalSinceLastDischarge());
                DAOUtil.setPreparedStatementLongValue(pstmt, 28, waitlistSummary.getDaysBedDaysCare());
                
                pstmt.setLong(29, waitlistSummary.getAdmitRegular());
                pstmt.setLong(30, waitlistSummary.getAdmitCAT());
                pstmt.setLong(31, waitlistSummary.getAdmitDual());
                pstmt.setLong(32, waitlistSummary.getAdmitOther());

                // On insert, the created and modified audit columns are set to the same user, each
                // with a timestamp taken at bind time.
                pstmt.setLong(33, user.getUserKey());
                pstmt.setTimestamp(34, new Timestamp(System.currentTimeMillis()));
                pstmt.setLong(35, user.getUserKey());
                pstmt.setTimestamp(36, new Timestamp(System.currentTimeMillis()));
                
                recordsUpdated = pstmt.executeUpdate();
                
                // An insert that affects no row is treated as a failure and thrown as
                // DAOUpdateException, unlike the update branch below.
                if (recordsUpdated <= 0)
                {
                    log.error("0 waitlistsummary inserted!");
                    throw new DAOUpdateException("Could not insert waitlistsummary record.");
                }
                else
                {
                    // log results
                    if (log.isDebugEnabled()) log.debug("waitlistsummary inserted, ID = {}", waitlistSummary.getId());
                }
            }
            else 
            {
                // The update writes only status, reason, the later dates including DATE_SCHEDULED,
                // the day counts and the modified audit columns. Patient, SSN, program,
                // institution, admission counts and created columns keep their inserted values.
                pstmt = conn.prepareStatement(updateWaitlist);

                pstmt.setString(1, waitlistSummary.getAppStatus());
                pstmt.setString(2, waitlistSummary.getReasonNotAdmitted());

                DAOUtil.setPreparedStatementDateParameter(pstmt, 3, waitlistSummary.getDateAppReviewComplete());
                DAOUtil.setPreparedStatementDateParameter(pstmt, 4, waitlistSummary.getDateFirstOfferedAdmit());
                DAOUtil.setPreparedStatementDateParameter(pstmt, 5, waitlistSummary.getDateScheduled());
                DAOUtil.setPreparedStatementDateParameter(pstmt, 6, waitlistSummary.getDateAdmit());
                DAOUtil.setPreparedStatementDateParameter(pstmt, 7, waitlistSummary.getDateDischarge());
                
                DAOUtil.setPreparedStatementLongValue(pstmt, 8, waitlistSummary.getDaysAppReceivedToReview());
                DAOUtil.setPreparedStatementLongValue(pstmt, 9, waitlistSummary.getDaysAppReceivedToOffer());
                DAOUtil.setPreparedStatementLongValue(pstmt, 10, waitlistSummary.getDaysAppStartToOffer());
                DAOUtil.setPreparedStatementLongValue(pstmt, 11, waitlistSummary.getDaysReviewedToOffer());
                DAOUtil.setPreparedStatementLongValue(pstmt, 12, waitlistSummary.getDaysOfferedToAdmit());
                DAOUtil.setPreparedStatementLongValue(pstmt, 13, waitlistSummary.getDaysAppReceivedToAdmit());
                DAOUtil.setPreparedStatementLongValue(pstmt, 14, waitlistSummary.getDaysAppStartedToDischarge());
                DAOUtil.setPreparedStatementLongValue(pstmt, 15, waitlistSummary.getDaysTotalSinceLastDischarge());
                DAOUtil.setPreparedStatementLongValue(pstmt, 16, waitlistSummary.getDaysBedDaysCare());
                
                pstmt.setLong(17, user.getUserKey());
                pstmt.setTimestamp(18, new Timestamp(System.currentTimeMillis()));
                
                // The WHERE ID comes last as parameter 19, after the eighteen SET values, matching
                // the placeholder order in updateWaitlist.
                pstmt.setLong(19, waitlistSummary.getId());
                
                recordsUpdated = pstmt.executeUpdate();
                
                if (recordsUpdated > 0)
                {
                    // log results
                    if (log.isDebugEnabled()) log.debug("waitlistsummary updated, ID = {}", waitlistSummary.getId());
                }
                else
                {
                    // A zero-row update is only logged. The method returns 0, so a caller has to
                    // check the return value to detect it.
                    log.error("0 waitlistsummary updated!");
                }
            }
        }
        catch (KeyGenException e)
        {
            // Only the insert path calls getNextKey, so this catch is reached only when a new row
            // was being created.
            log.error("Unable to generate a key for a waitlistsummary.", e);
            throw new DAOUpdateException("Unable to generate a key for a waitlistsummary",e);
        }
        catch (SQLException e)
        {
            log.error("Unable to insert/update the waitlistsummary in the database.", e);
            throw new DAOUpdateException("Unable to insert/update the waitlistsummary in the database",e);
        }
        catch (DAORetrievalException e)
        {
            // This is where getByReferralKey failures arrive, including its duplicate-referral
            // case and the row cap, and they are rethrown as DAOUpdateException.
            log.error("Unable to insert/update the waitlistsummary in the database.", e);
            throw new DAOUpdateException("Unable to insert/update the waitlistsummary in the database",e);
        }
        finally
        {
            DAOUtil.closeResultSet(rset);
            DAOUtil.closeStatement(pstmt);
        }
        return recordsUpdated;
    }
    

    @Override
    public int remove(long key, UserDTO user, Connection conn)  
        throws DAORemovalException
    {
        String func = "WaitlistDAO.remove";
        
        log.error("not yet implemented.");
        throw new DAORemovalException("WaitlistDAO.remove not yet implemented.");
    }
    
    /**
     * Turns every row of the result set into a DTO, in query order, and returns them as an array
     * that is never null. For each row it also looks up the referral's special circumstances and
     * both institutions, reusing the same connection while the result set is still open.
     */
    private WaitListSummaryDTO[] populateResults(ResultSet rset, UserDTO user, Connection conn)
        throws SQLException, UserException
    {
        String func = "WaitlistDAO.populateResults";
        
        ArrayList waitlistSummarysFound = new ArrayList();
        
        // The limit is checked after the row counter is incremented, so only a row beyond the
        // limit throws. With a limit of 500, at most 500 rows are returned, and the 501st row
        // aborts the whole call with no partial result.
        long maxRecordLimit = ApplicationProperties.getPropertyLong("MaxRecordsReturnedLimit");
        
        // The counter counts rows read, so the limit check below compares the number of rows read
        // so far against the configured maximum.
        int recordCount = 0;
        
        while (rset.next())
        {
            recordCount++;
            
            if (recordCount > maxRecordLimit)
            {
                throw new UserException("Your search has exceeded the maximum allowed records of " + maxRecordLimit
                            + ".\nPlease go back and restrict your search criteria.");
            }
            
            if (log.isDebugEnabled()) {}
            
            // The view's ID column becomes the DTO key through the constructor; all other fields
            // are set afterwards through setters.
            WaitListSummaryDTO currentWaitList = new WaitListSummaryDTO(
                    rset.getLong("ID"));
            
            // JDBC getLong returns 0 for a SQL NULL, so a row without a referral carries referral
            // key 0, and 0 is what is passed to the special-circumstance lookup below.
            long referralKey = rset.getLong("REFERRAL_KEY");
            currentWaitList.setReferralKey(referralKey);
            currentWaitList.setPatientName(rset.getString("PATIENT_NAME"));
            currentWaitList.setSsn(rset.getString("SSN"));
            currentWaitList.setAppStatus(rset.getString("APP_STATUS"));
            currentWaitList.setProgramType(rset.getString("PROGRAM_TYPE"));
            currentWaitList.setPreviousProgramType(rset.getString("PREVIOUS_PROGRAM_TYPE"));
            currentWaitList.setReasonNotAdmitted(rset.getString("REASON_NOT_ADM"));
            
            // This is one extra ReferralsDAO call per row, made on the same connection. A large
            // result therefore costs one additional query per row, up to the row cap.
            String specialCircumstancesString = ReferralsDAO.getReferralSpecialCircumstancesString(referralKey, user, conn);
            currentWaitList.setSpecialCircumstanceList(specialCircumstancesString);
            
            currentWaitList.setRegionId(rset.getLong("REGION_ID"));
            
            // Institutions are resolved through InstitutionDAO from the key column read as a
            // string, one call for the servicing institution and one for the requesting
            // institution.
            currentWaitList.setServicingInstitution(
                        InstitutionDAO.getInstitutionByKey(rset.getString("SERVICING_INSTITUTION_KEY")));
            currentWaitList.setRequestingInstitution(
                        InstitutionDAO.getInstitutionByKey(rset.getString("REQUESTING_INSTITUTION_KEY")));
            
            currentWaitList.setDateAppReceived(rset.getDate("DATE_APP_RECEIVED"));
            currentWaitList.setDateAppStarted(rset.getDate("DATE_APP_START"));
            currentWaitList.setDateAppReviewComplete(rset.getDate("DATE_APP_REVIEW_COMPLETE"));
            currentWaitList.setDateFirstOfferedAdmit(rset.getDate("DATE_FIRST_OFFER_ADMIT"));
            // DATE_SCHEDULED is read from the view here, although the insert statement does not
            // write it; only the update branch of save sets it.
            currentWaitList.setDateScheduled(rset.getDate("DATE_SCHEDULED"));
            currentWaitList.setDateAdmit(rset.getDate("DATE_ADMIT"));
            currentWaitList.setDateDischarge(rset.getDate("DATE_DISCHARGE"));
            currentWaitList.setDatePreviousAdmit(rset.getDate("DATE_PREVIOUS_ADM"));
            currentWaitList.setDatePreviousDischarge(rset.getDate("DATE_PREV_DISCHARGE"));
            
            currentWaitList.setAdmitRegular(rset.getLong("REG_ADM"));
            currentWaitList.setAdmitCAT(rset.getLong("CAT_ADM"));
            currentWaitList.setAdmitDual(rset.getLong("DUAL_ADM"));
            currentWaitList.setAdmitOther(rset.getLong("OTHER_ADM"));
            
            currentWaitList.setCreatedBy(rset.getLong("CREATED_BY"));
            currentWaitList.setCreatedDate(rset.getDate("CREATED_DATE"));
            // The full-name columns are selected from the view and exist only there; the insert
            // and update statements never write them.
            currentWaitList.setCreateByName(rset.getString("CREATED_BY_FULL_NAME"));
            currentWaitList.setModifiedBy(rset.getLong("MODIFIED_BY"));
            currentWaitList.setModifiedDate(rset.getDate("MODIFIED_DATE"));
            currentWaitList.setModifiedByName(rset.getString("MODIFIED_BY_FULL_NAME"));
            
            waitlistSummarysFound.add(currentWaitList);
        }
        
        // The typed toArray gives a WaitListSummaryDTO array of exactly the row count, so no
        // matching rows yields an empty array rather than null.
        return (WaitListSummaryDTO[]) waitlistSummarysFound.toArray(
                new WaitListSummaryDTO[waitlistSummarysFound.size()]);
    }
}
