/*
 * Item wrapping one value string, reported as TOAT_NATIVEID by getType; the value is stored
 * unchanged.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

public class toa_tinativeid extends toa_tibase
{
    private String _pszValue;

    @Override
    public int getType() {
        return toa_tabitemtype.TOAT_NATIVEID;
    }

    public void setValue( String pszValue )
    {
        _pszValue = pszValue;
    }

    public String getValue()
    {
        return _pszValue;
    }
}
