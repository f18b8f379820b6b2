/*
 * Item holding free text as a string, identified by TOAT_GENERIC from getType.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

public class toa_tigeneric extends toa_tibase
{
    private String _pszText;

    @Override
    public int getType()
    {
        return toa_tabitemtype.TOAT_GENERIC;
    }

    /**
     * Keeps the reference as given, null included.
     */
    public void setText( String pszText )
    {
        _pszText = pszText;
    }
    public String getText()
    {
        return _pszText;
    }
}
