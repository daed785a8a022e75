package gng.gonogomo.gonogo.mobileordering.com.flavaz;

import java.util.List;

/**
 * One section of the order history list: a title and subtitle row followed by its child rows.
 */
public class SectionHeader {

    private final List<Child> childList;
    private final String sectionText;
    private final String subText;

    public SectionHeader(List<Child> childList, String sectionText, String subText, int index) {
        this.childList = childList;
        this.sectionText = sectionText;
        this.subText = subText;
    }

    public List<Child> getChildItems() {
        return childList;
    }

    public String getSectionText() {
        return sectionText;
    }

    public String getSubText() {
        return subText;
    }
}
