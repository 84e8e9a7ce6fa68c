/*
 * Lays titled sections of contacts out as rows: each section takes one header row and then its
 * items divided by columns, rounded up, as item rows. totalRows sums these rows. Locate maps a row
 * number back to its header or items, and isBoundary tells whether a row is a header. All three
 * walk the sections in the order addSection added them.
 */
package com.prisavik.android.app.quickcontact.contacts;

import java.util.ArrayList;
import java.util.Iterator;

public final class Paginator {

    /**
     * Items shown per row; when it is two, locate also fills secondContact.
     */
    private int columns = 1;

    private ArrayList sections;

    private Position cursor;

    /**
     * Number of rows needed to show the given number of items in the current
     * column count.
     */
    private final int rowsFor(int itemCount) {
        // Rounds up: 7 items in 2 columns need 4 rows, and 6 items need 3.
        return this.columns == 1 ? itemCount : (itemCount % this.columns == 0 ? itemCount / this.columns : itemCount / this.columns + 1);
    }

    public final int totalRows() {
        int size = 0;

        for (Iterator iter = this.sections.iterator(); iter.hasNext();) {
            Section section = (Section) iter.next();
            // The extra one is the section's header row.
            size = size + rowsFor(section.getItems().size()) + 1;
        }

        return size;
    }

    /**
     * Maps a row to its section header or contacts; each section takes one
     * header row followed by its contact rows.
     */
    public final Position locate(int row) {
        // The same cursor object is filled and returned on every call, so a caller must read it
        // before calling locate again.
        Position position = this.cursor;
        int idx;
        Section section;
        for (idx = 0; row >= 0; ) {
            // Subtracts whole sections until row goes negative. A negative row returns null at
            // once. Row must be below totalRows(), since otherwise the walk runs past the last
            // section and get throws.
            row = row - rowsFor(((Section) sections.get(idx++)).count()) - 1;
            if (row >= 0) {
                continue;
            }

            int sectionIdx = idx - 1;
            // Recovers the offset inside the section: 0 is its header, and 1 and up are item rows.
            // With sections of 3 and 2 items in one column, row 5 leaves -2 after the second
            // section, giving -2 + 2 + 1 = 1, that section's first item.
            idx = row + rowsFor(((Section) sections.get(sectionIdx)).count()) + 1;
            if (idx == 0) {
                if (sectionIdx < sections.size()) {
                    section = (Section) sections.get(sectionIdx);
                    position.contact = new LabeledContact(section.title);
                    position.itemIndex = -1;
                    position.section = section;
                    position.sectionIndex = sectionIdx;
                } else {
                    position = null;
                }
            } else {
                // Turns the item-row offset into an index into the items, skipping the header row.
                idx = --idx * this.columns;
                section = (Section) sections.get(sectionIdx);
                ArrayList items = section.getItems();
                position.contact = (Contact) items.get(idx);
                if (this.columns == 2 && items.size() > idx + 1) {
                    position.secondContact = (Contact) items.get(idx + 1);
                } else {
                    position.secondContact = null;
                }

                position.itemIndex = idx;
                position.section = section;
                position.sectionIndex = sectionIdx;
            }
            return position;
        }

        return null;
    }

    public final void addSection(Section sec) {
        this.sections.add(sec);
    }

    /**
     * Row 0 and any row that exactly uses up whole sections start a section; with sections of 3
     * and 2 items in one column, row 4 is a header.
     */
    public final boolean isBoundary(int row) {
        boolean result;
        if (row == 0) {
            result = true;
        } else {
            int remaining = row;
            int sectionCount = this.sections.size();

            for (int index = 0; index < sectionCount; ++index) {
                remaining = remaining - rowsFor(((Section) this.sections.get(index)).getItems().size()) - 1;
                if (remaining == 0) {
                    return true;
                }

                if (remaining < 0) {
                    return false;
                }
            }

            result = false;
        }

        return result;
    }

    public Paginator() {
        this.sections = new ArrayList(32);
        this.columns = 1;
        this.cursor = new Position();
    }
}
