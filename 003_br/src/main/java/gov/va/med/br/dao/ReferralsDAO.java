package gov.va.med.br.dao;

import gov.va.med.br.dto.BaseDTO;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.NotificationDTO;
import gov.va.med.br.dto.PatientDTO;
import gov.va.med.br.dto.ReferralBaseDTO;
import gov.va.med.br.dto.ReferralDTO;
import gov.va.med.br.dto.ReferralSearchCriteriaDTO;
import gov.va.med.br.dto.ReferralStatusCodeDTO;
import gov.va.med.br.dto.ReferralStatusDTO;
import gov.va.med.br.dto.ReferralTypeDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.dto.WaitListSummaryDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.exception.DAOException;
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
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads and writes referrals. Full referrals are read from REFERRAL_VIEW, and searches run against
 * REFERRAL_CURRENT_STATUS_VIEW. Methods that take a Connection use the caller's connection.
 * getAllTypes, getTypesByServiceAreas, getReferralNote and addReferralNote open and close their
 * own connection.
 */
public class ReferralsDAO extends BaseDAO
{
  /** A logger object. */
  private static final Logger log = LogManager.getLogger(ReferralsDAO.class);

  /**
   * These fragments keep their leading or trailing spaces because getAll joins them directly, as
   * in selectReferrals + patient clause + order by.
   */
  private final String selectReferrals = "select * from REFERRAL_VIEW ";

  private final String selectReferral = "select * from REFERRAL_VIEW where referral_key = ? ";

  private final String selectAllReferralsForPatientWhereClause = " where patient_key = ? ";

  private final String selectAllReferralTypes = "SELECT * FROM referral_types ";

  /**
   * This is static because the static getReferralSpecialCircumstances uses it. The join to
   * VALID_CODES supplies the code and description for each key.
   */
  private static final String selectReferralSpecialCircumstances = "SELECT RSC.REFERRAL_KEY, RSC.SPECIAL_CIRCUMSTANCE_KEY, VC.CODE_TYPE, VC.CODE, VC.DESCRIPTION " +
      "FROM REFERRAL_SPECIAL_CIRC RSC JOIN VALID_CODES VC on RSC.SPECIAL_CIRCUMSTANCE_KEY= VC.VALID_CODE_KEY where RSC.REFERRAL_KEY = ? ";

  private final String insertReferralSpecialCircumstances = "INSERT INTO REFERRAL_SPECIAL_CIRC (REFERRAL_KEY, SPECIAL_CIRCUMSTANCE_KEY) VALUES (?, ?) ";

  private final String orderByCreateDateClause = "ORDER BY created_date DESC ";

  /**
   * Placeholder order 1 to 18 must match the setters in the insert branch of save. Created and
   * modified date and user are set to the same values on insert.
   */
  private final String insertReferral = "INSERT INTO referrals ( referral_key, referral_type_key, patient_key, "
      + "REFERRED_FROM_INSTITUTION, REFERRED_TO_INSTITUTION, application_start_date, "
      + "area_initiating_referral, agency_type, fee_basis_training_yn, "
      + "created_date, created_by, modified_date, modified_by, ADMIT_DATE, DISCHARGE_DATE, "
      + "PREVIOUS_PROGRAM_TYPE_KEY, PREVIOUS_ADMIT_DATE, PREVIOUS_DISCHARGE_DATE "
      + ") VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

  /**
   * Placeholders 1 to 15 are the new values, 16 is the referral key, and 17 is the modified date
   * the caller read. Reordering columns means changing the indexes in save.
   */
  private final String updateReferral = "UPDATE referrals SET "
      + "referral_type_key          = ?, "
      + "patient_key                = ?, "
      + "REFERRED_FROM_INSTITUTION  = ?, "
      + "REFERRED_TO_INSTITUTION    = ?, "
      + "application_start_date     = ?, "
      + "area_initiating_referral   = ?, "
      + "agency_type                = ?, "
      + "fee_basis_training_yn      = ?, "
      + "ADMIT_DATE                 = ?, "
      + "DISCHARGE_DATE             = ?, "
      + "PREVIOUS_PROGRAM_TYPE_KEY  = ?, "
      + "PREVIOUS_ADMIT_DATE        = ?, "
      + "PREVIOUS_DISCHARGE_DATE    = ?, "
      + "modified_date              = ?, "
      + "modified_by                = ? "
      + "WHERE referral_key = ? AND modified_date = ?";

  private final String getReferralNotes = "SELECT referral_notes " +
      "FROM referrals " +
      "WHERE referral_key = ?";

  private final String updateReferralNotes = "UPDATE referrals SET referral_notes = ? " +
      "WHERE referral_key = ?";

  @Override
  /**
   * Get a database connection.
   * @return a database connection.
   * @throws DAOConnectionException
   */
  public Connection getConnection() throws DAOConnectionException {
    return DAOUtil.getConnection();
  }

  /**
   * Retrieves all referral types.
   *
   * @return ReferralTypeDTO[]
   * @throws DAORetrievalException - where error occurs retrieving data
   */
  public ReferralTypeDTO[] getAllTypes(UserDTO user) throws DAORetrievalException,DAOConnectionException
  {
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rset = null;

    List<ReferralTypeDTO> referralTypes = new ArrayList<>();

    try {
      conn = getConnection();
      pstmt = conn.prepareStatement(selectAllReferralTypes);
      rset = pstmt.executeQuery();

      while( rset.next() ) {
        ReferralTypeDTO currentReferralType = new ReferralTypeDTO();

        currentReferralType.setReferralTypeKey ( rset.getLong("REFERRAL_TYPE_KEY") );
        currentReferralType.setServiceAreaKey( rset.getLong("SERVICE_AREA_KEY") );
        currentReferralType.setDescription( rset.getString("DESCRIPTION"));

        referralTypes.add(currentReferralType);
      }
    } catch (SQLException e) {
      log.error("Unable to get the referral types from the database.", e);
      throw new DAORetrievalException("Unable to get the referral types from the database", e);
    } finally {
      DAOUtil.closeResultSet(rset);
      DAOUtil.closeStatement(pstmt);
      DAOUtil.closeConnection(conn);
    }

    return referralTypes.toArray(new ReferralTypeDTO[referralTypes.size()]);
  }

  /**
   * Get a list of referral types that are valid for the given service areas.
   * If serviceAreas is empty, then return all referral types.
   *
   * @param serviceAreas List of service areas.
   * @return List of referral types.
   * @throws DAORetrievalException
   * @throws DAOConnectionException
   */
  public List<ReferralTypeDTO> getTypesByServiceAreas( CodeDTO[] serviceAreas ) throws DAORetrievalException,DAOConnectionException {
    StringBuilder sql = new StringBuilder("SELECT * FROM referral_types");
    List<Object> params = new ArrayList<>();

    // Add a WHERE clause to limit the referral types to the service areas.
    if( serviceAreas.length > 0 ) {
      // One placeholder is added per service area. Three areas give "IN (?,?,?)" once the trailing
      // comma is removed. An empty array adds no WHERE clause, so every type is returned. A null
      // array throws NullPointerException.
      sql.append(" WHERE SERVICE_AREA_KEY in (");
      for( CodeDTO sa : serviceAreas ) {
        sql.append("?,");
        params.add(sa.getKey()); // Add the service area key as a parameter.
      }
      // This is only reached after at least one "?," has been appended, so it removes a comma and
      // never the opening parenthesis.
      sql.deleteCharAt(sql.length()-1);
      sql.append(")");
    }

    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rset = null;

    List<ReferralTypeDTO> retVal = new ArrayList<>();

    try {
      conn = getConnection();
      pstmt = conn.prepareStatement( sql.toString() );

      // Set the service area parameters.
      for( int i = 0; i < params.size(); i++ ) {
        // JDBC parameter indexes start at 1.
        pstmt.setObject(i+1, params.get(i));
      }

      rset = pstmt.executeQuery();

      while( rset.next() ) {
        ReferralTypeDTO currentReferralType = new ReferralTypeDTO();

        currentReferralType.setReferralTypeKey ( rset.getLong("REFERRAL_TYPE_KEY") );
        currentReferralType.setServiceAreaKey( rset.getLong("SERVICE_AREA_KEY") );
        currentReferralType.setDescription( rset.getString("DESCRIPTION"));

        retVal.add(currentReferralType);
      }
    } catch (SQLException e) {
      log.error("Unable to get the referral types from the database.", e);
      throw new DAORetrievalException("Unable to get the referral types from the database", e);
    } finally {
      DAOUtil.closeResultSet(rset);
      DAOUtil.closeStatement(pstmt);
      DAOUtil.closeConnection(conn);
    }

    return retVal;
  }

  /**
   * Retrieves all records if patientKey is 0, else gets those filed under a given
   * patient.  The caller MUST close the connection that is passed in!
   *
   * @param patientKey - long value of patient
   * @return ReferralDTO[]
   * @throws DAORetrievalException - where error occurs retrieving data
   */
  @Override
  public BaseDTO[] getAll(long patientKey, UserDTO user, Connection conn) throws DAORetrievalException
  {
    ReferralDTO[] referrals = new ReferralDTO[0];
    PreparedStatement pstmt = null;
    ResultSet rset = null;

    try
    {
      // A key of 0 selects every referral, newest first. Any other value, including a negative
      // one, is used as a patient filter.
      if(patientKey == 0)
      {
        pstmt = conn.prepareStatement( selectReferrals+orderByCreateDateClause);
        if( log.isDebugEnabled() ) { log.debug( "query = {}", selectReferrals ); }
      }
      else
      {
        pstmt = conn.prepareStatement( selectReferrals + selectAllReferralsForPatientWhereClause + orderByCreateDateClause);
        pstmt.setLong(1, patientKey);
        if( log.isDebugEnabled() ) { log.debug( "query = {} patientKey = {}", selectReferrals + selectAllReferralsForPatientWhereClause, patientKey); }
      }

      rset = pstmt.executeQuery();

      // populateResults closes conn when it finishes, so conn is no longer usable after this call.
      // Only the statement and result set are left for the finally block.
      referrals = populateResults(rset, user, conn );
    }
    catch( Exception e )
    {
      log.error("Unable to get the referrals from the database.", e);
      throw new DAORetrievalException("Unable to get the referrals from the database", e);
    }
    finally
    {
      DAOUtil.closeResultSet(rset);
      DAOUtil.closeStatement(pstmt);
    }

    return referrals;
  }

  /**
   * Get the referral for the given key.
   * @param referralKey Key of the referral.
   * @param user Context user.
   * @param conn DB connection.  The caller MUST close the connection that is passed in.
   * @return Referral or NULL if no referral is found with the given key.
   * @throws DAORetrievalException
   */
  @Override
  public BaseDTO get( long referralKey, UserDTO user, Connection conn ) throws DAORetrievalException {
    PreparedStatement pstmt = null;
    ResultSet rset = null;
    ReferralDTO referralDTO = null;

    try {
      pstmt = conn.prepareStatement( selectReferral );
      pstmt.setLong(1, referralKey);
      if( log.isDebugEnabled() ) { log.debug( "query = {} referralKey = {}", selectReferral, referralKey ); }

      rset = pstmt.executeQuery();

      // Try to get the one-and-only referral. Return it if found.
      ReferralDTO[] referrrals = populateResults( rset, user, conn );

      if( log.isDebugEnabled() && (referrrals != null) )  { log.debug("referrrals length = {}", referrrals.length); }

      // No matching row leaves referralDTO null. More than one match is logged and also returns
      // null rather than picking one of them.
      if( referrrals != null ) {
        if( referrrals.length == 1 ) {
          referralDTO = referrrals[0];
        } else if( referrrals.length > 1 ) {
          log.error( "Found more than one referral with key = {}", referralKey );
        }
      }
    } catch ( SQLException e ) {
      log.error( "Unable to get referral from database: {}", e.getMessage() );
      throw new DAORetrievalException( "Unable to get referral from database.", e );
    } catch( Exception e ) {
      log.error( "Unable to get referral from database: {}", e.getMessage() );
      throw new DAORetrievalException("Unable to get referral from database.", e);
    } finally {
      DAOUtil.closeResultSet(rset);
      DAOUtil.closeStatement(pstmt);
    }

    return referralDTO;
  }

  /**
   * Search for referrals based on passed in search criteria.
   * The caller MUST close the connection that is passed in!
   *
   * @param searchCriteria FROM and TO referral institution(s) to limit search results by.
   * @param user User object of user that will execute the search.
   * @param conn Database connection to use when executing search.
   * @return BaseDTO[] returns array of matching referrals based on search criteria
   * @throws DAORetrievalException - where error occurs retrieving data
   */
  @Override
  public BaseDTO[] search(BaseDTO searchCriteria, UserDTO user, Connection conn) throws DAORetrievalException, UserException
  {
    // some string constants that will be used to build the referral search sql query
    String sqlWhere = "WHERE ";
    String sqlAnd = "AND ";
    String patientKeyCondition = "patient_key = ";
    String referredFromInstitutionCondition = "REFERRED_FROM_INSTITUTION IN ";
    String referredToInstitutionCondition = "REFERRED_TO_INSTITUTION IN ";
    String initiatingAreaCondition = "area_initiating_referral IN ";
    String referralTypeCondition = "referral_type_key IN ";
    String referralStatusCondition = "referral_status_code_key IN ";
    String afterFromDateCondition = "created_date >= ";
    String beforeToDateCondition = "created_date < ";

    ReferralBaseDTO[] referrals = new ReferralBaseDTO[0];

    // Any other BaseDTO subtype fails here with a ClassCastException. This happens before the try,
    // so it is not wrapped in DAORetrievalException.
    ReferralSearchCriteriaDTO refSearchCriteria = (ReferralSearchCriteriaDTO)searchCriteria;

    Statement stmt = null;

    ResultSet rset = null;

    try
    {
      // Each condition ends with a space because conditions are joined as "WHERE c1 AND c2 ...".
      // An empty list leaves the query with no WHERE clause at all.
      List<String> whereConditions = new ArrayList<>();

      long patientKey = refSearchCriteria.getPatientKey();
      List<?> fromInstitutions = refSearchCriteria.getFromInstitutions();
      List<?> toInstitutions = refSearchCriteria.getToInstitutions();
      List<?> combinedInstitutions = refSearchCriteria.getCombinedInstitutions();
      List<?> initiatingAreas = refSearchCriteria.getInitiatingAreas();
      List<ReferralTypeDTO> referralTypes = refSearchCriteria.getReferralTypes();
      List<ReferralStatusCodeDTO> referralStatuses = refSearchCriteria.getReferralStatuses();
      Date fromDate = refSearchCriteria.getFromDate();
      Date toDate = refSearchCriteria.getToDate();

      // if patientKey was specified, then add it to search criteria list
      if(patientKey > 0)
      {
        // Only a positive key filters by patient. In contrast, getAll treats only 0 as "all
        // patients".
        whereConditions.add( patientKeyCondition + patientKey + " ");
      }

      // use the combined "From" and "To" institution lists if "Use Combined Institutions" checkbox is checked
      if(refSearchCriteria.getUseCombinedInstitutionsOnly() == false)
      {
        // add the "From Institution(s)" to the search criteria list
        if(fromInstitutions != null && fromInstitutions.size() > 0 )
        {
          // These lists are read only when the combined flag is false. When it is true they are
          // ignored, and only the combined list below is used.
          StringBuffer institutionsStBuf = new StringBuffer();
          Iterator<?> institutionsIter = fromInstitutions.iterator();
          int i = 0;
          while( institutionsIter.hasNext() )
          {
            // Elements must be Long. Anything else throws ClassCastException, which is wrapped as
            // DAORetrievalException. The keys [12, 34] produce "REFERRED_FROM_INSTITUTION IN (
            // 12,34 ) ".
            long institutionKey = ((Long)institutionsIter.next()).longValue();
            if( i == 0 )
            {
              institutionsStBuf.append( institutionKey );
            }
            else
            {
              institutionsStBuf.append( ","+institutionKey );
            }
            i++;
          }

          whereConditions.add( referredFromInstitutionCondition + "( "  + institutionsStBuf + " ) "); 
        }

        // add the "To Institution(s)" to the search criteria list
        if(toInstitutions != null && toInstitutions.size() > 0 )
        {
          StringBuffer institutionsStBuf = new StringBuffer();
          Iterator<?> institutionsIter = toInstitutions.iterator();
          int i = 0;
          while( institutionsIter.hasNext() )
          {
            long institutionKey = ((Long)institutionsIter.next()).longValue();
            if( i == 0 )
            {
              institutionsStBuf.append( institutionKey );
            }
            else
            {
              institutionsStBuf.append( ","+institutionKey );
            }
            i++;
          }

          whereConditions.add( referredToInstitutionCondition + "( " + institutionsStBuf + " ) " ); 
        }
      }
      else
      {
        if(combinedInstitutions != null && combinedInstitutions.size() > 0 )
        {

          StringBuffer institutionsStBuf = new StringBuffer();
          Iterator<?> institutionsIter = combinedInstitutions.iterator();
          int i = 0;
          while( institutionsIter.hasNext() )
          {
            long institutionKey = ((Long)institutionsIter.next()).longValue();
            if( i == 0 )
            {
              institutionsStBuf.append( institutionKey);
            }
            else
            {
              institutionsStBuf.append( ","+institutionKey );
            }
            i++;
          }

          // The OR pair is wrapped in its own parentheses so that, when joined with the other
          // conditions by AND, it stays one condition. For the key set 5,7 this matches a referral
          // whose from side or to side is 5 or 7.
          whereConditions.add( " (" + referredFromInstitutionCondition + 
                               "( " + institutionsStBuf + " ) " +
                               " OR " + referredToInstitutionCondition + "( "  + institutionsStBuf + " ) ) " );
        }
      }

      // add "Initiating Area(s)" to the search criteria list...
      if(initiatingAreas != null && initiatingAreas.size() > 0 )
      {
        StringBuffer areasStBuf = new StringBuffer();
        Iterator<?> areasIter = initiatingAreas.iterator();
        int i = 0;
        while( areasIter.hasNext() )
        {
          // Initiating area elements must be CodeDTO, and only their key goes into the IN list.
          CodeDTO areaCodeDTO = (CodeDTO)areasIter.next();
          long areaKey = areaCodeDTO.getKey();
          if( i == 0 )
          {
            areasStBuf.append(areaKey );
          }
          else
          {
            areasStBuf.append(","+areaKey );     
          }
          i++;
        }

        whereConditions.add( initiatingAreaCondition + "( " + areasStBuf + " ) " ); 
      }

      // add "Referral Type(s)" to the search criteria list
      if( referralTypes != null && referralTypes.size() > 0 ) {
        StringBuffer typesStBuf = new StringBuffer();
        Iterator<ReferralTypeDTO> typesIter = referralTypes.iterator();
        int i = 0;
        while( typesIter.hasNext() ) {
          ReferralTypeDTO typeDTO = typesIter.next();
          long typeKey = typeDTO.getReferralTypeKey();
          if( i == 0 ) {
            typesStBuf.append( typeKey );
          } else {
            typesStBuf.append( "," + typeKey );
          }
          i++;
        }

        whereConditions.add( referralTypeCondition + "( " + typesStBuf + " ) " );
      }

      // add "Referral Statuses" to the search criteria list
      if( referralStatuses != null && referralStatuses.size() > 0 ) {
                StringBuffer statusesStBuf = new StringBuffer();
                Iterator<ReferralStatusCodeDTO> statusesIter = referralStatuses.iterator();
                int i = 0;
                while( statusesIter.hasNext() ) {
                    ReferralStatusCodeDTO statusCodeDTO = statusesIter.next();
                    long statusKey = statusCodeDTO.getKey();
                    if( i == 0 ) {
                        statusesStBuf.append( statusKey );
                    } else {
                        statusesStBuf.append( "," + statusKey );
                    }
                    i++;
                }

                whereConditions.add( referralStatusCondition + "( " + statusesStBuf + " ) " );
            }

      // add the "from DATE" to search criteria list
      if(fromDate != null)
      {
        // The lower bound is inclusive. to_date with a date-only pattern gives midnight, so the
        // whole from day is included. The same pattern string is passed to to_date so the database
        // parses exactly what Util.formatDate wrote.
        whereConditions.add( afterFromDateCondition +" to_date('" +  Util.formatDate(fromDate, "MM/dd/yyyy")  + "', '" + "MM/dd/yyyy" + "') " );
      }

      // add the "to" / "before" DATE to search criteria list
      if(toDate != null)
      {

        // The upper bound is exclusive and moved to midnight at the start of the following day, so
        // every referral created on the to date matches. A toDate of day D at 14:30 becomes
        // created_date < D+1 at 00:00. Calendar.getInstance uses the JVM default time zone.
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime( toDate );

        // remove time part
        cal.set( Calendar.HOUR_OF_DAY, 0);
        cal.set( Calendar.MINUTE, 0);
        cal.set( Calendar.SECOND, 0 );
        cal.set( Calendar.MILLISECOND, 0);
        // "add one day" - we want referrals that were created "before this date" plus one day, that way we make sure we're also matching referrals created "on" the
        // "to" date...
        cal.add( Calendar.DAY_OF_MONTH, 1 );

        Date toDatePlusOneDay = cal.getTime();
        log.debug("Calendar object that represents 'toDate': {}", cal );

        // Use formatted date in SQL query
        whereConditions.add( beforeToDateCondition + " to_date('" + Util.formatDate(toDatePlusOneDay, "MM/dd/yyyy") + "', '" + "MM/dd/yyyy" + "') " );
      }


      // build the sql query
      StringBuffer sqlReferralQuery = new StringBuffer( "select * from REFERRAL_CURRENT_STATUS_VIEW ");

      // add where clause and search criteria (if there is any) to query
      if( whereConditions.size() > 0 )
      {
        sqlReferralQuery.append(sqlWhere);

        Iterator<String> whereCondIter = whereConditions.iterator(); 
        int i = 0;
        while( whereCondIter.hasNext() )
        {
          String curWhereCondition = whereCondIter.next();
          if( i == 0 ) 
          {
            sqlReferralQuery.append( curWhereCondition );
          }
          else
          {
            sqlReferralQuery.append( sqlAnd + curWhereCondition );
          }

          i++;
        }
      }

      sqlReferralQuery.append(orderByCreateDateClause);

      if( log.isDebugEnabled() ) { log.debug("Referral Status Query: {}", sqlReferralQuery); }

      // All values are already written into the SQL text, so a plain Statement is used and no
      // parameters are bound.
      stmt = conn.createStatement();
      rset = stmt.executeQuery( sqlReferralQuery.toString() );

      // Unlike populateResults, this path reads only the search view's columns and leaves conn
      // open.
      referrals = populateBaseReferralResults( rset, user, conn );
    }
    catch( SQLException e )
    {
      log.error("Error searching for referrals in database: {}", e.getMessage(), e );
      throw new DAORetrievalException("Error searching for referrals in database.", e );
    }
    catch( UserException e )
    {
      log.error("Error searching for referrals in database: {}", e.getMessage(), e );
      throw e;
    }
    catch( Exception e )
    {
      log.error("Error searching for referrals in database: {}", e.getMessage(), e );
      throw new DAORetrievalException("Error searching for referrals in database.", e );
    }
    finally
    {
      DAOUtil.closeResultSet(rset);
      DAOUtil.closeStatement(stmt);
    }

    return referrals; 

  }

  /*** Add a note to the given referral in the database.
   * 
   * @param referralKey Referral key.
   * @param newNoteText new note
   * @param user UserDTO
   * @throws DAOUpdateException
   * @throws DAORetrievalException
   * @throws DAOConnectionException
   * @throws UserException
   */
  public void addReferralNote(long referralKey, String newNoteText, UserDTO user ) throws DAOUpdateException, DAORetrievalException, DAOConnectionException, UserException 
  {
    // First get the text of the existing note, to which the new note will be appended
    
    String existingReferralNotes = getReferralNote(referralKey, user);
    // The existing text is read first, on its own connection. The whole column is then overwritten
    // with the old text plus the new entry.
    try (Connection conn = getConnection()) {
      try (PreparedStatement pstmt = conn.prepareStatement( updateReferralNotes )) {

        // Even an empty note gets the two leading newlines. Each entry is a separator line, the
        // author and timestamp, the station, a blank line and then the note text.
        StringBuffer noteToUpdate = new StringBuffer(existingReferralNotes+"\n\n");
                
        noteToUpdate.append( "=========================================================\nAdded by: " +
                             user.getUserInfo().getPersonNameDefaultFormat() + " on "+
                             Util.getTodaysDateString("MM/dd/yyyy HH:mm:ss z") + "\n" +
                             "Station: " + user.getInstitutionCurrent().getDisplayText()+"\n\n"+
                             newNoteText);
        
        pstmt.setString(1, noteToUpdate.toString()); 
        pstmt.setLong(2, referralKey);

        int rowsUpdated = pstmt.executeUpdate();

        // A missing referral reads as an empty note above, so it is caught here as zero updated
        // rows.
        if( rowsUpdated < 1 ) {
          throw new DAOUpdateException( "Update failed, no rows found with referral key = "+ referralKey );
        } else if( rowsUpdated > 1 ) {
          throw new DAOUpdateException( "Updated too many rows, multiple rows found with referral key = "+ referralKey );
        }
      }
    } catch( SQLException sqle ) {
      throw new DAOUpdateException( "Unable to save note to database", sqle );
    }
  }

  /** Get the existing note for the given referral from the database.
   * @param referralKey Referral key.
   * @param user UserDTO
   * @return Note string, or an empty string if there is no note.
   * @throws DAOUpdateException
   * @throws DAORetrievalException
   * @throws DAOConnectionException
   * @throws UserException
   */
  public String getReferralNote(long referralKey, UserDTO user ) throws DAOUpdateException, DAORetrievalException, DAOConnectionException, UserException 
  {
    // if there is no note, an empty string is returned
    String notes = "";

    try (Connection conn = getConnection()) {
      try (PreparedStatement pstmt = conn.prepareStatement( getReferralNotes )) {

        pstmt.setLong(1, referralKey);

        try (ResultSet rset = pstmt.executeQuery()) {
          // since we were doing a query on the primary key, can assume that there is only one row returned by the query...
          if( rset.next() ) {
            // if notes is null, set string to empty string
            String notesValue = rset.getString("REFERRAL_NOTES");
            if( notesValue == null ) {
              notes = ""; 
            } else {
              notes = notesValue;
            }
          }
        }
      }
    } catch( SQLException sqle ) {
      throw new DAORetrievalException( "Unable to get referral notes from database", sqle );
    }

    return notes;
  }
  /**
   * Save (insert or update) a referral.
   *
   * @param baseDto Referral object to be created/updated.
   * @param user Context user.
   * @return Referral key.
   * @throws DAOUpdateException
   * @throws UserException
   */
  @Override
  public synchronized long save( BaseDTO baseDto, UserDTO user, Connection conn ) throws DAOUpdateException, UserException
  {
    PreparedStatement pstmt = null;
    PreparedStatement pstmtInsertReferralSC = null;

    ReferralDTO referralDto = (ReferralDTO)baseDto;

    int recordsUpdated = 0;
    boolean insert = false;

    // A key of 0 marks a new referral. Any other key is treated as an update of an existing row.
    if( referralDto.getKey() == 0 )
    {
      insert = true;
    }

    try
    {
      if( insert )
      {
        log.debug("Inserting referral");

        // The key is taken from the sequence before the insert so it can be bound here and reused
        // for the special circumstance and status rows.
        referralDto.setKey(DAOUtil.getNextKey( conn, "referrals_seq"));


        pstmt = conn.prepareStatement (insertReferral);

        pstmt.setLong(1, referralDto.getKey());
        pstmt.setLong(2, referralDto.getReferralType().getReferralTypeKey());
        pstmt.setLong(3, referralDto.getPatientKey());
        // The from institution, referral type, initiating area, agency type and previous program
        // type must all be non-null, or the call throws NullPointerException.
        pstmt.setLong(4, referralDto.getReferredFromInstitution().getId());

        // referred to is not a required field - use 0 if it is missing
        long referredToInstitutionID = 0;
        if( referralDto.getReferredToInstitution() != null && referralDto.getReferredToInstitution().getId() != null)
        {
          referredToInstitutionID = referralDto.getReferredToInstitution().getId();
        }
        pstmt.setLong(5, referredToInstitutionID);

        DAOUtil.setPreparedStatementDateParameter(pstmt, 6, referralDto.getStartDate() );

        pstmt.setLong(7, referralDto.getAreaInitiatingReferral().getKey());
        pstmt.setLong(8, referralDto.getAgencyType().getKey());    

        // set fee basis training to "Y" if true, "N" if false, "U" if unknown
        if( (referralDto.getFeeBasisTraining() == 'y') || (referralDto.getFeeBasisTraining() == 'Y'))
        {
          pstmt.setString(9, "Y");
        }
        else if( (referralDto.getFeeBasisTraining() == 'n') || (referralDto.getFeeBasisTraining() == 'N'))
        {
          pstmt.setString(9, "N");
        }
        else
        {
          pstmt.setString(9, "U");
        }

        pstmt.setTimestamp(10, new java.sql.Timestamp(System.currentTimeMillis()));
        pstmt.setLong(11, user.getUserKey());
        pstmt.setTimestamp(12, new java.sql.Timestamp(System.currentTimeMillis()));
        pstmt.setLong(13, user.getUserKey());
        DAOUtil.setPreparedStatementDateParameter(pstmt, 14, referralDto.getAdmitDate());
        DAOUtil.setPreparedStatementDateParameter(pstmt, 15, referralDto.getDischargeDate());
        pstmt.setLong(16, referralDto.getPreviousProgramType().getReferralTypeKey());
        DAOUtil.setPreparedStatementDateParameter(pstmt, 17, referralDto.getPreviousAdmitDate());
        DAOUtil.setPreparedStatementDateParameter(pstmt, 18, referralDto.getPreviousDischargeDate());

        recordsUpdated = pstmt.executeUpdate();

        // One statement is reused for every special circumstance. The referral key is bound once,
        // and only parameter 2 changes per row. The special circumstance array must be non-null,
        // while an empty array inserts nothing.
        pstmtInsertReferralSC = conn.prepareStatement( insertReferralSpecialCircumstances );
        pstmtInsertReferralSC.setLong(1, referralDto.getKey());

        CodeDTO[] specialCircumstances = referralDto.getSpecialCircumstance();

        int referralSCInsertCount = 0;
        // if there are any special circumstances, then add them...
        for(int i=0; i<specialCircumstances.length; i++)
        {
          log.debug("inserting special circumstance # {} key = {}", i, specialCircumstances[i].getKey());

          pstmtInsertReferralSC.setLong(2, specialCircumstances[i].getKey());
          referralSCInsertCount += pstmtInsertReferralSC.executeUpdate();
        }

        log.debug("special circumstances inserted count: {}", referralSCInsertCount);

        // Statuses are saved on the same connection after the referral row exists.
        referralDto.setStatusesReferralKey();
        ReferralStatusDAO referralStatusDAO = new ReferralStatusDAO();
        referralStatusDAO.save( referralDto.getCurrentStatuses(), user, conn );

        // This check runs after the special circumstances and statuses have already been written
        // on conn. Whether those writes are kept when this throws depends on the transaction the
        // caller runs on conn.
        if( recordsUpdated <= 0 )
        {
          log.error("0 referrals inserted!");
          throw new DAOUpdateException("Could not insert referral record.");
        }

        log.debug("Referral inserted, referralKey = {}", referralDto.getKey());


      } // end insert


      else // otherwise update
      {
        log.debug("Updating referral");

        // An update rewrites only the referral row. Special circumstances and statuses are not
        // changed here.
        pstmt = conn.prepareStatement (updateReferral);

        pstmt.setLong(1, referralDto.getReferralType().getReferralTypeKey());
        pstmt.setLong(2, referralDto.getPatientKey());
        pstmt.setLong(3, referralDto.getReferredFromInstitution().getId());

        // referred to is not a required field - use 0 if it is missing
        long referredToInstitutionID = 0;
        if( referralDto.getReferredToInstitution() != null && referralDto.getReferredToInstitution().getId() != null)
        {
          referredToInstitutionID = referralDto.getReferredToInstitution().getId();
        }
        pstmt.setLong(4, referredToInstitutionID);

        DAOUtil.setPreparedStatementDateParameter(pstmt, 5, referralDto.getStartDate() );

        pstmt.setLong(6, referralDto.getAreaInitiatingReferral().getKey());
        pstmt.setLong(7, referralDto.getAgencyType().getKey());

        // set fee basis training to "Y" if true, "N" if false, "U" if unknown
        if( (referralDto.getFeeBasisTraining() == 'y') || (referralDto.getFeeBasisTraining() == 'Y'))
        {
          pstmt.setString(8, "Y");
        }
        else if((referralDto.getFeeBasisTraining() == 'n') || (referralDto.getFeeBasisTraining() == 'N'))
        {
          pstmt.setString(8, "N");
        }
        else
        {
          pstmt.setString(8, "U");
        }

        DAOUtil.setPreparedStatementDateParameter(pstmt, 9, referralDto.getAdmitDate() );
        DAOUtil.setPreparedStatementDateParameter(pstmt, 10, referralDto.getDischargeDate() );
        pstmt.setLong(11, referralDto.getPreviousProgramType().getReferralTypeKey());
        DAOUtil.setPreparedStatementDateParameter(pstmt, 12, referralDto.getPreviousAdmitDate());
        DAOUtil.setPreparedStatementDateParameter(pstmt, 13, referralDto.getPreviousDischargeDate());

        pstmt.setTimestamp(14, new java.sql.Timestamp(System.currentTimeMillis()));
        pstmt.setLong(15, user.getUserKey());
        pstmt.setLong(16, referralDto.getKey());

        // the previous modified date guards against concurrent modification
        pstmt.setTimestamp(17, new java.sql.Timestamp( referralDto.getModifiedDate().getTime() ));

        log.debug( "KEY: " + referralDto.getKey() + " Modified DateTime: " + (new java.sql.Timestamp( referralDto.getModifiedDate().getTime() )));

        recordsUpdated = pstmt.executeUpdate();

        // Zero rows means the row was modified after it was read, or no longer exists. It is
        // reported as a UserException rather than a DAOUpdateException so the message reaches the
        // user, who is told to reload the referral.
        if( recordsUpdated <= 0 )
        {
          throw new UserException("No referral updated! This referral may have been modified while you were viewing it. Try reselecting this referral and re-enter your changes.");
        }

        log.debug("Referral updated, referralKey = {}", referralDto.getKey());

      } // end if insert
    } 

    catch (KeyGenException e)
    {
      log.error("Unable to generate a key for a Referral.", e);
      throw new DAOUpdateException("Unable to generate a key for a Referral", e);
    } 

    catch( SQLException e )
    {
      log.error("Unable to insert/update the Referral in the database.", e);
      throw new DAOUpdateException("Unable to insert/update the Referral in the database",e);
    }
    finally
    {
      DAOUtil.closeStatement(pstmtInsertReferralSC);
      DAOUtil.closeStatement(pstmt);
    } 

    // On insert this is the newly generated key.
    return referralDto.getKey();
  }

  @Override
  public int remove(long key, UserDTO user, Connection conn) throws DAORemovalException {
    String func = "ReferralsDAO.remove";

    log.error("not yet implemented.");
    throw new DAORemovalException("ReferralsDAO.remove not yet implemented.");
  }


  /**
   * This loads the ResultSet into ReferralDTO.
   *
   * @param rset ResultSet from query.
   * @param user Context user.
   * @param conn DB connection.  The caller MUST close the connection that is passed in.
   * @return Array of Referrals.
   * @throws SQLException
   * @throws UserException
   * @throws DAOException
   */
  private ReferralDTO[] populateResults( ResultSet rset, UserDTO user, Connection conn) 
      throws SQLException, UserException, DAOException {
    ArrayList<ReferralDTO> referralsFound = new ArrayList<>();

    PreparedStatement psmtSpecialCircumstance = null;
    ResultSet rsetSpecialCircumstance = null;

    // The limit is read from ApplicationProperties on every call, so a changed value applies to
    // the next search.
    long maxRecordLimit = ApplicationProperties.getPropertyLong("MaxRecordsReturnedLimit");

    // The per-row special circumstance and status queries reuse the caller's connection, which
    // stays open for the caller to close.
    try {

      int recordCount = 0;
      boolean cont = false;

      log.debug( " Start calling initial rset.next() ");
      // Call rset.next the first time to advance to the first row.
      cont = rset.next();
      log.debug( " Done calling initial rset.next() ");

      while( cont ) {
        // The check runs before a row is processed, so exactly maxRecordLimit rows are allowed.
        // With a limit of 500, 500 rows load and the 501st row throws. Everything already
        // collected is discarded.
        if( recordCount >= maxRecordLimit ) {
          throw new UserException( "Your search has exceeded the maximum allowed records of "+maxRecordLimit+".\nPlease go back and restrict your search criteria." );
        }

        recordCount++;
        log.debug("Record # {}", recordCount );

        // Determine current record/row's referral key
        long referralKey = rset.getLong("REFERRAL_KEY");

        log.debug(" starting on referral = " + referralKey );
        
        ReferralDTO currentReferral = new ReferralDTO(referralKey);
        currentReferral.setKey( referralKey );

        ReferralTypeDTO referralType = new ReferralTypeDTO(rset.getLong("REFERRAL_TYPE_KEY"), 
            rset.getLong("referral_type_svc_area_key"), 
            rset.getString("referral_type_description"));
        currentReferral.setReferralType( referralType );

        // lookup/retrieve the referred from institution
        log.debug(" setting from institution " + rset.getString("REFERRED_FROM_INSTITUTION"));
        currentReferral.setReferredFromInstitution( InstitutionDAO.getInstitutionByKey(rset.getString("REFERRED_FROM_INSTITUTION")));

        // lookup/retrieve the referred to institution
        log.debug(" setting to institution " + rset.getString("REFERRED_TO_INSTITUTION"));
        currentReferral.setReferredToInstitution( InstitutionDAO.getInstitutionByKey(rset.getString("REFERRED_TO_INSTITUTION")));

        CodeDTO areaInitiatingReferral = new CodeDTO(rset.getLong("AREA_INITIATING_REFERRAL"));
        areaInitiatingReferral.setDescription(rset.getString("service_area_description"));

        currentReferral.setAreaInitiatingReferral( areaInitiatingReferral);

        CodeDTO agencyType = new CodeDTO(rset.getLong("AGENCY_TYPE"));
        agencyType.setDescription(rset.getString("agency_type_description"));

        currentReferral.setAgencyType( agencyType );
        long patientKey = rset.getLong("PATIENT_KEY");
        currentReferral.setPatientKey( patientKey );

        // The first element of the patient lookup is used. An empty array throws
        // ArrayIndexOutOfBoundsException.
        PatientDTO patients[] = PatientDAO.get(patientKey, user);
        currentReferral.setPatientDTO(patients[0]);


        currentReferral.setStartDate(rset.getDate("APPLICATION_START_DATE"));

        String feeBasisStr = rset.getString("FEE_BASIS_TRAINING_YN");
        // Y or T maps to 'y', N or F maps to 'n', and any other value, including null, maps to
        // 'u'. All comparisons ignore case. save writes back only Y, N or U, so T and F become Y
        // and N on the next save.
        if( "Y".equalsIgnoreCase(feeBasisStr) || "T".equalsIgnoreCase(feeBasisStr)) {
          currentReferral.setFeeBasisTraining('y');
        } else if(("N".equalsIgnoreCase(feeBasisStr)) || ("F".equalsIgnoreCase(feeBasisStr))) {
          currentReferral.setFeeBasisTraining('n');
        } else {
          currentReferral.setFeeBasisTraining('u');
        }
        currentReferral.setReferralNotes(rset.getString("REFERRAL_NOTES"));

        currentReferral.setCreatedDate(rset.getDate("CREATED_DATE"));
        currentReferral.setCreatedBy(rset.getLong("CREATED_BY"));

        StringBuffer createByName = new StringBuffer();
        if( rset.getString("CREATED_BY_FULL_NAME") != null ) { createByName.append(rset.getString("CREATED_BY_FULL_NAME")); }

        currentReferral.setCreateByName(createByName.toString());

        // MODIFIED_DATE must be non-null, or getTime throws NullPointerException. The value
        // becomes the optimistic-lock token used by save.
        Timestamp modifiedTimestamp = rset.getTimestamp("MODIFIED_DATE");
        currentReferral.setModifiedDate( new Date(modifiedTimestamp.getTime()));

        currentReferral.setModifiedBy(rset.getLong("MODIFIED_BY"));

        StringBuffer modifiedByName = new StringBuffer();
        if( rset.getString("MODIFIED_BY_FULL_NAME") != null ) { modifiedByName.append(rset.getString("MODIFIED_BY_FULL_NAME")); }

        currentReferral.setModifiedByName( modifiedByName.toString());

        // now set current referral's special circumstances     
        CodeDTO[] specialCircumstances = getReferralSpecialCircumstances( currentReferral.getKey(), user, conn);
        currentReferral.setSpecialCircumstance( specialCircumstances) ;

        // The previous program type carries no service area, so 0 is used for it.
        ReferralTypeDTO previousProgramType = new ReferralTypeDTO(rset.getLong("PREVIOUS_PROGRAM_TYPE_KEY"), 0, rset.getString("PREVIOUS_PROGRAM_DESCRIPTION"));
        currentReferral.setPreviousProgramType( previousProgramType );
        currentReferral.setAdmitDate( rset.getDate("ADMIT_DATE") );
        currentReferral.setDischargeDate( rset.getDate("DISCHARGE_DATE") );
        currentReferral.setPreviousAdmitDate(rset.getDate("PREVIOUS_ADMIT_DATE"));
        currentReferral.setPreviousDischargeDate(rset.getDate("PREVIOUS_DISCHARGE_DATE"));
        currentReferral.setDaysFromCreateToToday(rset.getInt("days_from_create_date_to_today"));

        currentReferral.setPriorityLevel(rset.getString("PRIORITY_LEVEL"));

        // Get the statuses of this referral...
        ReferralStatusDAO referralStatusDAO = new ReferralStatusDAO();
        // Each row costs two more queries on conn (all statuses, then the latest status), plus the
        // special circumstance query above.
        currentReferral.setStatuses( (ReferralStatusDTO[])referralStatusDAO.getAll( currentReferral.getKey(), user, conn ));

        // Set the current status to the latest one.
        ReferralStatusDTO latestStatus = (ReferralStatusDTO) referralStatusDAO.getLatest( currentReferral.getKey(), user, conn);
        currentReferral.setCurrentStatus(latestStatus);

        log.debug( " Added referral = "+currentReferral.getKey());
        referralsFound.add( currentReferral );

        log.debug( " Done adding referral = " + currentReferral.getKey() );

        // Position result set to next row
        log.debug( " Start calling rset.next() after record: " + recordCount );
        cont = rset.next();
        log.debug( " Done calling rset.next() after record: " + recordCount );

      } // while cont
    }
    finally {
      // Close the special circumstance result set and statement
      DAOUtil.closeResultSet(rsetSpecialCircumstance);
      DAOUtil.closeStatement(psmtSpecialCircumstance);
    }

    return (referralsFound.toArray(new ReferralDTO[referralsFound.size()]));
  }

  /**
   * This loads the ResultSet into ReferralBaseDTO.
   *
   * @param rset ResultSet from query.
   * @param user UserDTO
   * @param conn DB connection.  The caller MUST close the connection that is passed in.
   * @return Array of ReferralBaseDTO
   * @throws SQLException
   * @throws UserException
   */
  private ReferralBaseDTO[] populateBaseReferralResults(ResultSet rset, UserDTO user, Connection conn) 
      throws SQLException, UserException {
    // Loads referrals from the search view without closing conn. Patient name, SSN and current
    // status description come from view columns, so no patient or status lookups run per row.
    // Referral notes are not read here.
    ArrayList<ReferralBaseDTO> referralsFound = new ArrayList<>();

    long maxRecordLimit = ApplicationProperties.getPropertyLong("MaxRecordsReturnedLimit");

    int recordCount = 0;
    boolean cont = false;

    log.debug( " Start calling initial rset.next() ");
    // Call rset.next the first time to advance to the first row.
    cont = rset.next();
    log.debug( " Done calling initial rset.next() ");

    while (cont) {
      // Same limit rule as populateResults: the (limit+1)th row throws and discards all rows read
      // so far.
      if( recordCount >= maxRecordLimit )
      {
        throw new UserException( "Your search has exceeded the maximum allowed records of "+maxRecordLimit+".\nPlease go back and restrict your search criteria." );
      }

      recordCount++;
            log.debug("Record # {}", recordCount);
      if (log.isDebugEnabled()) {
      }

      // Determine current record/row's referral key
      long referralKey = rset.getLong("REFERRAL_KEY");

      log.debug(" starting on referral = " + referralKey );

      ReferralBaseDTO currentReferral = new ReferralBaseDTO(referralKey);
      currentReferral.setKey( referralKey );

      ReferralTypeDTO referralType = new ReferralTypeDTO(rset.getLong("REFERRAL_TYPE_KEY"), 
          rset.getLong("referral_type_svc_area_key"), 
          rset.getString("referral_type_description"));
      currentReferral.setReferralType( referralType );

      // lookup/retrieve the referred from institution
      log.debug(" setting from institution " + rset.getString("REFERRED_FROM_INSTITUTION"));
      currentReferral.setReferredFromInstitution( InstitutionDAO.getInstitutionByKey(rset.getString("REFERRED_FROM_INSTITUTION")));

      // lookup/retrieve the referred to institution
      log.debug(" setting to institution " + rset.getString("REFERRED_TO_INSTITUTION"));
      currentReferral.setReferredToInstitution( InstitutionDAO.getInstitutionByKey(rset.getString("REFERRED_TO_INSTITUTION")));

      CodeDTO areaInitiatingReferral = new CodeDTO(rset.getLong("AREA_INITIATING_REFERRAL"));
      areaInitiatingReferral.setDescription(rset.getString("service_area_description"));

      currentReferral.setAreaInitiatingReferral( areaInitiatingReferral);

      CodeDTO agencyType = new CodeDTO(rset.getLong("AGENCY_TYPE"));
      agencyType.setDescription(rset.getString("agency_type_description"));

      currentReferral.setAgencyType( agencyType );
      long patientKey = rset.getLong("PATIENT_KEY");
      currentReferral.setPatientKey( patientKey );


      // PATIENT_NAME and SSN_FORMATTED must be present in the searched view, so this is only valid
      // for rows from REFERRAL_CURRENT_STATUS_VIEW.
      currentReferral.setPatientName( rset.getString("PATIENT_NAME") );
      currentReferral.setPatientSSN( rset.getString("SSN_FORMATTED") );

      currentReferral.setStartDate(rset.getDate("APPLICATION_START_DATE"));

      String feeBasisStr = rset.getString("FEE_BASIS_TRAINING_YN");
      if( "Y".equalsIgnoreCase(feeBasisStr) || "T".equalsIgnoreCase(feeBasisStr)) {
        currentReferral.setFeeBasisTraining('y');
      } else if(("N".equalsIgnoreCase(feeBasisStr)) || ("F".equalsIgnoreCase(feeBasisStr))) {
        currentReferral.setFeeBasisTraining('n');
      } else {
        currentReferral.setFeeBasisTraining('u');
      }

      currentReferral.setCreatedDate(rset.getDate("CREATED_DATE"));
      currentReferral.setCreatedBy(rset.getLong("CREATED_BY"));

      StringBuffer createByName = new StringBuffer();
      if( rset.getString("CREATED_BY_FULL_NAME") != null ) { createByName.append(rset.getString("CREATED_BY_FULL_NAME")); }

      currentReferral.setCreateByName(createByName.toString());

      Timestamp modifiedTimestamp = rset.getTimestamp("MODIFIED_DATE");
      currentReferral.setModifiedDate( new Date(modifiedTimestamp.getTime()));

      currentReferral.setModifiedBy(rset.getLong("MODIFIED_BY"));

      StringBuffer modifiedByName = new StringBuffer();
      if( rset.getString("MODIFIED_BY_FULL_NAME") != null ) { modifiedByName.append(rset.getString("MODIFIED_BY_FULL_NAME")); }

      currentReferral.setModifiedByName( modifiedByName.toString());

      // now set current referral's special circumstances     
      CodeDTO[] specialCircumstances = getReferralSpecialCircumstances( currentReferral.getKey(), user, conn );
      currentReferral.setSpecialCircumstance( specialCircumstances ) ;

      ReferralTypeDTO previousProgramType = new ReferralTypeDTO(rset.getLong("PREVIOUS_PROGRAM_TYPE_KEY"), 0, rset.getString("PREVIOUS_PROGRAM_DESCRIPTION"));
      currentReferral.setPreviousProgramType( previousProgramType );
      currentReferral.setAdmitDate( rset.getDate("ADMIT_DATE"));
      currentReferral.setDischargeDate( rset.getDate("DISCHARGE_DATE"));
      currentReferral.setPreviousAdmitDate(rset.getDate("PREVIOUS_ADMIT_DATE"));
      currentReferral.setPreviousDischargeDate(rset.getDate("PREVIOUS_DISCHARGE_DATE"));
      currentReferral.setDaysFromCreateToToday(rset.getInt("days_from_create_date_to_today"));
      currentReferral.setPriorityLevel(rset.getString("PRIORITY_LEVEL"));
      // Only the description of the current status is kept here. No status history is loaded.
      currentReferral.setCurrentStatusDescription( rset.getString( "REFERRAL_STATUS_DESCRIPTION" ));

      log.debug( " Added referral = "+currentReferral.getKey());
      referralsFound.add( currentReferral );

      log.debug( " Done adding referral = " + currentReferral.getKey() );

      log.debug( " Start calling rset.next() after record: " + recordCount );
      cont = rset.next();
      log.debug( " Done calling rset.next() after record: " + recordCount );
    }

    return (referralsFound.toArray(new ReferralBaseDTO[referralsFound.size()]));
  }

  /**
   * Get the special circumstance codes for the given referral.
   *
   * @param referralKey Referral key of a referral.
   * @param user Context user.
   * @param conn DB connection.  The caller MUST close the connection that is passed in!
   * @return Special Circumstance codes for the referral or empty array.
   * @throws SQLException
   * @throws UserException
   */
  public static CodeDTO[] getReferralSpecialCircumstances( long referralKey, UserDTO user, Connection conn) 
      throws SQLException, UserException {
    PreparedStatement psmtSpecialCircumstance = null;
    ResultSet rsetSpecialCircumstance = null;

    // initialize an empty special circumstances list
    CodeDTO[] specialCircumstances = new CodeDTO[0];

    // Lookup referral's "special circumstances"...
    psmtSpecialCircumstance = conn.prepareStatement( selectReferralSpecialCircumstances );
    // This uses the caller's connection and never closes it. It returns an empty array when the
    // referral has no special circumstances.
    psmtSpecialCircumstance.setLong(1, referralKey );
    log.debug("referral special circumstance query = {}", 
              selectReferralSpecialCircumstances+" referral key = "+referralKey);
    rsetSpecialCircumstance = psmtSpecialCircumstance.executeQuery();

    ArrayList<CodeDTO> specialCircumstanceList = new ArrayList<>();

    while( rsetSpecialCircumstance.next() )
    {
      // put referral's special circumstance(s) into the list...
      CodeDTO specialCircumstance = new CodeDTO( rsetSpecialCircumstance.getLong("SPECIAL_CIRCUMSTANCE_KEY"),
          rsetSpecialCircumstance.getString("CODE"), 
          rsetSpecialCircumstance.getString("DESCRIPTION"));

      specialCircumstanceList.add( specialCircumstance );
    }

    // close special circumstance query's
    rsetSpecialCircumstance.close();
    psmtSpecialCircumstance.close();

    log.debug("done getting Special Circumstances count: {}", specialCircumstanceList.size());

    // return special circumstances as an array
    specialCircumstances = (CodeDTO[])specialCircumstanceList.toArray(new CodeDTO[specialCircumstanceList.size()]);

    return specialCircumstances;
  }


  /**
   * Get the special circumstance codes for the given referral in a comma separated string.
   *
   * @param referralKey Referral key of a referral.
   * @param user Context user.
   * @param conn DB connection.  The caller MUST close the connection that is passed in!
   * @return Special Circumstance descriptions for the referral or empty string.
   * @throws SQLException
   * @throws UserException
   */
  public static String getReferralSpecialCircumstancesString(long referralKey, UserDTO user, Connection conn) throws SQLException, UserException {

    // A key of 0 or less returns "" without querying.
    String specialCircumstancesString = "";

    if( referralKey > 0 )
    {
      CodeDTO[] specialCircumstances = getReferralSpecialCircumstances( referralKey, user, conn );
      StringBuffer specialCircumstancesBuffer = new StringBuffer();

      if( (specialCircumstances != null) && (specialCircumstances.length > 0))
      {
        for( int g = 0; g < specialCircumstances.length; g++)
        {
          if(g>0)
          {
            specialCircumstancesBuffer.append(", " );
          }
          // ", " goes before every entry after the first, and each description is followed by "
          // \n". Descriptions A and B give "A \n, B \n".
          specialCircumstancesBuffer.append( specialCircumstances[g].getDescription()  + " \n" );
        }
        specialCircumstancesString = specialCircumstancesBuffer.toString();

      }
    }

    return specialCircumstancesString;
  }


  /**
   * A patient has just been marked as deceased.  Every referral for this patient
   * that is not already cancelled, withdrawn, completed, discharged or transferred
   * is cancelled with a reason of "deceased", and the user who last modified its
   * status is notified.
   *
   * @return Number of referrals cancelled.
   */
  public int cancelDeceasedPatientReferrals(PatientDTO patientDTO, UserDTO callingUser) throws KeyGenException, SQLException, UserException, DAOException
  {
    int referralCancelledCount = 0;

    long referralKey = 0;

    // Get all of the referrals for the patient marked as dead and set them to cancelled  		
    ReferralStatusDAO referralStatusDAO = new ReferralStatusDAO();

    ReferralDTO[] referrals = (ReferralDTO[])this.getAll(patientDTO.getPatientKey(), callingUser );

    log.debug("deceased patient total referral count = {}", referrals.length );
    for( int i = 0; i < referrals.length; i++ )
    {
      ReferralDTO currentReferral = (ReferralDTO)referrals[i];
      ReferralStatusDTO currentStatus = currentReferral.getCurrentStatus();
      ReferralStatusDTO referralStatusDeceased = new ReferralStatusDTO();

      // if current status is cancelled, withdrawn, completed, discharged, or transferred, then do nothing...
      if( !(currentStatus.getStatusCode().getDescription().equalsIgnoreCase("Cancelled")) &&
          !(currentStatus.getStatusCode().getDescription().equalsIgnoreCase("Withdrawn")) && 
          !(currentStatus.getStatusCode().getDescription().equalsIgnoreCase("Completed")) && 
          !(currentStatus.getStatusCode().getDescription().equalsIgnoreCase("Discharged")) && 
          !(currentStatus.getStatusCode().getDescription().equalsIgnoreCase("Transferred")) 
          )
      {
        // other wise we need to cancel referral...		
        // Mark referral as cancelled w/reason of "deceased"
        ReferralStatusCodeDTO[] validNextStatuses = referralStatusDAO.getValidNextStatusList( currentStatus.getStatusCode().getKey(), callingUser );
        // cancelStatus stays null when "Cancelled" is not a valid next status from the current
        // one. In that case the referral is left untouched and is not counted.
        ReferralStatusCodeDTO cancelStatus = null;
        for( int j =0; j < validNextStatuses.length; j++ )
        {
          if(validNextStatuses[j].getDescription().equalsIgnoreCase("Cancelled") )
          {
            cancelStatus = validNextStatuses[j];
            break;
          }
        }

        if( cancelStatus != null )
        {
          // set referral key and status code for referral status deceased
          referralStatusDeceased.setReferralKey( currentReferral.getKey() );
          referralStatusDeceased.setStatusCode( cancelStatus );
          CodeDTO statusChangeReasonDeceased = null;
          // Find reason "deceased" for this status...
          CodeDTO[] currentStatusChangeReasons = referralStatusDAO.getStatusChangeReasonsList( cancelStatus.getKey(), callingUser );

          for( int k =0; k < currentStatusChangeReasons.length; k++ )
          {
            if(currentStatusChangeReasons[k].getDescription().equalsIgnoreCase("Deceased") )
            {
              statusChangeReasonDeceased = currentStatusChangeReasons[k];
              break;
            }
          }

          // Nothing is written unless both the Cancelled status and the Deceased reason were
          // found. The order is: save the referral, save the new status, reload it, re-insert it
          // into the waitlist so the entry carries the cancelled status, then notify.
          if( statusChangeReasonDeceased != null )
          {
            // set referral status change (status) reason for referral status deceased
            referralStatusDeceased.setStatusChangeReason( statusChangeReasonDeceased );

            // Save the referral...
            referralKey = this.save(currentReferral, callingUser);

            // Save the referral w/deceased statuses
            referralStatusDAO.save(referralStatusDeceased, callingUser);

            // get the newly saved referral w/status included
            ReferralDTO savedReferral = (ReferralDTO) get( referralKey, callingUser );


            /*** Re-insert referral into waitlist so that it has correct referral status associated with waitlist entry ***/
            WaitlistDAO waitlistDAO = new WaitlistDAO();
            WaitListSummaryDTO waitlistSummary = new WaitListSummaryDTO(savedReferral);
            waitlistDAO.save( waitlistSummary, callingUser );
            /*** end re-insert ***/

            // Notify user who last modified the referral - they need to know that
            // the referral just got cancelled...
            NotificationDTO notification = new NotificationDTO(0,
                "Deceased Patient/Referral Cancelled Notification", 
                "",
                "The system has detected that patient: "+ patientDTO.getPatientInfo().getPersonNameDefaultFormat() + 
                " with SSN: " + patientDTO.getPatientInfo().getSocialSecurityNumberFormattedWithPrefixAndSuffix()  
                + " has been marked as deceased. " +
                " The system has cancelled referral #"+ currentReferral.getKey() + 
                " that was last modified by you.  " +
                "The patient record has also been inactivated. " +
                " \n\n" + 
                "If you believe that this patient was improperly marked as deceased, " +
                " please contact support to have the patient data reviewed.",
                new Date());

            // The notice goes to whoever opened the status that was current before the cancel, not
            // to the calling user.
            UserDTO lastModifiedUser = new UserDTO( currentStatus.getOpenBy());

            // get user w/full user details (like user email)
            lastModifiedUser = SecurityDAO.get( lastModifiedUser, callingUser );

            // add the notification...
            SecurityDAO.addUserNotification( lastModifiedUser, callingUser, notification );

            // count the referral that was cancelled
            referralCancelledCount++;					
          }		
        }		
      }
    }

    log.debug("cancelled referral count = {}", referralCancelledCount );
    return referralCancelledCount;
  }

}
