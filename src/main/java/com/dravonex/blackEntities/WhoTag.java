/*
 * Serializable person tag holding a display name, a name, a phone, free text, the owning user id
 * and a tag number. The seven-argument constructor sets every field; the no-arg one leaves
 * whoTagId and userId at 0 and references null.
 */
package com.dravonex.blackEntities;

import java.io.Serializable;

public class WhoTag implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private int whoTagId;
    private String displayName;
    private String name;
    /**
     * Phone is kept as plain text, and nothing here checks its format.
     */
    private String phone;
    private String text;
    private int userId;
    /**
     * A boxed Long, so it may be null; unboxing a null throws NullPointerException.
     */
    private Long tagNumber;
    
    public WhoTag()
    {
        
    }

    /**
     * Four Strings come in a row (display name, name, phone, text), so mixing up their order still
     * compiles.
     */
    public WhoTag(int iWhoTagId, String iDisplayName,
            String iName, String iPhone, String iText,
            int iUserId, Long iTagNumber)
    {
        whoTagId = iWhoTagId;
        displayName = iDisplayName;
        name = iName;
        phone = iPhone;
        text = iText;
        userId = iUserId;
        tagNumber = iTagNumber;
    }

    public String getDisplayName()
    {
        return displayName;
    }
    public String getName()
    {
        return name;
    }
    public String getPhone()
    {
        return phone;
    }
    public Long getTagNumber()
    {
        return tagNumber;
    }
    public String getText()
    {
        return text;
    }
    public int getUserId()
    {
        return userId;
    }

    public int getWhoTagId()
    {
        return whoTagId;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public void setPhone(String phone)
    {
        this.phone = phone;
    }
    public void setTagNumber(Long tagNumber)
    {
        this.tagNumber = tagNumber;
    }
    public void setText(String text)
    {
        this.text = text;
    }
    public void setUserId(int userId)
    {
        this.userId = userId;
    }
    public void setWhoTagId(int whoTagId)
    {
        this.whoTagId = whoTagId;
    }

    
    
}
