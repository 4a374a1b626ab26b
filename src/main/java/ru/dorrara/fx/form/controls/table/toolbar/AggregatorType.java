package ru.dorrara.fx.form.controls.table.toolbar;

/**
 * The rows an aggregate of a table's status bar is taken over.
 */
public enum AggregatorType {
    /** All rows of the data set. */
    TOTAL("Всего"),
    /** The rows the table shows (its filter passed). */
    FILTER("Показано"),
    /** The marked rows. */
    MARK("Отмечено");

    private final String caption;

    AggregatorType(String caption) {
        this.caption = caption;
    }

    /**
     * The caption shown beside the aggregate in the status bar.
     */
    public String getCaption() {
        return caption;
    }
}
