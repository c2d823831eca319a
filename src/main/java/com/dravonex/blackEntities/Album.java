/*
 * Serializable album record. The AlbumInfo constructor copies the album id, name, coordinates and
 * album number from its argument and sets a fixed description. It takes the user id from the first
 * persisted Users, if there is one, and stamps the current time. The no-arg constructor leaves
 * every field at its default for the setters to fill.
 */
package com.dravonex.blackEntities;

import com.dravonex.dataEntities.AlbumInfo;
import com.dravonex.dataEntities.Users;
import com.dravonex.persist.PersistManager;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class Album implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * The AlbumInfo constructor always sets this to 0; the AlbumInfo's own id goes to _albumId
     * instead.
     */
    private int _id;
    private int _albumId;
    private String _name;
    private String _description;
    private float _lat;
    private float _long;
    private int _user;
    private Date _createdDate;
    /**
     * A boxed Long, so it may be null, for example when AlbumInfo supplies none.
     */
    private Long _albumNumber;
    
    public Album()
    {
        
    }
    public Album(AlbumInfo iAlbumInfo)
    {
        this._id = 0;
        // The (int) cast narrows whatever get_id returns to an int.
        this._albumId = (int) iAlbumInfo.get_id();
        this._name  = iAlbumInfo.get_name();
        // Any description is replaced by this fixed text; change it afterwards with
        // set_description.
        this._description = "No Description";
        this._lat = iAlbumInfo.get_lat();
        this._long = iAlbumInfo.get_long();
        
        // The default 0 stays when no Users record is persisted.
        this._user = 0;
        // Each construction queries PersistManager's singleton, so its persistence must be ready
        // before an Album is built this way.
        Users user = (Users) PersistManager.getInstance().findFirstPersistable(
                Users.class);
        if (user != null)
        {
            this._user = (int) user.get_commonUser();
        }
        // The date is the moment of construction, not a date taken from AlbumInfo.
        this._createdDate = Calendar.getInstance().getTime();
        this._albumNumber =  iAlbumInfo.get_albumNumber(); 
    }

    public int get_albumId()
    {
        return _albumId;
    }

    public Long get_albumNumber()
    {
        return _albumNumber;
    }

    public Date get_createdDate()
    {
        return _createdDate;
    }

    public String get_description()
    {
        return _description;
    }

    public int get_id()
    {
        return _id;
    }

    public float get_lat()
    {
        return _lat;
    }

    public float get_long()
    {
        return _long;
    }

    public String get_name()
    {
        return _name;
    }

    public int get_user()
    {
        return _user;
    }

    public void set_albumId(int albumId)
    {
        this._albumId = albumId;
    }

    public void set_albumNumber(Long albumNumber)
    {
        this._albumNumber = albumNumber;
    }

    public void set_createdDate(Date createdDate)
    {
        this._createdDate = createdDate;
    }

    public void set_description(String description)
    {
        this._description = description;
    }

    public void set_id(int id)
    {
        this._id = id;
    }

    public void set_lat(float lat)
    {
        this._lat = lat;
    }

    public void set_long(float _long)
    {
        this._long = _long;
    }

    public void set_name(String name)
    {
        this._name = name;
    }

    public void set_user(int user)
    {
        this._user = user;
    }
    
}
