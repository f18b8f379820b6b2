/*
 * Item carrying an int status code and a message, reported as TOAT_STATUS by getType.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

public class toa_tistatus extends toa_tibase
{
    /**
     * Starts at 0 if setStatus is never called, and no check ties it to the toa_tabstatus codes.
     */
    private int _nStatus;
    private String _pszMsg;

    @Override
    public int getType()
    {
        return toa_tabitemtype.TOAT_STATUS;
    }

    public void setStatus( int nStatus )
    {
        _nStatus = nStatus;
    }
    public int getStatus()
    {
        return _nStatus;
    }

    public void setMsg( String pszMsg )
    {
        _pszMsg = pszMsg;
    }
    public String getMsg()
    {
        return _pszMsg;
    }
}
