package com.telvolio.webapp.uiconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * res/xml/part_config.xml: per-page styling, one PartItem per &lt;configItem&gt;. The list is read
 * both through getItems() and as the field items.
 */
public class AdConfig {
    /**
     * Final and never null, and getItems returns this same list.
     */
    public final List<PartItem> items = new ArrayList<>();

    public List<PartItem> getItems() {
        return items;
    }
}
