/*
 * Serializable record of a site id, a name and a handler class name. The handler is kept as plain
 * text; nothing here loads or checks it.
 */
package com.dravonex.blackEntities;

import java.io.Serializable;

public class Site implements Serializable
{
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    /**
     * Only a String; turning it into a class is up to whoever reads it.
     */
    private String handlerClass;
    public String getHandlerClass()
    {
        return handlerClass;
    }
    public int getId()
    {
        return id;
    }
    public String getName()
    {
        return name;
    }
    public void setHandlerClass(String handlerClass)
    {
        this.handlerClass = handlerClass;
    }
    public void setId(int id)
    {
        this.id = id;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    

}
