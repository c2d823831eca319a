/*
 * Serializable what-tag made of an id, an owning user id, the tag text and a tag number. The
 * four-argument constructor sets every field, and the no-arg one leaves the ints at 0 and the text
 * and number null.
 */
package com.dravonex.blackEntities;

import java.io.Serializable;

public class WhatTag implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private int whatTagId;
    private int user;
    private String whatTagText;
    /**
     * A boxed Long, so it may be null; unboxing a null throws NullPointerException.
     */
    private Long tagNumber;
    public WhatTag()
    {
        
    }
    
    /**
     * Arguments go in field order: id, user, text, number.
     */
    public WhatTag(int iWhatTagId, int iUser,
            String iWhatTagText, Long iTagNumber)
    {
        whatTagId = iWhatTagId;
        user = iUser;
        whatTagText = iWhatTagText;
        tagNumber = iTagNumber;
    }
    
    public Long getTagNumber()
    {
        return tagNumber;
    }
    public int getUser()
    {
        return user;
    }
    public int getWhatTagId()
    {
        return whatTagId;
    }
    public String getWhatTagText()
    {
        return whatTagText;
    }
    public void setTagNumber(Long tagNumber)
    {
        this.tagNumber = tagNumber;
    }
    public void setUser(int user)
    {
        this.user = user;
    }
    public void setWhatTagId(int whatTagId)
    {
        this.whatTagId = whatTagId;
    }
    public void setWhatTagText(String whatTagText)
    {
        this.whatTagText = whatTagText;
    }
    
    

}
