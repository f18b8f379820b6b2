/*
 * Item with two parameter strings, P1 and P2, and a text string, each set and read on its own;
 * getType returns TOAT_META. Nothing here links the parameters to the text, so their meaning comes
 * from whoever fills them.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

public class toa_timeta extends toa_tibase
{
    private String _pszP1;
    private String _pszP2;
    private String _pszText;

    @Override
    public int getType()
    {
        return toa_tabitemtype.TOAT_META;
    }

    public void setP1( String pszP1 ) {
        _pszP1 = pszP1;
    }
    public String getP1()
    {
        return _pszP1;
    }

    public void setP2( String pszP2 ) {
        _pszP2 = pszP2;
    }
    public String getP2()
    {
        return _pszP2;
    }

    public void setText( String pszText ) {
        _pszText = pszText;
    }
    public String getText()
    {
        return _pszText;
    }
}
