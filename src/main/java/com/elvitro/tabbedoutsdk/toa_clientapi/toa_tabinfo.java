/*
 * Holds an ordered list of toa_tibase items; getItems returns the live list, not a copy, so
 * callers fill it directly.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

import java.util.ArrayList;
import java.util.List;

public class toa_tabinfo
{
    private ArrayList<toa_tibase> _items;

    public toa_tabinfo()
    {
        _items = new ArrayList<toa_tibase>();
    }

    public List<toa_tibase> getItems()
    {
        return _items;
    }
}
