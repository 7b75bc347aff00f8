/*
 * Describes one row of pages with a column per record, counted live from the owning document's
 * list. The selected page is a plain index that starts at 0 and is not range-checked here.
 * Multi-page mode needs more than one record.
 */
package beldetia.struc;

/**
 * The pages of a document: one row, a page for each record.
 */
public class PageSettings {
    private final MDocument document;
    private int selectedPage;

    PageSettings(MDocument document) {
        this.document = document;
    }

    public int getColumnCount() {
        return document.molecules.size();
    }

    public int getRowCount() {
        return 1;
    }

    public int getSelectedPage() {
        return selectedPage;
    }

    public void setSelectedPage(int page) {
        selectedPage = page;
    }

    public boolean isEnabled() {
        return isMultiPageEnabled();
    }

    public boolean isMultiPageEnabled() {
        return getColumnCount() > 1;
    }
}
