package ru.dorrara.bicomp.control;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringJoiner;

import javax.persistence.PrimaryKeyJoinColumn;

import javafx.scene.control.TableColumn;

import ru.dorrara.dataset.IDataSetLink;
import ru.dorrara.dataset.IFilterItem;
import ru.dorrara.dataset.fx.DSFXAdapter;
import ru.dorrara.dataset.fx.F7FilterGroup;
import ru.dorrara.dataset.fx.F7FilterItem;
import ru.dorrara.dataset.impl.EntitySelectBuilder;
import ru.dorrara.fx.form.controls.JInvTable;
import ru.dorrara.fx.form.controls.JInvTableColumn;

/**
 * A modifier of a master table's F7 filter that adds a group of conditions on the columns of a
 * detail table: subclasses fill {@link #items} in {@link #modifyBefore}. A condition on a detail
 * column keeps the master rows that have a detail row meeting it ({@link #modifyAfter}).
 */
public abstract class AbstractDetailTableFilterModifier implements DSFXAdapter.IFilterModifier {

    /** The detail items of the group this modifier adds. */
    protected Set<F7FilterItem> items = new LinkedHashSet<>();

    private final IDataSetLink<?> linkMasterDetail;

    protected AbstractDetailTableFilterModifier(IDataSetLink<?> linkMasterDetail) {
        this.linkMasterDetail = linkMasterDetail;
    }

    public IDataSetLink<?> getLinkMasterDetail() {
        return linkMasterDetail;
    }

    /** An item for a column of the detail table, labelled by the column's text. */
    protected F7FilterItem createF7FilterItem(JInvTable<?> table, String field) {
        return createF7FilterItem(table, field, null);
    }

    /**
     * An item for a column of the detail table, labelled by the bundle's text of the field name
     * where it has one, else by the column's text; typed as the row class's property.
     */
    protected F7FilterItem createF7FilterItem(JInvTable<?> table, String field, ResourceBundle bundle) {
        String label = null;
        // A bundle text for the field wins over the column's text.
        if (bundle != null && bundle.containsKey(field))
            label = bundle.getString(field);
        // The first column whose field name matches (case ignored) gives the label; later matches
        // don't replace it.
        for (TableColumn<?, ?> c : table.getColumns())
            if (label == null && c instanceof JInvTableColumn && field.equalsIgnoreCase(((JInvTableColumn<?, ?>) c).getFieldName()))
                label = c.getText();
        // Stays String when the table has no data set or the row class has no such property.
        Class<?> type = String.class;
        Class<?> rowClass = rowClass(table);
        if (rowClass != null) {
            EntitySelectBuilder.Property p = AbstractDetailTableController.property(rowClass, field);
            if (p != null)
                type = p.getType();
        }
        return new F7FilterItem().column(field).type(type).label(label != null ? label : field);
    }

    /**
     * The master's condition for a condition on the detail's columns: the master row's join
     * columns are among those of the detail's rows that meet it (an IN, not a correlated EXISTS:
     * inside the detail's select a master column of the same name, e.g. CBIC, would be the detail's).
     */
    public String toMasterPredicate(String detailPredicate) {
        // With a null table, the class always comes from the link's destination.
        Class<?> detail = rowClass(null);
        StringJoiner master = new StringJoiner(", ", "(", ")"), own = new StringJoiner(", ");
        for (PrimaryKeyJoinColumn jc : AbstractDetailTableController.joinColumns(detail)) {
            master.add(jc.referencedColumnName());
            own.add("D." + jc.name());
        }
        // The lists pair up in join-column order. With name IDDOC, referenced ID and predicate "S
        // > 0" this gives "(ID) IN (SELECT D.IDDOC FROM (<select>) D WHERE (S > 0))".
        return master + " IN (SELECT " + own + " FROM (" + EntitySelectBuilder.select(detail, null, null) + ") D WHERE (" + detailPredicate + "))";
    }

    /**
     * The filled items of this modifier's group first go through {@link #modifyAfterOwnedItems},
     * then get their conditions on the master's rows ({@link #toMasterPredicate}); the other
     * filled items stay as they are.
     */
    @Override
    public List<? extends IFilterItem> modifyAfter(List<F7FilterItem> filledItems) {
        List<F7FilterItem> owned = new ArrayList<>();
        List<IFilterItem> used = new ArrayList<>();
        // Membership goes by the set filled in modifyBefore, so items must still be that set here.
        for (F7FilterItem i : filledItems)
            if (items.contains(i))
                owned.add(i);
            else
                used.add(i);
        for (IFilterItem i : modifyAfterOwnedItems(owned)) {
            // The item's value is replaced by the master condition. Items without a predicate, and
            // non-F7 items a subclass returns, pass through unchanged.
            if (i instanceof F7FilterItem && i.getPredicate() != null)
                ((F7FilterItem) i).setValue(toMasterPredicate(i.getPredicate()));
            used.add(i);
        }
        // The other items come first, then this group's.
        return used;
    }

    /**
     * The filled items of this modifier's group, with their conditions still on the detail's
     * columns: a subclass may change them (in place) or give others; by default they stay.
     */
    protected List<? extends IFilterItem> modifyAfterOwnedItems(List<F7FilterItem> ownedItems) {
        return ownedItems;
    }

    private Class<?> rowClass(JInvTable<?> table) {
        // The table's own data set takes precedence over the link's destination.
        if (table != null && table.getDataSetAdapter() != null)
            return table.getDataSetAdapter().getDataSet().getRowClass();
        return linkMasterDetail.getDestination().getRowClass();
    }

    /** The default modifier of a detail table: a group with an item for each of its columns. */
    static class ColumnsFilterModifier extends AbstractDetailTableFilterModifier {

        private final IDetailTableController<?> detail;

        ColumnsFilterModifier(IDetailTableController<?> detail) {
            super(detail.getDataSetLink());
            this.detail = detail;
        }

        @Override
        public void modifyBefore(Map<F7FilterGroup, Set<F7FilterItem>> filterMap) {
            // A new set each time, so items from an earlier call don't stay. It is filled after
            // being put in the map, which holds the same set.
            items = new LinkedHashSet<>();
            JInvTable<?> t = detail.getTableView();
            filterMap.put(new F7FilterGroup(detail.getRowClass().getSimpleName(),
                    t.getAccessibleText() != null ? t.getAccessibleText() : detail.getRowClass().getSimpleName(), 200), items);
            for (TableColumn<?, ?> c : t.getColumns())
                if (c instanceof JInvTableColumn && ((JInvTableColumn<?, ?>) c).getFieldName() != null)
                    items.add(createF7FilterItem(t, ((JInvTableColumn<?, ?>) c).getFieldName()));
        }
    }
}
