package gov.va.med.br.dao;

import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.RoleDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.util.DBFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static data access for roles and their menu items. Every method opens its own connection and
 * closes it before returning.
 */
public class RoleDAO
{
	/** The Log4J logger for this class. */
	private static final Logger log = LogManager.getLogger( RoleDAO.class );

	
	private static final String DB_ROLE_CODE = "ROLE_CODE";
	private static final String DB_ROLE_DESC = "ROLE_DESC";

	private static final String rolesQuery = "SELECT * FROM ROLES ORDER BY ROLE_DESC";
	
	/**
	 * The role code is appended to this text rather than bound as a parameter, because
	 * populateResults runs a plain Statement with a finished query string.
	 */
	private static final String roleByCodeQuery = "SELECT * FROM ROLES where ROLE_CODE = ";
	
	private static final String menusByRoleQuery =
		"SELECT * FROM ROLE_MENU_VIEW WHERE ROLE_CODE = ? ";
	
	private static final String allMenuItemQuery = "SELECT * FROM MENU_ITEMS ORDER BY MENU_DESC";
	
	private static final String menuItemQuery = "SELECT * FROM MENU_ITEMS WHERE MENU_CODE = ? ORDER BY MENU_DESC";
	
	/** The SQL Insert to table ROLES. */
	private static final String roleTableInsert =
		"INSERT INTO ROLES ( ROLE_CODE, ROLE_DESC, STATUS_CODE ) " +
		"VALUES ( ?,?,?)";
	
	/** The SQL update for the role table. */
	private static final String roleTableUpdate =
		"UPDATE ROLES " +
		"SET ROLE_DESC   = ?, STATUS_CODE  = ? " +
		"WHERE ROLE_CODE = ? ";

	/** The SQL statement for deleting the menus of a role */
	private static final String roleMenusDelete =
		"DELETE FROM ROLE_MENUS " +
		"WHERE ROLE_CODE = ? ";

	/** The SQL Insert to table ROLE_MENUS. */
	private static final String roleMenusInsert =
		"INSERT INTO ROLE_MENUS ( ROLE_CODE, MENU_CODE ) " +
		"VALUES ( ?,?) ";

	/** The SQL Query to grab the next role_code PK from its sequence. */
	private static final String nextRoleKeyQuery = "SELECT ROLE_CODE_SEQ.nextval FROM dual";
	
	
	/**
	 * Returns an array of RoleDTOs.
	 * 
	 * @return array of all roles in the system
	 * @throws DAOConnectionException if database connection cannot be found
	 * @throws SQLException if error occurs in database query execution
	 */
	public static RoleDTO[] getRoles() throws DAOConnectionException, SQLException
	{
		// Each returned role also carries its menu items, fetched with one further query per role.
		return populateResults( rolesQuery );
	}
	
	/**
	 * Returns a RoleDTO from role code.
	 *
	 * @return RoleDTO for code 
	 * @throws DAOConnectionException if database connection cannot be obtained
	 * @throws SQLException if error occurs in database query execution
	 */
	public static RoleDTO getRoleByCode( int roleCode )throws DAOConnectionException, SQLException
	{
		// With roleCode 7 the query becomes "SELECT * FROM ROLES where ROLE_CODE = 7".
		String query = roleByCodeQuery + roleCode;
		RoleDTO role=null;
		
		RoleDTO[] roles = populateResults(query);
		
		// Zero rows, or more than one row, yields null rather than an exception.
		if ( roles.length == 1 )
		{
			role = roles[ 0 ];
		}

		return role;
	}
	
	/**
	 * Returns menuitems for rolecode.
	 *
	 * @return array of menuitems for role code 
	 * @throws SQLException if the connection cannot be obtained or the query fails
	 */
	public static CodeDTO[] getMenuItemsForRole( RoleDTO roleCodeDTO ) throws SQLException
	{
		CodeDTO[] menuArray = new CodeDTO[ 0 ];
		
		// The list which will hold the search results.
		ArrayList menuItems = new ArrayList();
		
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
	
		// Run the query based on the query format
		try
		{
			conn = DBFactory.getDBConnection();

			stmt =conn.prepareStatement( menusByRoleQuery );
			stmt.setInt(1,roleCodeDTO.getCode());
			rset = stmt.executeQuery();
			
			// If any records were found, add them to the list
			if ( rset != null )
			{				
				while( rset.next() )
				{
					// MENU_CODE fills both the long and the string constructor arguments, and
					// MENU_DESC fills the third.
					CodeDTO menuDTO = new CodeDTO(
						rset.getLong( "MENU_CODE" ),
						rset.getString( "MENU_CODE" ),
						rset.getString( "MENU_DESC") );
					
					menuItems.add(menuDTO);
				}
			}
		}
		catch ( SQLException | DAOConnectionException e )
		{
			log.error( "exception getting menu names for roleCode: {}", roleCodeDTO.getCode() , e );

			// The caller gets a new SQLException that names the role description, while the
			// original cause goes only to the log.
			throw new SQLException( "Error getting getting menu names for role: " + roleCodeDTO.getDescription() );
		}
		finally
		{
			// Close the result set, statement, and connection
			DAOUtil.closeResultSet( rset );
			DAOUtil.closeStatement( stmt );
			DAOUtil.closeConnection( conn );
		}
		
		// An empty result returns the zero-length array, never null.
		menuArray = ( CodeDTO[] )menuItems.toArray( menuArray );

		return menuArray;
	}
	
	/**
	 * Returns all menuitems.
	 *
	 * @return array of all menuitems
	 * @throws SQLException if the connection cannot be obtained or the query fails
	 */
	public static CodeDTO[] getAllMenuItems() throws SQLException
	{
		CodeDTO[] menuArray = new CodeDTO[ 0 ];
		
		// The list which will hold the search results.
		ArrayList menuItems = new ArrayList();
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
	
		// Run the query based on the query format
		try
		{
			conn = DBFactory.getDBConnection();

			stmt = conn.createStatement();
			rset = stmt.executeQuery( allMenuItemQuery );
			
			// If any records were found, add them to the list
			if ( rset != null )
			{				
				while( rset.next() )
				{
					menuItems.add(new CodeDTO(
						rset.getLong( "MENU_CODE" ),
						rset.getString( "MENU_CODE" ),
						rset.getString( "MENU_DESC") ));
				}
			}
		}
		catch ( SQLException | DAOConnectionException e )
		{
			log.error("exception getting menu items. ",  e );

			throw new SQLException( "Error getting getting menu items. ");
		}
		finally
		{
			// Close the result set, statement, and connection
			DAOUtil.closeResultSet( rset );
			DAOUtil.closeStatement( stmt );
			DAOUtil.closeConnection( conn );
		}
		
		menuArray = ( CodeDTO[] )menuItems.toArray( menuArray );

		return menuArray;
	}
	
	
	/**
	 * Returns menuitem for this key.
	 *
	 * @return menu with the key Long code
	 * @throws SQLException if the connection cannot be obtained or the query fails
	 */
	public static CodeDTO getMenuItem( Long code) throws SQLException
	{
		// This stays null when no row matches, and only the first matching row is used.
		CodeDTO menuDTO = null;
		
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
	
		// Run the query based on the query format
		try
		{
			conn = DBFactory.getDBConnection();

			stmt = conn.prepareStatement(menuItemQuery);
			// The Long is unboxed here, so a null code throws NullPointerException, which the
			// catch below does not handle.
			stmt.setLong(1, code);
			rset = stmt.executeQuery();
			
			// If a record was found, build the menu item from it
			if ( rset.next() )
			{
				menuDTO = new CodeDTO(
						rset.getLong( "MENU_CODE" ),
						rset.getString( "MENU_CODE" ),
						rset.getString( "MENU_DESC") );
			}
		}
		catch ( SQLException | DAOConnectionException e )
		{
			log.error("exception getting menu items. ",  e );

			throw new SQLException( "Error getting getting menu items. ");
		}
		finally
		{
			// Close the result set, statement, and connection
			DAOUtil.closeResultSet( rset );
			DAOUtil.closeStatement( stmt );
			DAOUtil.closeConnection( conn );
		}
		
		return menuDTO;
	}
	
	/**
	 * Runs a complete query string against ROLES and builds one RoleDTO per row. The connection is
	 * taken before the try, so a connection failure leaves nothing to close.
	 */
	private static RoleDTO[] populateResults( String queryStr ) throws SQLException, DAOConnectionException
	{
		RoleDTO[] roles = new RoleDTO[0];
		ArrayList rows = new ArrayList();
		
		Connection conn = DBFactory.getDBConnection();
		Statement stmt = null;
		ResultSet rset = null;

		log.debug("query = {}", queryStr);

		try
		{
			stmt = conn.createStatement();
			rset = stmt.executeQuery( queryStr );
			
			if ( rset != null )
			{
				// For each row, getMenuItemsForRole opens a second connection while this result
				// set is still open, so two connections are held at once.
				while ( rset.next() )
				{
					// Add a ROLEDTO for each record returned
					RoleDTO currentRole = new RoleDTO(
						rset.getInt( DB_ROLE_CODE ),
						rset.getString( DB_ROLE_DESC ));

						// now popluate the menuitems on role item
						currentRole.setMenuItems(getMenuItemsForRole( currentRole ));
						
					rows.add( currentRole );
				}

				log.debug("roles count in result set: {}", rows.size());

				roles = (RoleDTO[])rows.toArray( new RoleDTO[0] );
			}
		}
		catch ( SQLException se )
		{
			// log and pass the exception
			log.error("SQLException running query: {}" , queryStr, se );
			// Menu lookup failures arrive here already converted to SQLException and are rewrapped
			// with this generic message. Unchecked exceptions pass through the next catch
			// unchanged.
			throw new SQLException( "Error searching database" );

		}
		catch ( Exception e )
		{
			throw e;
		}
		finally
		{
			// Close the result set, statement, and connection
			DAOUtil.closeResultSet( rset );
			DAOUtil.closeStatement( stmt );
			DAOUtil.closeConnection( conn );
		}
		
		return roles;
	}

	/**
	 * Facilitates creating and updating.
	 * 
	 * @param roleDTO the role to save
	 * @return the saved role as read back from the database
	 * @throws SQLException if error occurs in database query execution
	 * @throws DAOConnectionException if connection to database cannot be obtained
	 */
	public static RoleDTO save( RoleDTO roleDTO, UserDTO callingUserDTO )
			throws SQLException, DAOConnectionException
	{
		// Use connections.
		Connection conn = DBFactory.getDBConnection();
		PreparedStatement roleStatement = null;
		PreparedStatement menuInsertStatement = null;
		PreparedStatement menuDeleteStatement = null;
		Statement nextKeyStmt = null;
		ResultSet rset = null;

		boolean isUpdate;

		// If the role has a key, then it must have been saved previously.
		// Otherwise, an insert will be used on the record.
		int keyValue = roleDTO.getCode();
		// A code of zero or below means the role has never been stored, so it gets a new key from
		// ROLE_CODE_SEQ and is inserted.
		isUpdate = keyValue > 0;
		
		try
		{
			// Try to perform updated if required
			if ( isUpdate )
			{
				try
				{
					roleStatement = conn.prepareStatement( roleTableUpdate );
				}
				catch ( SQLException e )
				{
					// log and pass
					log.error("Unable to prepare statements for updating." , e );
					throw e;
				}
			}
			else	// Otherwise the data should be inserted
			{
				try
				{
					nextKeyStmt = conn.createStatement();
					rset = nextKeyStmt.executeQuery( RoleDAO.nextRoleKeyQuery );
					rset.next();
					keyValue = rset.getInt( 1 );
					
					log.debug("new role key: {}" , keyValue );

					// Prepare the statements
					roleStatement = conn.prepareStatement( roleTableInsert );
				}
				catch ( SQLException e )
				{
					// log and pass
					log.error( "Unable to prepare statements for inserting." , e );
					throw e;
				}
			}

			// Attempt to update the roles table
			try
			{
				// Bind positions depend on the mode. An insert binds key, description and status
				// as 1 to 3. An update binds description and status as 1 and 2, and the key as 3
				// in the WHERE clause.
				int i = 1;
				
				// Set the key if the information is being inserted.
				// In an update, the key will be used last to find which
				// record to update whereas in an insert the key is the first value
				if ( !isUpdate )
				{
					roleStatement.setInt( i++, keyValue );
				}
				
				roleStatement.setString( i++, roleDTO.getDescription() );
				// The concatenation turns the active flag into a String for STATUS_CODE, whatever
				// its type.
				roleStatement.setString( i++, "" + roleDTO.getActiveYN() );
				
				// On update, set the key and remove the existing role menus
				if ( isUpdate )
				{
					// On update, the existing ROLE_MENUS rows are deleted before the role row
					// changes. The menus from roleDTO are then inserted fresh, so the stored set
					// matches the DTO exactly.
					roleStatement.setLong( i, keyValue );
					
						try
						{
							menuDeleteStatement = conn.prepareStatement( roleMenusDelete );
							
							menuDeleteStatement.setLong(1, keyValue);

							int rowsDeletedCount = menuDeleteStatement.executeUpdate();

							log.debug("menus deleted count : {}" , rowsDeletedCount	);
						}
						catch ( SQLException e )
						{
							// log and pass
							log.error("error deleting menu for role key:. {}" , keyValue, e );
							throw e;
						}
				}
				
				// On insert, this creates the ROLES row before any ROLE_MENUS row uses its key.
				roleStatement.executeUpdate();
					
					// insert the selected role menu items
					try
					{
						menuInsertStatement = conn.prepareStatement( roleMenusInsert );
						
						CodeDTO[] menuItems = roleDTO.getMenuItems();
						
							int totalMenusInserted=0;
							// An empty menu array leaves the role with no menu rows, and a null
							// array throws NullPointerException.
							for(int j=0;j<menuItems.length;j++) {
								menuInsertStatement.setLong(1, keyValue );
								menuInsertStatement.setLong(2, menuItems[j].getKey() );
								
								int rowsInsertedCount = menuInsertStatement.executeUpdate();
								
								totalMenusInserted+=rowsInsertedCount;
							}

						log.debug("total menus inserted count : {}", totalMenusInserted);
					}
					catch ( SQLException e )
					{
						// log and pass
						log.error("error inserting menus for role key:.{}" , keyValue, e );
						throw e;
					}

			}
			catch ( SQLException e )
			{
				// log and pass
				log.error( "Error " + ( isUpdate ? "updating" : "inserting" ) +
						" the user information." , e );
				throw e;
			}				
		}
		finally
		{
			// Close the key result set, the statements, and the connection.
			DAOUtil.closeResultSet( rset );
			DAOUtil.closeStatement( nextKeyStmt );
			DAOUtil.closeStatement( roleStatement);
			DAOUtil.closeStatement( menuInsertStatement);
			DAOUtil.closeStatement( menuDeleteStatement);
			DAOUtil.closeConnection( conn );
		}
		
		// The role is read back through a new connection, so the result shows what the database
		// holds, including its menus. It is null if the row cannot be found by that code.
		return getRoleByCode(keyValue);
	}
	
}
