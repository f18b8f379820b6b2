package com.elvitro.tabbedoutsdk.model.TabDetails;

import com.elvitro.tabbedoutsdk.util.TabItemsAdapterTypes;

import java.util.List;

/**
 * Model class: to hold values for the display in Tab Details screen: 3 main parts:
 * Label to define the section being shown
 * Type to define how these values should be shown in the Tab Items adapter
 * Values containing the actual list to be displayed
 *
 */

public class DescribedTabDetailsItems {
    TabItemsAdapterTypes type;
    String label;
    /**
     * Raw List: the element type is unchecked, so readers cast elements according to type.
     */
    List values;

    public DescribedTabDetailsItems(String label, List values, TabItemsAdapterTypes type ) {
        this.label = label;
        // The list is stored, not copied; later changes by the caller show up here.
        this.values = values;
        this.type = type;
    }


    public TabItemsAdapterTypes getType() {
        return type;
    }

    public String getLabel(){
        return label;
    }

    public List getValues(){
        return values;
    }
}
