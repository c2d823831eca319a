/*
 * Holds the settings of one control: name, tag, image resource string, trigger and a mandatory
 * flag. It has no behaviour beyond getters, setters and toString.
 */
package com.dravonex.helpers;

public class ControlProperties
{
	/**
	 * Defaults to false for both constructors; only set_isMandatory changes it.
	 */
	boolean _isMandatory   = false;
	String _imageRes;
	String _name;
	String _tag;
	String _trigger;
	
	//-----------------------------------------------------------
	public ControlProperties(String name, String tag, String imageRes)
	{
		// The trigger is not set here and stays null until set_trigger is called.
		_name     = name;
		_tag      = tag;
		_imageRes = imageRes;
	}
	
	//-----------------------------------------------------------
	public ControlProperties()
	{
	}
	
	//-----------------------------------------------------------
	public String get_imageRes()
	{
		return _imageRes;
	}
	
	//-----------------------------------------------------------
	public String get_name()
	{
		return _name;
	}
	
	//-----------------------------------------------------------
	public String get_tag()
	{
		return _tag;
	}
	
	//-----------------------------------------------------------
	public String get_trigger()
	{
		return _trigger;
	}

	//-----------------------------------------------------------
	public boolean is_isMandatory()
	{
		return _isMandatory;
	}

	//-----------------------------------------------------------
	public void set_imageRes(String _imageRes)
	{
		this._imageRes = _imageRes;
	}
	
	//-----------------------------------------------------------
	public void set_isMandatory(boolean _isMandatory)
	{
		this._isMandatory = _isMandatory;
	}
	
	//-----------------------------------------------------------
	public void set_name(String _name)
	{
		this._name = _name;
	}
	
	//-----------------------------------------------------------
	public void set_tag(String _tag)
	{
		this._tag = _tag;
	}	
	
	//-----------------------------------------------------------
	public void set_trigger(String trigger)
	{
		this._trigger = trigger;
	}
	
	//-----------------------------------------------------------
	public String toString()
	{
		// Leaves out _trigger. For example, a default-constructed object gives "ControlProperties
		// [_imageRes=null, _isMandatory=false, _name=null, _tag=null]".
		StringBuilder builder = new StringBuilder();
		builder.append("ControlProperties [_imageRes=");
		builder.append(_imageRes);
		builder.append(", _isMandatory=");
		builder.append(_isMandatory);
		builder.append(", _name=");
		builder.append(_name);
		builder.append(", _tag=");
		builder.append(_tag);
		builder.append("]");
		return builder.toString();
	}
}
