/*
 * Item describing tip options: minimum, default, maximum, basis and increment as strings, plus a
 * boolean set through setMonetary; getType returns TOAT_TIPINFO. The fields are set independently,
 * and no method checks that minimum, default and maximum are ordered or that they parse as
 * numbers, so callers must validate them before use.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

public class toa_timintipinfo extends toa_tibase
{
    private String _pszExtra;
    private String _pszMinimum;
    private String _pszDefault;
    private String _pszMaximum;
    private String _pszBasis;
    /**
     * Stays false until setMonetary is called, since Java initialises boolean fields to false.
     */
    private boolean _bIsMonetary;
    private String _pszIncrement;

    @Override
    public int getType()
    {
        return toa_tabitemtype.TOAT_TIPINFO;
    }

    public void setMinimum( String pszMinimum ) {
        _pszMinimum = pszMinimum;
    }
    public String getMinimum()
    {
        return _pszMinimum;
    }

    public void setDefault( String pszDefault ) {
        _pszDefault = pszDefault;
    }
    public String getDefault()
    {
        return _pszDefault;
    }

    public void setMaximum( String pszMaximum )
    {
        _pszMaximum = pszMaximum;
    }
    public String getMaximum()
    {
        return _pszMaximum;
    }

    public void setBasis( String pszBasis )
    {
        _pszBasis = pszBasis;
    }
    public  String getBasis()
    {
        return _pszBasis;
    }

    public void setMonetary( boolean bIsMonetary )
    {
        _bIsMonetary = bIsMonetary;
    }
    public boolean isMonetary()
    {
        return _bIsMonetary;
    }

    /**
     * The increment is text like the bounds, so stepping from minimum to maximum by it is left to
     * the caller.
     */
    public void setIncrement( String pszIncrement )
    {
        _pszIncrement = pszIncrement;
    }
    public String getIncrement()
    {
        return _pszIncrement;
    }

    public String getExtra()
    {
        return _pszExtra;
    }
}
