package com.telvolio.webapp.modes;

import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * &lt;guide_images&gt; of the app config: one &lt;item&gt; per guide page, each a drawable name.
 * XStream leaves the list null when there is no item.
 */
public class GuideImages {
    @XStreamImplicit(itemFieldName = "item")
    private List<String> item;

    /**
     * Null, not empty, when there is no item. Callers must check.
     */
    public List<String> getItem() {
        return item;
    }
}
