package com.dravonex.dataEntities;

import com.dravonex.API.Persistable;
import com.dravonex.annotations.Column;
import com.dravonex.annotations.Entity;
import com.dravonex.annotations.Table;

@Table(name = "DEFAULTS")
@Entity
public class Defaults implements Persistable
{

	/**
	 * Assigned from a sequence when persisted; new instances start at 0.
	 */
	@Column(name = "DEFAULT_ID", id=true, sequence=true)
	int _id;

	@Column(name = "DEFAULT_NAME")
	String _name;

	@Column(name = "DEFAULT_VALUE")
	String _value;
	
	
	/* (non-Javadoc)
	 * @see com.dravonex.API.Persistable#getCreateTableSQL()
	 */
	@Override
	public String getCreateTableSQL ()
	{
		// The declared TEXT sizes (50 for the name, 20 for the value) set the column types.
		String sql = "CREATE TABLE IF NOT EXISTS DEFAULTS " +
				"  (DEFAULT_ID INTEGER PRIMARY KEY autoincrement, " +
				"DEFAULT_NAME TEXT(50), " +
				"DEFAULT_VALUE TEXT(20) );" ;
		return sql;
	}

	/**
	 * @return the id
	 */
	public int get_id ()
	{
		return _id;
	}

	/**
	 * @return the name
	 */
	public String get_name ()
	{
		return _name;
	}

	/**
	 * @return the value
	 */
	public String get_value ()
	{
		return _value;
	}

	/**
	 * @param id the id to set
	 */
	public void set_id ( int id )
	{
		_id = id;
	}

	/**
	 * @param name the name to set
	 */
	public void set_name ( String name )
	{
		_name = name;
	}

	/**
	 * @param value the value to set
	 */
	public void set_value ( String value )
	{
		_value = value;
	}

}
