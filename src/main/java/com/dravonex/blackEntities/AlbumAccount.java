/*
 * Serializable holder for one remote album name, which stays null until setRemoteAlbumName is
 * called.
 */
package com.dravonex.blackEntities;

import java.io.Serializable;

public class AlbumAccount  implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private String remoteAlbumName;

    public String getRemoteAlbumName()
    {
        return remoteAlbumName;
    }

    public void setRemoteAlbumName(String remoteAlbumName)
    {
        this.remoteAlbumName = remoteAlbumName;
    }
    
    
}
